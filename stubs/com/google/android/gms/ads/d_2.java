// Stand-in for the Google Mobile Ads banner size (Play services, which no registry serves).
package com.google.android.gms.ads;

public final class d_2 {
    /** The standard banner. */
    public static final d_2 g = new d_2();

    private d_2() {
    }
}
