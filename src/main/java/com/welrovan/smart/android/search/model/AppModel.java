/*
 * Search hit for a launchable activity; its package and activity names form the component it
 * starts.
 */
package com.welrovan.smart.android.search.model;

import android.content.ComponentName;

public class AppModel extends BaseModel {
    public String packageName;
    public String activityName;

    public ComponentName getComponentName() {
        return new ComponentName(packageName, activityName);
    }
}
