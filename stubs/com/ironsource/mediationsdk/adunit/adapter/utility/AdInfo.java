// Stand-in for the ironSource (LevelPlay) mediation SDK: it loads no ads.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
