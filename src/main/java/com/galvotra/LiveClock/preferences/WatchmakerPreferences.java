/*
 * Preference screen backed by the "1010timeSettings" file. Taps on about, bkColor and imagefile
 * are handled here: About opens, a colour picker writes bkColor, or an image chooser starts with
 * request code 1. A result for code 1 is turned into a file path that is exported and saved, and a
 * result for code 3 brings a city and a time zone. Every preference change reruns the sensitivity
 * check and rebuilds the level and background summaries.
 */
package com.galvotra.LiveClock.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.widget.Toast;

import com.galvotra.LiveClock.About;
import com.galvotra.LiveClock.R;

import de.devmil.common.ui.color.ColorSelectorDialog;

public class WatchmakerPreferences extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	
	private SharedPreferences prefs;

	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Keys handled here return true as consumed. Any other key goes to the default handling.
		boolean result = true;
		Intent intent = new Intent();
		PreferenceScreen p = (PreferenceScreen) findPreference("preferences_watchmaker");
		
		if (preference.getKey().equals("about")) {
			intent.setClass(this, About.class);
			startActivity(intent);
		} else if (preference.getKey().equals("bkColor")) {
			// The picker starts from the saved bkColor, or blue if none is saved.
			ColorSelectorDialog colorPicker = new ColorSelectorDialog(this, new BkColorListener(this, p), this.prefs.getInt("bkColor", Color.BLUE));
			colorPicker.show();
		} else if (preference.getKey().equals("imagefile")) {
			Intent galleryIntent = new Intent();
			galleryIntent.setType("image/*");
			galleryIntent.setAction(Intent.ACTION_GET_CONTENT);  

			// show chooser
			startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 1);
		} else {
			result = super.onPreferenceTreeClick(preferenceScreen, preference);
		} 
		
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {  
				String result = "";

				// Get the Uri of the selected file & get its path 
				Uri selectedImageUri = intent.getData();  
				// Content URIs are resolved through the media store's file path column, and file
				// URIs use their decoded scheme-specific part. Any other scheme leaves the path
				// empty.
				if (selectedImageUri.getScheme().equals("content")) {
					// resolve the content URI to a file path
					String[] projection = {MediaStore.Images.Media.DATA};
					Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
					// a provider without the file path column, or without the row, leaves no path
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (columnIndex >= 0 && cursor.moveToFirst())
						result = cursor.getString(columnIndex);  
				} else if (selectedImageUri.getScheme().equals("file")) {
					// a plain file URI
					result = Uri.decode(selectedImageUri.getSchemeSpecificPart());
				}				

				// store the selected file path, and the copy that the editor reads
				try {
					// The export runs first inside the same try, so if it throws, neither key is
					// written. On success, localImagefile holds the content URI and imagefile the
					// chosen path.
					this.prefs.edit().putString("localImagefile", WallpaperExporter.exportClockImage(this, result, "background.png")).commit();
					this.prefs.edit().putString("imagefile", result).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 3) {
				// Code 3 carries cityName and timezoneID extras. The time zone is written through
				// the editor of the liveclock_preferences preference under the key timezone.
				Bundle bundle = intent.getExtras();
				this.prefs.edit().putString("cityName", bundle.getString("cityName")).commit();
				this.findPreference("liveclock_preferences").getEditor().putString("timezone", bundle.getString("timezoneID")).commit();
			}
		}		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// load preferences
		this.getPreferenceManager().setSharedPreferencesName("1010timeSettings"); 
		// The file name is set before the XML is loaded so the preferences bind to that file, and
		// prefs then points at the same file.
		this.prefs = this.getPreferenceManager().getSharedPreferences();
		addPreferencesFromResource(R.xml.preferences_wachmaker);

        // init values
        this.prefs.registerOnSharedPreferenceChangeListener(this);
        // Calling with a null key fills in the summaries once at start, since the listener ignores
        // the key.
        this.onSharedPreferenceChanged(this.prefs, null);
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the prefs from calling back into a destroyed activity.
		this.prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
		try {
			// Integer.decode accepts decimal, hex such as "0x10", and octal forms. A missing value
			// counts as "1".
			Integer.decode(sharedPreferences.getString("sensitivity", "1"));
		} catch (NumberFormatException e1) {
			// make a valid sensibility value
			sharedPreferences.edit().putString("sensitivity", "10").commit();
			// The commit above triggers this listener again, which then finds a valid value.
			Toast.makeText(this, R.string.error_sensitivity, Toast.LENGTH_LONG).show();
		}
		
		// display description to the user
        Preference levelPref = getPreferenceScreen().findPreference("level");
        String[] levels = getResources().getStringArray(R.array.level_type);
        // The stored level is 1-based, so "2" picks levels[1] for the summary. The background type
        // works the same way, defaulting to "3" and so to backgroundTypes[2].
        int level = Integer.decode(this.prefs.getString("level", "1"));
    	String levelSummary = getResources().getString(R.string.level_summary)+"\n"+getResources().getString(R.string.selected)+" "+levels[level-1];
    	levelPref.setSummary(levelSummary);

        // display description to the user
        ListPreference backgroundPref = (ListPreference) getPreferenceScreen().findPreference("bkground_type");
        String[] backgroundTypes = getResources().getStringArray(R.array.background_type);
        int type = Integer.decode(this.prefs.getString("bkground_type", "3"));
    	String backgroundSummary = getResources().getString(R.string.background_type_summary)+"\n"+getResources().getString(R.string.selected)+" "+backgroundTypes[type-1];
    	backgroundPref.setSummary(backgroundSummary);
    }
}
