// Stand-in for the Google Mobile Ads interstitial (Play services, which no registry serves): it
// never loads, so it is never shown and never calls its listener.
package com.google.android.gms.ads;

import android.content.Context;

public final class e {
    public e(Context context) {
    }

    /** Sets the publisher id. */
    public void a(String publisherId) {
    }

    /** Sets the listener, which is never called. */
    public void a(a_2 listener) {
    }

    /** Asks for an ad; none ever comes. */
    public void a(b_2 request) {
    }

    /** Whether an ad has loaded: never. */
    public boolean a() {
        return false;
    }

    /** Shows a loaded ad; there is none. */
    public void b() {
    }
}
