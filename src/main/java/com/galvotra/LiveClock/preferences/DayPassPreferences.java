/*
 * Screen showing the day pass state and a column of ad views. updateDayPassStatus reads the
 * DayPassEnd time from the shared preferences. It sets a message and a disabled seek bar to one of
 * three states: more than a day left, active, or expired. onCreate then fills the ad layout and
 * wires a checkbox for the disableAds setting and a reset button to listeners that receive this
 * activity.
 */
package com.galvotra.LiveClock.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.galvotra.LiveClock.AdGate;
import com.galvotra.LiveClock.R;

/**
 * Manages day pass and ads preferences.
 */
public class DayPassPreferences extends Activity {

    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        prefs = getSharedPreferences("1010timeSettings", 0);
        setContentView(R.layout.daypass);
        updateDayPassStatus();

        /*
         * Show Ads
		 */
        LinearLayout adlayout = (LinearLayout) findViewById(R.id.llAds);
        // The do-while adds at least one ad view and keeps adding until the layout holds 8
        // children, counting any already in it.
        do {
            double chance = Math.random();
            // About one ad in ten uses the Tapper publisher ID, and the rest use the PMD one.
            String publisherId = this.getString((double) chance > 0.8999999761581421 ? R.string.Tapper_Publisher_ID : R.string.PMD_Publisher_ID);
            AdView adView = new AdView(this);
            adView.a(d_2.g);
            adView.a(publisherId);
            adView.setVisibility(View.VISIBLE);
            adView.a(new c_2().a());
            adView.a(new DayPassAdHandler(this, getApplicationContext(), prefs, adView));
            adlayout.addView(adView);
        } while (adlayout.getChildCount() < 8);

        CheckBox disableAdsCheckbox = ((CheckBox) findViewById(R.id.ckDisableAds));
        disableAdsCheckbox.setChecked(prefs.getBoolean("disableAds",
                this.getResources().getBoolean(R.bool.disableAds_default)));
        disableAdsCheckbox.setOnCheckedChangeListener(new AdsToggleListener(this));
        findViewById(R.id.btResetDayPass).setOnClickListener(new DayPassResetListener(this));
    }

    final void updateDayPassStatus() {
        long endPeriod = prefs.getLong("DayPassEnd", 0);
        // Counts whole days left plus one, with integer division truncating toward zero. An end
        // 2.5 days away gives 3, and an end up to a day past also gives 1.
        int numDays = (int) (((long) 1) + ((endPeriod - System.currentTimeMillis()) / 86400000L));
        TextView dPassMsg = (TextView) this.findViewById(R.id.tvDayPassMsg);
        SeekBar sbDayPass = (SeekBar) this.findViewById(R.id.sbDayPass);
        String endPeriodText = DateFormat.format("dd MMM yyyy hh:mm", endPeriod).toString();
        // The bar only displays the count, has room for 9 days, and cannot be dragged.
        sbDayPass.setMax(9);
        sbDayPass.setEnabled(false);

        // With more than a day left, the remaining days show as secondary progress and the primary
        // progress shows 1.
        if (AdGate.hasMoreThanDayLeft(prefs)) {
            dPassMsg.setText(String.format(this.getString(R.string.DayPassMsg_extended), endPeriodText));
            sbDayPass.setSecondaryProgress(numDays);
            sbDayPass.setProgress(1);
        } else {
            if (AdGate.isDayPassActive(prefs)) {
                dPassMsg.setText(String.format(this.getString(R.string.DayPassMsg_period), endPeriodText));
                sbDayPass.setSecondaryProgress(numDays);
                sbDayPass.setProgress(numDays);
            } else {
                dPassMsg.setText(String.format(this.getString(R.string.DayPassMsg_expired), endPeriodText));
                sbDayPass.setSecondaryProgress(0);
                sbDayPass.setProgress(0);
            }
        }
    }
}
