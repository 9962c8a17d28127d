// Stand-in for the Google Mobile Ads banner view (Play services, which no registry serves): an
// inflatable, empty FrameLayout that never loads an ad and never calls its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the ad size. */
    public void a(d_2 size) {
    }

    /** Sets the publisher id. */
    public void a(String publisherId) {
    }

    /** Asks for an ad; none ever comes. */
    public void a(b_2 request) {
    }

    /** Sets the listener, which is never called. */
    public void a(AdListener listener) {
    }
}
