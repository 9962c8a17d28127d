package com.galvotra.LiveClock.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.galvotra.LiveClock.AdStatusListener;
import com.galvotra.LiveClock.AdGate;

/**
 * Handles ad events for the day-pass screen and keeps its own copies of the context, preferences
 * and ad view for use in b(), the ad-closed callback.
 */
final class DayPassAdHandler extends AdStatusListener {

	public DayPassAdHandler(DayPassPreferences daypasspreferences, Context context, SharedPreferences sharedpreferences, AdView adview) {
		super(context, sharedpreferences, adview);
	    preferences = daypasspreferences;
	    context2 = context;
	    prefs2 = sharedpreferences;
	    adView2 = adview;
	}

    @Override
    public final void b() {

        // Closing the ad grants the day pass first, so the status refresh below sees the updated
        // values.
        AdGate.updateDayPass(context2, prefs2, 3);
        adView2.a(new c_2().a());
        // The view is hidden after the new load request is issued.
        adView2.setVisibility(View.GONE);
        preferences.updateDayPassStatus();
    }

    final DayPassPreferences preferences;
    private final Context context2;
    private final SharedPreferences prefs2;
    private final AdView adView2;
}
