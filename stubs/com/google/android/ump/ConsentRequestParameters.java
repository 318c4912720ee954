// Stand-in for Google's User Messaging Platform (consent) SDK: it asks for no consent and loads no ads.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
