/*
 * Runs the main settings screen over the same "1010timeSettings" file. A click on a known key
 * opens a helper activity, a dialog, the image chooser, a market link or a location request.
 * Results return to onActivityResult under request codes 1 and 3 to 7, and each is written to its
 * own key. onSharedPreferenceChanged repairs a non-numeric "sensitivity", and it enables the four
 * custom-app entries only when their action value is "4". It also rebuilds the list summaries and
 * starts ClockWidgetService or starts and stops CheckService depending on the key that changed.
 * onCreate registers the activity as a listener and does a first pass with a null key. onDestroy
 * unregisters it.
 */
package com.galvotra.LiveClock.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.widget.Toast;

import com.galvotra.LiveClock.About;
import com.galvotra.LiveClock.CustomMessage;
import com.galvotra.LiveClock.R;
import com.galvotra.LiveClock.services.CheckService;
import com.galvotra.LiveClock.services.ClockWidgetService;
import com.galvotra.weather.data.CityLookup;

/**
 * Main programme preferences
 */
public class MainPreferences extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {
	
	/**
	 * Taken from the preference manager in onCreate. It is the instance registered for changes and
	 * later unregistered.
	 */
	SharedPreferences preferences;

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    	
		// A null preference goes straight to the superclass.
		if (preference == null) {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		
		Intent i = new Intent();
		// The main screen is handed to the color listener.
		PreferenceScreen preferencesMain = (PreferenceScreen) this.findPreference("preferences_main");
		// Putting the literal first lets a preference without a key fall through every branch to
		// the superclass.
		if ("about".equals(preference.getKey())) {
			i.setClass(this, About.class);
			startActivity(i);
			return true;
		}else if("daypass".equals(preference.getKey())) {
			i.setClass(this, DayPassPreferences.class);
			startActivity(i);
			return true;
		}else if("bkColor".equals(preference.getKey())){
			new de.devmil.common.ui.color.ColorSelectorDialog(
					this, new ScreenColorListener(this, preferencesMain), preferences.getInt("bkColor", Color.BLUE)).show();
			return true;
		}else if("imagefile".equals(preference.getKey())) {
			//Limit to images only
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(i,
					"Select Picture"),
					1);
			return true;
		}else if("timezone".equals(preference.getKey())) {
			//Timezone
			i.setClass(this, TimezonePicker.class);
			i.putExtra("value", preferences.getString("timezone", ""));
			startActivityForResult(i, 3);
			return true;
			
		}else if("check_live_clock".equals(preference.getKey())) {
			// Market link
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(
							R.string.dwatchmakergold_market_link)));
			startActivity(intent);
			return true;
		}else if("user_login".equals(preference.getKey())) {
			// User login
			i.setClass(this, UserLogin.class);
			startActivity(i);
			return true;
		}else if("reset_db".equals(preference.getKey())) {
			// Reset database
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be dismissed by back, so the user must pick Yes, which goes to
			// DatabaseResetListener, or No.
			builder.setMessage(
					this.getApplicationContext().getResources()
							.getString(R.string.reset_db_msg))
					.setCancelable(false)
					.setPositiveButton(
							this.getApplicationContext().getResources()
									.getString(R.string.yes),
							new DatabaseResetListener(this))
					.setNegativeButton(
							this.getApplicationContext().getResources()
									.getString(R.string.no),
							new DialogCancelListener(this));
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}else if("lw_custom_app".equals(preference.getKey())) {
			//Custom application call on live wallpaper
			i.setClass(this, AppSelector.class);
			// Request codes 4 to 7 each stand for one custom-app key and match cases 4 to 7 below.
			startActivityForResult(i, 4);
			return true;
		}else if("widget_custom_app".equals(preference.getKey())) {
			//Custom application call on widget
			i.setClass(this, AppSelector.class);
			startActivityForResult(i, 5);
			return true;
		}else if("dc_custom_tap_app".equals(preference.getKey())) {
			//Custom application call on desk clock press
			i.setClass(this, AppSelector.class);
			startActivityForResult(i, 6);
			return true;
		}else if("dc_custom_2tap_app".equals(preference.getKey())) {
			//Custom application call on desk clock double press
			i.setClass(this, AppSelector.class);
			startActivityForResult(i, 7);
			return true;
		}else if("weatherCity".equals(preference.getKey())) {
			//Change weather city
			i.setClass(this,ChooseWeatherCity.class);
			startActivity(i);
			return true;
		}else if("lw_clock_position".equals(preference.getKey())) {
			//Clock position in relation to wallpaper
			i.setClass(this,ClockPosition.class);
			startActivity(i);
			return true;
		}else if("forceLocation".equals(preference.getKey())) {
			//Request a location update
			LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			// The listener is given the location manager along with this activity.
			LocationListener locationListener = new LocationUpdateListener(this, locationManager);

			ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conMan.getActiveNetworkInfo();
			// A null NetworkInfo means there is no active network.
			boolean hasConnectivity = netInfo != null && netInfo.isConnectedOrConnecting();
			if (hasConnectivity) {
				// A minimum time and distance of 0 ask for updates as often as the network
				// provider delivers them.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);	
			} else {
				// With no connectivity, a message activity explains why no location is requested.
				Intent msgIntent = new Intent(getApplicationContext(),
													CustomMessage.class);
				msgIntent.putExtra("msg",
						getResources().getString(R.string.forceLocation_nonetwork));
				startActivity(msgIntent);
			}
			return true;
		} else {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results change nothing.
		if(resultCode != RESULT_OK) {
			return;
		}
		
		switch ((requestCode)) {
		
		case 1:
			//Image was picked
			Uri selectedImageUri = data.getData();
			String selectedImagePath="";
			
			if (selectedImageUri.getScheme().equals("content")) {
			        String[] proj = { MediaStore.Images.Media.DATA };
			        Cursor cursor = managedQuery( selectedImageUri, proj, null, null, null);
			        // getColumnIndexOrThrow throws IllegalArgumentException when the provider has
			        // no DATA column.
			        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			        cursor.moveToFirst();
			        selectedImagePath = cursor.getString(column_index);
			} else if (selectedImageUri.getScheme().equals("file")) {
				selectedImagePath = Uri.decode(selectedImageUri.getSchemeSpecificPart());
			}
			try {
				// Copies the image into "background.png". The copy's path goes in "localImagefile"
				// and the source path in "imagefile". If the export throws, both keys stay
				// unchanged.
				String localFile=WallpaperExporter.exportClockImage(this, selectedImagePath, "background.png");
				preferences.edit().putString("localImagefile",localFile).commit();
				preferences.edit().putString("imagefile",selectedImagePath).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		break;
		
		case 3:
			//Timezone
			Bundle bundle = data.getExtras();
			 
			// This write fires the listener, which refreshes the timezone summary with the new
			// city.
			preferences.edit().putString("cityName", bundle.getString("cityName")).commit() ;
			String timezoneID = bundle.getString("timezoneID");
			// The timezone ID is committed through the "preferences_main" screen's editor.
			findPreference("preferences_main").getEditor().putString("timezone", timezoneID).commit();
			
		 break;
		 
		case 4:
			//Change custom application for the live wallpaper
			preferences.edit().putString("lw_custom_app", data.getAction()).commit();
			// The summary shows the part of the action string before the first '|'.
			findPreference("lw_custom_app").setSummary(data.getAction().split("[|]")[0]);
			 break;
		 
		case 5:
			//Change custom application for the widget
			preferences.edit().putString("widget_custom_app", data.getAction()).commit();
			findPreference("widget_custom_app").setSummary(data.getAction().split("[|]")[0]);
			 break;
			 
		case 6:
			//Change custom application for the desk clock press
			preferences.edit().putString("dc_custom_tap_app", data.getAction()).commit();
			findPreference("dc_custom_tap_app").setSummary(data.getAction().split("[|]")[0]);
			break;
			
		case 7:
			//Change custom application for the desk clock double press
			preferences.edit().putString("dc_custom_2tap_app", data.getAction()).commit();
			findPreference("dc_custom_2tap_app").setSummary(data.getAction().split("[|]")[0]);
			break;

		}
	}

	/** Inflate view */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede the field read and the inflation so both use this file.
		getPreferenceManager().setSharedPreferencesName("1010timeSettings");
		preferences=getPreferenceManager().getSharedPreferences();
		addPreferencesFromResource(R.xml.preferences_main);
		preferences.registerOnSharedPreferenceChangeListener(this);
		// A null key means a full first refresh, and it starts no services.
		onSharedPreferenceChanged(preferences,null);
	}	
	
	/** UnRegister listener **/
	@Override
	protected void onDestroy() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	/** Process preference changes */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		//Sensitivity must be an int
		try{
			// Any string Integer.decode accepts passes, including "0x1A" or "-5". An unset value
			// counts as "1".
			Integer.decode(sharedPreferences.getString("sensitivity", "1"));
		}catch(NumberFormatException e)
		{
			// Resets a bad value to "10". The commit notifies listeners again, and on that pass
			// the value decodes.
			sharedPreferences.edit().putString("sensitivity", "10").commit();
			Toast.makeText(this, R.string.error_sensitivity, Toast.LENGTH_LONG).show();
		};
		

		// For each of the four actions, the stored value "4" selects a custom app. Only then is
		// the matching app entry enabled and selectable.
		if(sharedPreferences.getString("dc_tap", getResources().getString(R.string.dc_tap_default)).equals("4"))
		{
			findPreference("dc_custom_tap_app").setEnabled(true);
			findPreference("dc_custom_tap_app").setSelectable(true);
		}else
		{
			findPreference("dc_custom_tap_app").setEnabled(false);
			findPreference("dc_custom_tap_app").setSelectable(false);
			
		}

		if(sharedPreferences.getString("dc_doubletap", getResources().getString(R.string.dc_doubletap_default)).equals("4"))
		{
			findPreference("dc_custom_2tap_app").setEnabled(true);
			findPreference("dc_custom_2tap_app").setSelectable(true);
		}else
		{
			findPreference("dc_custom_2tap_app").setEnabled(false);
			findPreference("dc_custom_2tap_app").setSelectable(false);
			
		}
		
		if(sharedPreferences.getString("doubletap", getResources().getString(R.string.doubletap_default)).equals("4"))
		{
			findPreference("lw_custom_app").setEnabled(true);
			findPreference("lw_custom_app").setSelectable(true);
		}else
		{
			findPreference("lw_custom_app").setEnabled(false);
			findPreference("lw_custom_app").setSelectable(false);
			
		}
		

		if(sharedPreferences.getString("widget_action", getResources().getString(R.string.widget_action_default)).equals("4"))
		{
			findPreference("widget_custom_app").setEnabled(true);
			findPreference("widget_custom_app").setSelectable(true);
		}else
		{
			findPreference("widget_custom_app").setEnabled(false);
			findPreference("widget_custom_app").setSelectable(false);
			
		}
		
		ListPreference bckgroundPref = (ListPreference) getPreferenceScreen().findPreference("bkground_type");
		String[] entries = getResources().getStringArray(R.array.background_type);
		// The stored value is 1-based, so one is subtracted. When unset, "3" selects entries[2].
		bckgroundPref.setSummary(getResources().getString(R.string.background_type_summary)
				+ "\n" + getResources().getString(R.string.selected) + " " + entries[Integer.decode(this.preferences.getString("bkground_type","3")) - 1]);
		
		Preference timezonePref = getPreferenceScreen().findPreference("timezone");
		timezonePref.setSummary(getResources().getString(R.string.timezone_summary)
				+ "\n" + getResources().getString(R.string.selected) + " " + this.preferences.getString("cityName", ""));

		Preference weatherPref = getPreferenceScreen().findPreference("weatherCity");
		// The lookup is constructed for its side effect before the static getCity() is read.
		new CityLookup(this.getBaseContext());
		// The weather summary shows CityLookup.getCity(), not the stored "weatherCity".
		weatherPref.setSummary(getResources().getString(R.string.weatherCity_summary)
				+ "\n" + getResources().getString(R.string.selected) + " " + CityLookup.getCity());
		
		Preference levelPref = getPreferenceScreen().findPreference("level");
		String[] levels = getResources().getStringArray(R.array.level_type);
		// An unset level is "1", which selects levels[0].
		levelPref.setSummary(getResources().getString(R.string.level_summary)
				+ "\n" + getResources().getString(R.string.selected) + " " + levels[Integer.decode(this.preferences.getString("level", "1")) - 1]);
		
		ListPreference modePref = (ListPreference) getPreferenceScreen().findPreference("mode");
		String[] entriesMode = getResources().getStringArray(R.array.mode_preferences);
		modePref.setSummary(getResources().getString(R.string.mode_summary)
				+ "\n" + getResources().getString(R.string.selected) + " " + entriesMode[Integer.decode(this.preferences.getString("mode", getResources().getString(R.string.mode_default))) - 1]);
		
		Preference widget = getPreferenceScreen().findPreference("widget_action");
		entries = getResources().getStringArray(R.array.widget_action_entries);
		widget.setSummary(getResources().getString(R.string.widget_action_summary)
				+ "\n" + getResources().getString(R.string.selected) + " "
				+ entries[Integer.decode(this.preferences.getString("widget_action", getResources().getString(R.string.widget_action_default))) - 1]);

		Preference doubleWallpaper = getPreferenceScreen().findPreference("doubletap");
		entries = getResources().getStringArray(R.array.doubletap_entries);
		doubleWallpaper.setSummary(getResources().getString(R.string.doubletap_summary)
				+ "\n" + getResources().getString(R.string.selected) + " "
				+ entries[Integer.decode(this.preferences.getString("doubletap", getResources().getString(R.string.doubletap_default))) - 1]);
		
		// The key is matched by substring search in one comma-joined string. "cityName" matches,
		// and so would any fragment such as "city". The null check keeps the first refresh from
		// calling contains with null.
		if(key != null && "widget_touch, widgetClockType,timezone,cityName,widget_action,widget_clock_seconds,widget_clock_frozen_seconds,widget_custom_app,widget_quality,widget_radius".contains(key))
		{
			// Sends the service an intent with the widget update action.
			startService(new Intent(this,ClockWidgetService.class).setAction("com.galvotra.1010time.WIDGET_UPDATE_PREFS"));
		}
		
		if("notify_newclock".equals(key))
		{
			// Only a change to "notify_newclock" affects CheckService. It starts when the flag is
			// true, with the default from a bool resource, and stops otherwise.
			if(sharedPreferences.getBoolean("notify_newclock", getResources().getBoolean(R.bool.notify_newclock))) {
				startService(new Intent(this,CheckService.class));
			} else {
				stopService(new Intent(this,CheckService.class));
			}
		}
	}
}
