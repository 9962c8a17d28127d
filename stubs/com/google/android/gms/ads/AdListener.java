// Stand-in for the Google Mobile Ads banner listener (Play services, which no registry serves);
// the stand-in ads never call it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
