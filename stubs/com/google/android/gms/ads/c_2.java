// Stand-in for the Google Mobile Ads request builder (Play services, which no registry serves).
package com.google.android.gms.ads;

public final class c_2 {
    /** Names a test device; the stand-in keeps nothing. */
    public c_2 b(String device) {
        return this;
    }

    public b_2 a() {
        return new b_2();
    }
}
