// Stand-in for Google Mobile Ads' ad request: carries nothing, there is no ad server.
package com.google.android.gms.ads;

public final class c_2 {

    c_2() {
    }

    /** Builder for an ad request. */
    public static final class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
