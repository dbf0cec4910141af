// Stand-in for the Google Mobile Ads request: there is no ad service here to send it to.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
