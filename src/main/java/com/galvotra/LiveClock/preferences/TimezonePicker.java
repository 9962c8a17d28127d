package com.galvotra.LiveClock.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Timezone picker activity provides search function.
 */
public class TimezonePicker extends Activity {

    /**
     * Handle the launching intent
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    /**
     * Handle a new intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
     	// Replaces the stored intent so later getIntent() calls see the newest one.
     	setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Return the picked city and timezone, or invoke search
     *
     * @param intent intent to handle
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Bundle bundle = new Bundle();
            // Data is read as "city#zone/suffix": the part after the last '/' is dropped. For
            // example, "Lisbon#Europe/Lisbon/1" gives the timezone "Europe/Lisbon". Data without
            // '#' or '/' throws.
            String[] results= intent.getDataString().split("#");
            String city=results[0];
            String timezone=results[1].substring(0, results[1].lastIndexOf('/'));
            bundle.putString("cityName", city);
            bundle.putString("timezoneID", timezone);

            Intent i = new Intent();
            i.putExtras(bundle);
            setResult(RESULT_OK, i);

            finish();
        } else {
            // Any other action opens the search UI, which calls back with ACTION_VIEW.
            onSearchRequested();
        }
    }
}
