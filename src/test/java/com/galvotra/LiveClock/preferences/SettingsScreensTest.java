package com.galvotra.LiveClock.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvotra.LiveClock.DeskClock;
import com.galvotra.LiveClock.R;
import com.galvotra.LiveClock.WatchMaker;
import com.galvotra.LiveClock.WatchMakerTest;
import com.galvotra.LiveClock.provider.ClockProvider;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.ClockStorage;

import java.io.File;

import static com.galvotra.clock.data.ClockStorageTest.contentOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode lets the background test read real pixel colours from the faces shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {

	/** Android creates the providers when the app starts, before any screen. */
	@Before
	public void startProviders() {
		Robolectric.setupContentProvider(ClockProvider.class, "com.galvotra.LiveClock.clock");
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("1010timeSettings", 0);
	}

	private static void click(PreferenceActivity screen, String key) {
		// Goes through onPreferenceTreeClick as a tap in the list would, so the preference's own
		// click handling runs.
		screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference(key));
	}

	@Test
	public void wallpaperSettingsNameTheFaceAndEditorSettingsOpenAbout() {
		LiveClockPreferences wallpaper = Robolectric.buildActivity(LiveClockPreferences.class).setup().get();
		assertEquals(wallpaper.getString(R.string.clock_type_summary) + "\n" + wallpaper.getString(R.string.selected) + " Classic",
				wallpaper.findPreference("livewallpaper_clock_type").getSummary());
		assertFalse("a custom app only for double tap 4", wallpaper.findPreference("lw_custom_app").isEnabled());

		WatchmakerPreferences editor = Robolectric.buildActivity(WatchmakerPreferences.class).setup().get();
		click(editor, "about");
		assertEquals("com.galvotra.LiveClock.About", shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainSettingsResetRestoresTheSeedAndGrantsNoPass() throws Exception {
		String authority = "com.galvotra.LiveClock.clock";
		// The seed is read before any change, so after the reset the stored clock can be compared
		// byte for byte.
		byte[] seed = contentOf(ClockStorage.readClock(1, RuntimeEnvironment.getApplication(), authority));
		ClockParameters changed = ClockStorage.readClock(1, RuntimeEnvironment.getApplication(), authority);
		changed.setThemeName("Changed");
		ClockStorage.saveClock(changed, RuntimeEnvironment.getApplication(), authority);
		// A pass end is stored beforehand; the reset must leave this value as it was.
		prefs().edit().putLong("DayPassEnd", 1234L).commit();

		MainPreferences main = Robolectric.buildActivity(MainPreferences.class).setup().get();
		click(main, "reset_db");
		// The reset only happens once its confirmation dialog is accepted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertArrayEquals(seed, contentOf(ClockStorage.readClock(1, RuntimeEnvironment.getApplication(), authority)));
		assertEquals("no pass is granted", 1234L, prefs().getLong("DayPassEnd", 0));
	}

	@Test
	public void forceLocationAsksForOneNetworkFix() {
		// Both location permissions are granted and the network provider is enabled before the
		// screen asks for a fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		android.location.LocationManager manager = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		MainPreferences main = Robolectric.buildActivity(MainPreferences.class).setup().get();
		click(main, "forceLocation");
		// Forcing the location registers exactly one listener.
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
		android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(38.72);
		fix.setLongitude(-9.14);
		shadowOf(manager).simulateLocation(fix);
		// After the single fix is delivered and handled, the listener must already be removed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("one fix, then no more", 0, shadowOf(manager).getLocationUpdateListeners().size());
	}

	@Test
	public void pickingATimeZoneStoresCityNameAndTimezone() {
		LiveClockPreferences wallpaper = Robolectric.buildActivity(LiveClockPreferences.class).setup().get();
		click(wallpaper, "timezone");
		Intent request = shadowOf(wallpaper).getNextStartedActivityForResult().intent;
		assertEquals(TimezonePicker.class.getName(), request.getComponent().getClassName());

		// The search suggestion the user picks, as the search dialog hands it on.
		Cursor suggestion = wallpaper.getContentResolver().query(
				Uri.parse("content://com.galvotra.LiveClock.city/search_suggest_query/lisb"),
				new String[] { "suggest_intent_data", "suggest_intent_data_id" }, null, null, null);
		// The suggestion's data and its id are joined with "/" into the one URI the picker is
		// opened with.
		Intent picked = new Intent(Intent.ACTION_VIEW, Uri.parse(suggestion.getString(0) + "/" + suggestion.getString(1)));
		suggestion.close();
		TimezonePicker picker = Robolectric.buildActivity(TimezonePicker.class, picked).setup().get();
		// The picker hands back its result and finishes during setup, without any user input.
		assertTrue(picker.isFinishing());
		shadowOf(wallpaper).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		assertEquals("Lisbon, Portugal", prefs().getString("cityName", ""));
		assertEquals("Europe/Lisbon", prefs().getString("timezone", ""));
	}

	@Test
	public void clockPositionSavesItsPositionAndZoom() {
		ClockPosition position = Robolectric.buildActivity(ClockPosition.class).setup().get();
		// A 400 x 800 layout lets the drag be read as fractions of the view. Moving from (200,
		// 400) to (300, 200) is +100/400 = 25% across and -200/800 = -25% down, which are the
		// stored x and y.
		position.clockView.layout(0, 0, 400, 800);
		position.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 400, 0));
		position.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 200, 0));
		((SeekBar) position.findViewById(R.id.sbZoom)).setProgress(120);
		assertEquals("zoom (120%):", ((TextView) position.findViewById(R.id.tvZoom)).getText().toString());

		// Back asks whether to save; the positive button saves position and zoom.
		position.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, prefs().getInt("lw_clock_x", 0));
		assertEquals(-25, prefs().getInt("lw_clock_y", 0));
		assertEquals(120, prefs().getInt("lw_clock_zoom", 0));

		ClockPosition again = Robolectric.buildActivity(ClockPosition.class).setup().get();
		// Reset brings zoom back to 0.9 and the horizontal offset to 0.
		again.findViewById(R.id.bReset).performClick();
		assertEquals(0.9f, again.zoom, 1e-6);
		assertEquals(0f, again.offsetX, 0);
	}

	@Test
	public void appSelectorStoresTheChosenAppUnderItsKey() throws Exception {
		// One launcher app is registered, so the selector's grid has exactly one item to pick.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "org.example.notes";
		app.activityInfo.name = "org.example.notes.Main";
		app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = "org.example.notes";
		Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, app);

		// Double tap action "4" is the one that enables the custom app preference.
		prefs().edit().putString("doubletap", "4").commit();
		LiveClockPreferences wallpaper = Robolectric.buildActivity(LiveClockPreferences.class).setup().get();
		assertTrue(wallpaper.findPreference("lw_custom_app").isEnabled());
		click(wallpaper, "lw_custom_app");
		Intent request = shadowOf(wallpaper).getNextStartedActivityForResult().intent;

		AppSelector selector = Robolectric.buildActivity(AppSelector.class, request).setup().get();
		// The selector loads apps off the main thread. This waits up to 100 x 20 ms = 2 s for its
		// grid.
		for (int i = 0; i < 100 && selector.gridView == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		GridView grid = (GridView) selector.findViewById(R.id.myGrid);
		// The grid is measured and laid out by hand so that child 0 exists and can be clicked.
		grid.measure(400, 400);
		grid.layout(0, 0, 400, 400);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(wallpaper).receiveResult(request, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		// The choice is stored as package and activity class joined by "|".
		assertEquals("org.example.notes|org.example.notes.Main", prefs().getString("lw_custom_app", ""));
	}

	@Test
	public void dayPassScreenShowsActiveAndExpiredStates() {
		DayPassPreferences screen = Robolectric.buildActivity(DayPassPreferences.class).setup().get();
		TextView message = (TextView) screen.findViewById(R.id.tvDayPassMsg);
		// With no pass end stored, the screen shows the pass as ended.
		assertTrue(message.getText().toString().startsWith("Your day pass ended"));
		assertEquals(8, ((android.widget.LinearLayout) screen.findViewById(R.id.llAds)).getChildCount());

		// 3 x 86,400,000 ms is three days ahead, which the bar shows as a secondary progress of 3.
		prefs().edit().putLong("DayPassEnd", System.currentTimeMillis() + 3 * 86400000L).commit();
		screen.updateDayPassStatus();
		assertTrue(message.getText().toString().startsWith("Your day pass runs until"));
		assertEquals(3, ((SeekBar) screen.findViewById(R.id.sbDayPass)).getSecondaryProgress());

		// Resetting the pass returns the screen to the ended state, and the gate reports no active
		// pass.
		screen.findViewById(R.id.btResetDayPass).performClick();
		assertTrue(message.getText().toString().startsWith("Your day pass ended"));
		assertFalse(com.galvotra.LiveClock.AdGate.isDayPassActive(prefs()));
	}

	/** A document provider: its row names the picture but holds no file path. */
	public static class Documents extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor row = new android.database.MatrixCursor(new String[] { "_display_name" });
			row.addRow(new Object[] { "beach.png" });
			return row;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aBackgroundPickedInTheEditorSettingsShowsBehindEachFace() throws Exception {
		// A 40 x 60 all-cyan picture, so any face that shows it has a cyan centre pixel.
		File picked = WatchMakerTest.picture("beach.png", 40, 60, Color.CYAN);

		WatchmakerPreferences editor = Robolectric.buildActivity(WatchmakerPreferences.class).setup().get();
		click(editor, "imagefile");
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// A file URI is accepted, and the stored value ends with that file's path.
		assertTrue(prefs().getString("imagefile", "").endsWith(picked.getPath()));
		// A document that has no file path, and a file that is no picture, keep that background.
		Robolectric.setupContentProvider(Documents.class, "documents");
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/1")));
		File text = new File(picked.getParent(), "notes.txt");
		java.nio.file.Files.write(text.toPath(), "no picture".getBytes());
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		assertTrue(prefs().getString("imagefile", "").endsWith(picked.getPath()));
		// Background type "2" makes the screens built next draw the picked image behind their
		// face.
		prefs().edit().putString("bkground_type", "2").commit();
		Activity[] screens = { Robolectric.buildActivity(WatchMaker.class, new Intent().putExtra("value", "1")).setup().get(),
				Robolectric.buildActivity(DeskClock.class, new Intent(Intent.ACTION_MAIN)).setup().get(),
				Robolectric.buildActivity(ClockPosition.class).setup().get() };
		int[] faces = { R.id.MainView, R.id.myClock, R.id.Clock2Position };
		for (int i = 0; i < screens.length; i++) {
			Drawable shown = ((ImageView) screens[i].findViewById(faces[i])).getDrawable();
			Bitmap read = ((BitmapDrawable) shown).getBitmap();
			assertEquals(Color.CYAN, read.getPixel(read.getWidth() / 2, read.getHeight() / 2));
		}
	}
}
