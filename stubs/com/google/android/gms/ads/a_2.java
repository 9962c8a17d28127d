// Stand-in for the Google Mobile Ads interstitial listener (Play services, which no registry
// serves); the stand-in interstitial never calls it.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }
}
