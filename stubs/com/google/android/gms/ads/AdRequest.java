// Stand-in for Google Mobile Ads' ad request: carries nothing, there is no ad server.
package com.google.android.gms.ads;

public final class AdRequest {

    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
