// Stand-in for the Google Mobile Ads request (Play services, which no registry serves).
package com.google.android.gms.ads;

public final class b_2 {
    /** The test device id that requests may name. */
    public static final String a = "emulator";

    b_2() {
    }
}
