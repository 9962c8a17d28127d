/*
 * Screen for choosing the weather city, built on static state shared with its click listeners and
 * message handler. cityQuery holds the found WOEID at index 0 and the typed city name at index 1.
 * searchCity fills both, and applySearchResult, only on result 0, stores the WOEID and, when
 * present, the city name, then refreshes the labels. Because the views, preferences and handler
 * are static, the static methods act on the most recently created activity and need its onCreate
 * to have run first.
 */
package com.galvotra.LiveClock.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvotra.LiveClock.R;
import com.galvotra.weather.data.CityLookup;
import com.galvotra.weather.data.WeatherClient;

/**
 * Selection of weather city.
 */
public class ChooseWeatherCity extends Activity {

    /**
     * Index 0 holds the WOEID returned by the lookup; index 1 holds the city name as typed, with
     * spaces kept.
     */
    static final String[] cityQuery = new String[] { "", "" };

    static SharedPreferences prefs;
    static CityLookup weatherDb;
    static WeatherClient weatherClient;

    static Handler handler;
    static EditText cityInput;
    private static TextView woeidLabel;
    private final View.OnClickListener setButtonListener = new CitySearchClickListener(this);
    private final View.OnClickListener syncButtonListener = new SyncClickListener(this);
    private final View.OnClickListener infoButtonListener = new WoeidMapClickListener(this);

    /**
     * Store the found city when the search succeeded (result 0).
     */
    static void applySearchResult(int result) {
        // Results other than 0 change nothing, leaving the previous city and labels in place.
        switch (result) {
            case 0:
                CityLookup.setWoeid(cityQuery[0]);
                if (cityQuery.length > 1 && cityQuery[1] != null) {
                    CityLookup.setCity(cityQuery[1]);
                    prefs.edit().putString("weatherCity", cityQuery[1]).commit();
                }
                refreshLabels();
                break;
            default:
                break;
        }
    }

    static void notifySearchFinished() {
        Message message = new Message();
        // Code 100 starts the search: the handler shows progress, then searches off the UI thread.
        message.what = 100;
        handler.sendMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_weathercity);
        weatherClient = WeatherClient.getInstance(getApplicationContext());
        if (weatherClient == null) {
            Log.e("ChooseWeatherCity", "Init data failed");
        } else {
            weatherDb = new CityLookup(getApplicationContext());
        }
        // Same preferences file as the clock position and day pass screens.
        prefs = getSharedPreferences("1010timeSettings", MODE_PRIVATE);
        cityInput = (EditText) findViewById(R.id.etWeatherCity);
        woeidLabel = (TextView) findViewById(R.id.tvWOEID);

        /*
         * show current status
         */
        refreshLabels();

        /*
         * search for the City name
         */
        ((ImageButton) findViewById(R.id.btChooseWeatherCity_Set)).setOnClickListener(setButtonListener);

        /*
         * sync data
         */
        ((Button) findViewById(R.id.btChooseWeatherCity_Sync)).setOnClickListener(syncButtonListener);

        /*
         * show info
         */
        ((ImageButton) findViewById(R.id.btChooseWeatherCity_Info)).setOnClickListener(infoButtonListener);

        // The handler is created last, so notifySearchFinished can post to it only after onCreate
        // completes.
        handler = new CitySearchHandler(this);
    }

    /**
     * Update labels according to current state.
     */
    static void refreshLabels() {
        final Integer woeid = CityLookup.getWoeid();
        final String woeidStr = woeid.toString();
        // The WOEID is compared as text, and -1 marks that no city has been chosen yet.
        if (woeidStr.equals("-1")) {
            woeidLabel.setText("WOEID: not set");
        } else {
            woeidLabel.setText("WOEID: " + woeidStr + " (" + CityLookup.getCity() + ")");
        }
        if (woeidStr.equals("742676")) {
            cityInput.setText("Lisbon");
        } else {
            cityInput.setText(CityLookup.getCity());
        }
    }

    /**
     * Look up the entered city; returns 0 when found, -1 otherwise.
     */
    static int searchCity() {
        int found = 0;
        String query = cityInput.getText().toString().trim().trim();
        // The typed name is saved before encoding, so the stored city keeps its spaces.
        cityQuery[1] = query;
        if (query != null) {
            // Spaces are encoded for the lookup: "New York" is sent as "New%20York".
            query = query.replace(" ", "%20");
        }
        if (query == null) {
            Log.e("ChooseWeatherCity", "Querry invalid");
        } else {
            // Any non-null WOEID counts as found and returns 0; a null result falls through to -1.
            cityQuery[0] = weatherClient.findWoeid(query);
            if (cityQuery[0] != null) {
                return found;
            }
        }
        return -1;
    }
}
