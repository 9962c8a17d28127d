/*
 * Runs the live wallpaper's settings screen, which stores everything in the "1010timeSettings"
 * shared preferences file. A click on a known key opens a helper activity, a color dialog, an
 * image chooser, or a clock-type dialog filled from the clock content provider. Results from the
 * chooser, timezone picker and app selector return to onActivityResult under request codes 1, 3
 * and 4, and are written back into preferences. onSharedPreferenceChanged rebuilds the summaries
 * and the custom-app entry's enabled state. onCreate calls it once with a null key to fill them,
 * and it runs again on each change while the activity stays registered, until onDestroy.
 */
package com.galvotra.LiveClock.preferences;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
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
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.galvotra.LiveClock.About;
import com.galvotra.LiveClock.R;
import com.galvotra.clock.data.ClockStorage;

import java.util.ArrayList;

/**
 * LiveClock preferences 
 */
public class LiveClockPreferences extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	/**
	 * Assigned at the end of onCreate and opened by the same file name the preference manager
	 * uses. It is null while the first summary refresh runs, which is why that refresh reads
	 * preferences through the manager instead.
	 */
	SharedPreferences preferences;
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference){
		
		Intent i = new Intent();
		// Each handled key returns true so the framework takes no further action. Unmatched keys
		// fall through to the superclass at the end.
		if (preference.getKey().equals("about")) {

			i.setClass(this,About.class);
			startActivity(i);
			return true;
		}else if(preference.getKey().equals("bkColor")){
			// The dialog opens on the stored "bkColor", or blue when none is stored. The listener
			// is handed this activity and the clicked preference.
			new de.devmil.common.ui.color.ColorSelectorDialog(
					this, new PreferenceColorListener(this,preference), preferences.getInt("bkColor", Color.BLUE)).show();
			return true;
		}else if(preference.getKey().equals("imagefile")){
			//Limit to images only
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 pairs with case 1 in onActivityResult. The chooser lets the user pick
			// which app supplies the image.
			startActivityForResult(Intent.createChooser(i,
					"Select Picture"),
					1);
			return true;
		}else if(preference.getKey().equals("timezone")){
			//Timezone
			i.setClass(this, TimezonePicker.class);
			// The current timezone is passed as the "value" extra, or an empty string when unset.
			i.putExtra("value", preferences.getString("timezone", ""));
			startActivityForResult(i, 3);
			return true;
		}
		else if(preference.getKey().equals("weatherCity"))
		{
			//Change weather city
			i.setClass(this,ChooseWeatherCity.class);
			startActivity(i);
			return true;
		}
		else if(preference.getKey().equals("lw_custom_app"))
		{
			//Custom application call
			i.setClass(this, AppSelector.class);
			// Request code 4 returns the chosen app in the result intent's action string, handled
			// in case 4.
			startActivityForResult(i, 4);
			return true;
		}
		else if(preference.getKey().equals("lw_clock_position"))
		{
			//Clock position in relation to wallpaper
			i.setClass(this,ClockPosition.class);
			startActivity(i);
			return true;
		}else if(preference.getKey().equals("livewallpaper_clock_type"))
		{
			Uri uri= ClockStorage.getClocksUri("com.galvotra.LiveClock.clock");
			
			// Rows are ordered by _ID so the dialog order and the parallel ids list stay in step.
			Cursor c=getContentResolver().query(uri, null,null, null, BaseColumns._ID+" ASC");;
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Pick a Clock");
			ArrayList<CharSequence> items=new ArrayList<CharSequence>();
			final ArrayList<Integer> ids=new ArrayList<Integer>();
			// Stays -1, meaning no item is pre-checked, when the stored type matches no row.
			int position=-1;
			int count=0;
			// The stored clock type is a row _ID, with the default taken from an integer resource.
			int selectedType=preferences.getInt("livewallpaper_clock_type", getResources().getInteger(R.integer.clock_type_default));
			// Builds parallel lists and notes the row whose id matches the stored type. For ids 2,
			// 5, 7 with 5 stored, position ends at 1.
			while(c.moveToNext())
			{
				items.add(c.getString(c.getColumnIndexOrThrow("Name")));
				ids.add(c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID)));
				if(c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID))==selectedType)
					position=count;
				count++;
			}
			c.close();
			// The listener gets the ids list so that a checked index can be mapped back to a clock
			// _ID.
			builder.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), position, new ClockTypeSelectListener(this,ids));
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}else 
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results are only handled on RESULT_OK. A cancelled pick leaves every preference
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		
		//Image was picked
		if(resultCode==RESULT_OK) switch(requestCode)
		{
		
		case 1:
			// A result without a data URI is ignored.
			if(data.getData()!=null){
				Uri selectedImageUri = data.getData();
				 
				String selectedImagePath="";
				// A content URI is resolved to a file path through the media DATA column; a file
				// URI carries the path directly. Any other scheme, or a provider without that
				// column or row, leaves the path empty.
				if (selectedImageUri.getScheme().equals("content")) {
				        String[] proj = { MediaStore.Images.Media.DATA };
				        // managedQuery leaves the cursor's lifetime to the activity, so it is not
				        // closed here.
				        Cursor cursor = managedQuery( selectedImageUri, proj, null, null, null);
				        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				        // Guards against a provider that lacks the DATA column or returns no row.
				        // In either case the path stays empty.
				        if (column_index >= 0 && cursor.moveToFirst())
				        	selectedImagePath = cursor.getString(column_index);
				} else  if (selectedImageUri.getScheme().equals("file")) {
					selectedImagePath = Uri.decode(selectedImageUri.getSchemeSpecificPart());
				}
				try{
					// If exporting to "background.png" throws, neither key below is written, so
					// both preferences keep their earlier values.
					String localFile = WallpaperExporter.exportClockImage(this,selectedImagePath, "background.png");
					// Two separate commits, so listeners see "localImagefile" change before
					// "imagefile".
					preferences.edit().putString("localImagefile",localFile).commit();
					preferences.edit().putString("imagefile",selectedImagePath).commit();
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		break;
		
		case 3:
			 if(data.getExtras() != null){
				 Bundle bundle = data.getExtras();
				 
				 // Writing "cityName" fires onSharedPreferenceChanged, which rebuilds the timezone
				 // summary from it.
				 preferences.edit().putString("cityName", bundle.getString("cityName")).commit() ;
				 String timezoneID = bundle.getString("timezoneID");
				 // The timezone ID is written through the editor of the "liveclock_preferences"
				 // preference rather than the field.
				 findPreference("liveclock_preferences").getEditor().putString("timezone", timezoneID).commit();
			}
		 break;
		 
		 case 4:
			 getPreferenceManager().getSharedPreferences().edit().putString("lw_custom_app", data.getAction()).commit();
			 // The summary shows only the text before the first '|' in the returned action string.
			 // "A|B" shows "A".
			 findPreference("lw_custom_app").setSummary(data.getAction().split("[|]")[0]);
			 break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource so the inflated preferences read and write
		// this file.
		getPreferenceManager().setSharedPreferencesName("1010timeSettings");
		addPreferencesFromResource(R.xml.preferences);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// A null key stands for the first fill of every summary.
		onSharedPreferenceChanged(getPreferenceManager().getSharedPreferences(),null);
		preferences=getSharedPreferences("1010timeSettings",Context.MODE_PRIVATE);
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, so no callbacks reach the destroyed activity.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
		

	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// The custom-app entry can be clicked only when the double-tap action stores "4". Any
		// other value disables it.
		if(sharedPreferences.getString("doubletap", getResources().getString(R.string.doubletap_default)).equals("4"))
		{
			findPreference("lw_custom_app").setEnabled(true);
			findPreference("lw_custom_app").setSelectable(true);
		}else
		{
			findPreference("lw_custom_app").setEnabled(false);
			findPreference("lw_custom_app").setSelectable(false);
			
		}
		SharedPreferences preferences=getPreferenceManager().getSharedPreferences();
		Preference clockPref = this.getPreferenceScreen().findPreference("livewallpaper_clock_type");
		StringBuilder builder=new StringBuilder();
		builder.append(getResources().getString(R.string.clock_type_summary))
		.append("\n")
		.append(getResources().getString(R.string.selected))
		.append(" ");
		int selectedType=preferences.getInt("livewallpaper_clock_type", getResources().getInteger(R.integer.clock_type_default));
		
		String clockName=null;
		
		ContentResolver cr=this.getContentResolver();
		String[] projection=new String[1];
		projection[0]="Name";
		// Looks up the single clock row by appending the selected _ID to the clocks URI.
		Cursor cursor=cr.query(Uri.withAppendedPath(ClockStorage.getClocksUri("com.galvotra.LiveClock.clock"), String.valueOf(selectedType)), projection, null, null, null);
		
		if(cursor.moveToFirst())
		{
			clockName=cursor.getString(0);
		}
		cursor.close();
					
		// With no matching row clockName is still null, and StringBuilder appends the text "null".
		builder.append(clockName);
		clockPref.setSummary(builder.toString());
		
		Preference timezonePref = this.getPreferenceScreen().findPreference("timezone");
		timezonePref.setSummary(getResources().getString(R.string.timezone_summary)
				+ "\n" + getResources().getString(R.string.selected) + " " + preferences.getString("cityName", ""));

		Preference weatherPref = this.getPreferenceScreen().findPreference("weatherCity");
		weatherPref.setSummary(getResources().getString(R.string.weatherCity_summary)
				+ "\n" + getResources().getString(R.string.selected) + " " + preferences.getString("weatherCity", "Lisbon"));


		ListPreference bckgroundPref = (ListPreference) this.getPreferenceScreen().findPreference("bkground_type");
		String[] entries = getResources().getStringArray(R.array.background_type);
		bckgroundPref.setSummary(getResources().getString(R.string.background_type_summary)
				+ "\n" + getResources().getString(R.string.selected) + " "
				+ entries[Integer.decode(preferences.getString("bkground_type", "1")).intValue() - 1]);

		ListPreference modePref = (ListPreference) this.getPreferenceScreen().findPreference("mode");
		entries = getResources().getStringArray(R.array.mode_preferences);
		// The same 1-based mapping, with the default coming from a string resource.
		modePref.setSummary(getResources().getString(R.string.mode_summary)
				+ "\n" + getResources().getString(R.string.selected) + " " + entries[Integer.decode(preferences.getString("mode", getResources().getString(R.string.mode_default))) - 1]);
	}
}
