/*
 * Shows one clock face full screen in a ClockView and lets the user swipe between clocks held in a
 * list sorted by clock index, which is filled from a content provider. It also reapplies display
 * settings whenever the "1010timeSettings" preferences change. onStart reads the chosen clock and
 * calls onSharedPreferenceChanged with a null key so every setting is applied, then starts the
 * background task. Swipes find the neighbouring faces through indexOfClock and store the new
 * choice as ClockID, which triggers the preference listener again. The menu writes the current
 * clock as a .dcp file plus a PNG for sharing and backup, restores from BK folders, and hands
 * clocks to the widget service and live wallpaper through preference keys. When launched with a
 * VIEW intent, the activity is in mode 1: a progress dialog's preparation starts a loader thread,
 * and any gesture asks whether to save the incoming clock.
 */
package com.galvotra.LiveClock;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.galvotra.LiveClock.preferences.MainPreferences;
import com.galvotra.LiveClock.preferences.UserLogin;
import com.galvotra.LiveClock.services.ClockWidgetService;
import com.galvotra.clock.ClockFileIo;
import com.galvotra.clock.ClockView;
import com.galvotra.clock.ClockUtils;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.ClockStorage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class that controls the main Activity that is displayed.
 */
@TargetApi(11)
public class DeskClock extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener, ViewSwitcher.ViewFactory {
	// TextSwitcher used to show the clock name for a while after a swipe
	TextSwitcher clockNameSwitcher = null;
	// current ClockParameters to draw
	ClockParameters currentClock = null;
	// previously loaded clock
	ClockParameters lastClock = null;
	// handler for the clockNameSwitcher
	private final Handler handler = new Handler();
	// use the screen brightness controlled by the app. (and not the system)
	boolean useScreenBrightness = false;
	// screen brightness to use, if set to use
	float screenBrightness = .5f;
	// array for backup files
	File[] backupFiles;
	// displaymetrics for retrieving the image size
	DisplayMetrics displayMetrics = null;
	// bitmap format used when rendering clock images
	final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	// handler for progressDialog while loading clock
	private final Handler dialogHandler = new ClockHandler(this);
	// saves the current mode (0 for ACTION_MAIN, 1 for ACTION_VIEW)
	int mode = 0;
	// used to track any touches if user swipes across the ClockView
	private float touchStartX;
	// time when the touch started
	private long touchStartTime;
	// if we are swiping or not
	boolean swiping = false;
	// used to track any clicks (gesture detector)
	private GestureDetector gestureDetector;
	// SharedPreferences for this app
	SharedPreferences preferences;
	// ClockView that will have the image drawn
	ClockView clockView = null;
	// clears the clock name after a delay
	private final Runnable hideHintRunnable = new ClearTextRunnable(this);
	// ProgressDialog used to load clock data
	ProgressDialog progressDialog = null;
	// id of the dialog in use (connecting or restoring)
	int dialogId;
	// intent that started this activity, also used to launch other apps
	Intent intent;
	// Thread loader of clocks
	private final LoadClocksTask loadTask = new LoadClocksTask(this);
	// List of clocks on the Database
	final List clocks = new ArrayList(15);
	// WallpaperManager service
	private WallpaperManager wallpaperManager;
	// interstitial ad
	com.google.android.gms.ads.e interstitial;
	// new clock ImageView
	ImageView newClockImage;

	/**
	 * Reads all clocks from the database into the clock list.
	 */
	static void loadClocks(DeskClock clock) {
		// The list is cleared first so repeated loads do not duplicate entries. Clock 1 is read
		// directly. Each later pass asks the provider for ids above the last one added, in
		// ascending order, and takes only the first row, so the list ends up sorted by index,
		// which indexOfClock relies on. Example: with ids 1, 3 and 4, the passes read 1, then
		// _id>1 gives 3, then _id>3 gives 4, and _id>4 has no row, so parameters becomes null and
		// the loop stops.
		clock.clocks.clear();
		ClockParameters parameters = ClockStorage.readClock(1, clock.getBaseContext(),
				"com.galvotra.LiveClock.clock");
		while (parameters != null) {
			clock.clocks.add(parameters);
			Context baseContext = clock.getBaseContext();
			ContentResolver contentResolver = baseContext.getContentResolver();
			String[] projection = { "_id", "Name" };
			// lastId is the index of the clock just added, so the next query starts strictly after
			// it.
			int lastId = parameters == null ? 0 : parameters.getClockIndex();
			Cursor cursor = contentResolver.query(
					ClockStorage.getClocksUri("com.galvotra.LiveClock.clock"), projection,
					"_id>" + lastId, null, "_id ASC");
			// A null cursor or an empty result ends the loop, since parameters becomes null.
			if (cursor != null) {
				parameters = cursor.moveToFirst()
						? ClockStorage.readClockFromCursor(baseContext, cursor, contentResolver,
								"com.galvotra.LiveClock.clock")
						: null;
				// The cursor is closed on every pass before the next query opens a new one.
				cursor.close();
			} else {
				parameters = null;
			}
		}
	}

	/**
	 * Reloads the clock list and shows the current clock as the list now holds it.
	 */
	final void refreshClocks() {
		// After the reload, the current clock is matched by index. If it is no longer in the list,
		// the method returns and the view keeps the faces it already had.
		loadClocks(this);
		int centerIndex = indexOfClock(currentClock);
		if (centerIndex < 0)
			return;
		// The freshly loaded object with the same index replaces the old one, so edits saved to
		// storage become visible.
		currentClock = (ClockParameters) clocks.get(centerIndex);
		// Neighbours wrap around the list. With 3 clocks and centre 0, left is position 2 and
		// right is 1; with centre 2, left is 1 and right is 0. With a single clock, both
		// neighbours are the clock itself.
		clockView.setFaceParameters(currentClock,
				(ClockParameters) clocks.get(centerIndex > 0 ? centerIndex - 1 : clocks.size() - 1),
				(ClockParameters) clocks.get(centerIndex == clocks.size() - 1 ? 0 : centerIndex + 1));
		// The view is not sliding, so it loads the new face at once.
		clockView.reload();
	}

	/**
	 * Runs the action chosen for a gesture.
	 * 
	 * @param action
	 *            action type
	 * @param key
	 *            preference key holding the app to launch
	 */
	static void onGestureAction(DeskClock clock, int action, String key) {
		// Mode 0 (MAIN launch) runs the configured action; mode 1 (viewing an incoming clock)
		// ignores the action and asks whether to save.
		switch (clock.mode) {
		case 0:
			switch (action) {
			case 0: {
				// Action 0 toggles the action bar on API 11 and later, and opens the options menu
				// on older systems that have no action bar.
				int sdk = Build.VERSION.SDK_INT;
				if (sdk >= 11) {
					ActionBar actionBar = clock.getActionBar();
					if (actionBar.isShowing()) {
						// From API 19, hiding the bar also enters immersive full screen with the
						// status and navigation bars hidden. Failures are only logged, so the bar
						// is still toggled.
						if (sdk >= 19) {
							try {
								clock.findViewById(android.R.id.content).setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_IMMERSIVE
												| View.SYSTEM_UI_FLAG_FULLSCREEN
												| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
								Log.d("ClockView", "hideSystemUI");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						actionBar.hide();
						break;
					}
					// Reached only when the bar was hidden: clearing the flags to 0 brings the
					// system bars back before the action bar is shown.
					if (sdk >= 19) {
						try {
							clock.findViewById(android.R.id.content).setSystemUiVisibility(0);
							Log.d("ClockView", "ShowSystemUI");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					actionBar.show();
					break;
				}
				clock.openOptionsMenu();
				break;
			}
			case 1:
				// Action 1 toggles the zone label on the clock view.
				clock.clockView.toggleZoneLabel(false);
				break;
			case 2:
				// Action 2 launches whatever intent ClockUtils finds; a null result launches
				// nothing. The result is kept in the intent field.
				clock.intent = ClockUtils.findClockIntent(clock.getBaseContext());
				if (clock.intent != null) {
					clock.startActivity(clock.intent);
				}
				break;
			case 4: {
				// the preference holds "package|class"
				String app = clock.preferences.getString(key, "");
				// Values without "|" (including the empty default) launch nothing. For "a|b.C",
				// the package is "a" and the class is "b.C". Actions 3 and above fall to default
				// and do nothing.
				if (app != null && app.contains("|")) {
					String packageName = app.split("[|]")[0];
					String className = app.split("[|]")[1];
					clock.intent = ClockUtils.createClockIntent(clock.getBaseContext(), packageName, className);
					if (clock.intent != null) {
						clock.startActivity(clock.intent);
					}
				}
				break;
			}
			default:
				break;
			}
			break;
		case 1:
			// The dialog cannot be cancelled by back or outside taps, so the user must pick yes or
			// no.
			new AlertDialog.Builder(clock).setMessage(R.string.save_confirm).setCancelable(false)
					.setPositiveButton(R.string.yes, new SaveTapClickListener(clock))
					.setNegativeButton(R.string.no, new NoOpClickListener(clock)).create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * Writes every clock and its image to the given folder.
	 * 
	 * @param path
	 *            folder for the backup
	 */
	static void backupClocks(DeskClock clock, String path) {
		// currentClock serves as the walking cursor: readNextClock moves it around the ring of
		// stored clocks until the index returns to the starting one, so it is reread from
		// firstIndex at the end on both the success and the failure path.
		int firstIndex = clock.currentClock.getClockIndex();
		try {
			File backupDir = new File(path, "");
			// The return value of mkdirs is not checked; if the folder cannot be made, the file
			// opens below fail and each clock counts as failed.
			backupDir.mkdirs();
			int saved = 0;
			int failed = 0;
			int clockIndex = firstIndex;
			do {
				// Each clock is written separately, so one failure increments failed and the walk
				// continues with the next clock.
				try {
					FileOutputStream fos = new FileOutputStream(backupDir.getPath() + File.separator + "clock"
							+ clockIndex + ".dcp");
					DataOutputStream daos = new DataOutputStream(fos);
					// Both the data stream and the file stream are closed before the PNG for the
					// same clock is opened.
					ClockFileIo.writeClock(clock.getApplicationContext(), daos, clock.currentClock);
					daos.close();
					fos.close();
					fos = new FileOutputStream(backupDir.getPath() + File.separator + "clock"
							+ clock.currentClock.getClockIndex() + ".png");
					daos = new DataOutputStream(fos);
					ClockFileIo.renderToPng(clock, daos, clock.currentClock, clock.bitmapConfig);
					daos.close();
					fos.close();
					saved++;
				} catch (Exception e) {
					e.printStackTrace();
					failed++;
				}
				AdGate.isDayPassActive(clock.preferences);
				clock.currentClock = ClockStorage.readNextClock(clock.currentClock, clock.getApplicationContext(),
						"com.galvotra.LiveClock.clock");
				// The walk ends when it comes back to the starting index. Example: with ids 2, 5
				// and 7 and a start at 5, it writes 5, 7 and 2, then sees 5 again and stops.
				clockIndex = clock.currentClock.getClockIndex();
			} while (clockIndex != firstIndex);
			AdGate.isDayPassActive(clock.preferences);
			clock.currentClock = ClockStorage.readClock(firstIndex, clock.getApplicationContext(),
					"com.galvotra.LiveClock.clock");
			// Done when every clock was saved, partial when some were, and failed when none was.
			if (failed == 0) {
				Toast.makeText(clock.getApplicationContext(),
						String.format(clock.getString(R.string.backup_done), path), Toast.LENGTH_LONG).show();
			} else if (saved > 0) {
				Toast.makeText(clock.getApplicationContext(),
						String.format(clock.getString(R.string.backup_partial), path), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(clock.getApplicationContext(),
						String.format(clock.getString(R.string.backup_error), path), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Reached when something outside the per-clock try throws, such as readNextClock; the
			// start clock is restored and only the error message is shown.
			AdGate.isDayPassActive(clock.preferences);
			clock.currentClock = ClockStorage.readClock(firstIndex, clock.getApplicationContext(),
					"com.galvotra.LiveClock.clock");
			Toast.makeText(clock.getApplicationContext(),
					String.format(clock.getString(R.string.backup_error), path), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Gives static callers access to the private indexOfClock.
	 */
	static int findClock(DeskClock clock, ClockParameters parameters) {
		return clock.indexOfClock(parameters);
	}

	/**
	 * Marks a swipe in progress. ACTION_UP in onTouchEvent reads the flag and clears it. The
	 * method always returns true.
	 */
	static boolean startSwipe(DeskClock clock) {
		clock.swiping = true;
		return true;
	}

	/**
	 * Clears the field and returns null so a caller can assign the result in the same expression.
	 */
	static ProgressDialog clearProgressDialog(DeskClock clock) {
		clock.progressDialog = null;
		return null;
	}

	/**
	 * Look for a clockParameter with the chosen index in the array. The array must be sorted!
	 * 
	 * @param clock
	 *            clock whose index is searched
	 * @return position in the list, or -1 if not found
	 */
	private int indexOfClock(ClockParameters clock) {
		// Position search in the ascending list: it starts at the position equal to the clock
		// index, clamped to the last slot, then walks up while ids are smaller and down while they
		// are larger. Example with ids [1,2,4,6]: target 4 starts at slot 3 (id 6), steps down to
		// slot 2 and returns 2. Target 3 starts at slot 3, steps down past 4 to slot 1 (id 2) and
		// returns -1. A null or empty list returns -1, and the clock argument must be non-null.
		int pos = -1;
		if (clocks != null && clocks.size() != 0) {
			int chosenIndex = clock.getClockIndex();
			// our clock array doesnt have all clocks, so maybe this one dont exist
			if (chosenIndex >= clocks.size() - 1) {
				pos = clocks.size() - 1;
			} else {
				pos = chosenIndex;
			}
			// A negative clock index is clamped to the first slot.
			if (pos < 0)
				pos = 0;
			ClockParameters theClock = (ClockParameters) clocks.get(pos);
			int readID = theClock.getClockIndex();
			if (readID != chosenIndex) {

				// Because ids ascend, the upward walk stops at the first id not below the target,
				// and the downward walk then stops at the first id not above it, so a stored match
				// is where both stop.
				while (readID < chosenIndex && pos < clocks.size() - 1) {
					pos++;
					theClock = (ClockParameters) clocks.get(pos);
					readID = theClock.getClockIndex();
				}

				while (readID > chosenIndex && pos > 0) {
					pos--;
					theClock = (ClockParameters) clocks.get(pos);
					readID = theClock.getClockIndex();
				}
				if (readID != chosenIndex)
					pos = -1;
			}
		}
		return pos;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// A null key, as passed from onStart, applies every setting. The key test uses
		// String.contains on one comma-separated string, so any key that is a substring of it,
		// such as "seconds", also passes.
		if (key == null
				|| "ClockID, main_clock_seconds,clock_seconds,screen_brightness,bkground_type,bkColor,localImagefile,screen_on,seconds_tick,timezone,cityName,isSilent"
						.contains(key)) {
			// Only a ClockID change rereads the clock from storage and rebuilds the face; other
			// keys just reapply display settings.
			if (key != null && "ClockID".equals(key)) {
				int clockId = sharedPreferences.getInt("ClockID",
						getResources().getInteger(R.integer.clock_type_default));
				AdGate.isDayPassActive(sharedPreferences);

				currentClock = ClockStorage.readClock(clockId,this,"com.galvotra.LiveClock.clock");
				clockView.setFaceWithRecreate(currentClock,true);
			}
						
			// With no stored zone, the device's default zone id is used, and the city name
			// defaults to empty.
			clockView.setTimeZones(sharedPreferences.getString("timezone", TimeZone.getDefault().getID()),sharedPreferences.getString("cityName",""));
			clockView.setShowNumbers(false);
			clockView.setSecondsVisible(sharedPreferences.getBoolean(
					"main_clock_seconds",
					getResources().getBoolean(R.bool.main_clock_seconds_default)));
			// The isSilent setting is passed to setAnimated as it stands.
			clockView.setAnimated(sharedPreferences.getBoolean("isSilent",
					getResources().getBoolean(R.bool.isSilent_default)));
			
			useScreenBrightness = sharedPreferences.getBoolean("screen_brightness",
					getResources().getBoolean(R.bool.screen_brightness_default));
			// When app-controlled brightness is off, -1 hands the window brightness back to the
			// system and the stored level resets to the midpoint.
			if (!useScreenBrightness) {
				getWindow().getAttributes().screenBrightness = -1f;
				screenBrightness = .5f;
			}

			Boolean screenOn = sharedPreferences.getBoolean("screen_on",
					getResources().getBoolean(R.bool.screen_on_default));
			// This looks up R.id.myClock, the same view held in clockView, to set keep-screen-on.
			ImageView myClock = (ImageView) findViewById(R.id.myClock);
			if (myClock != null) {
				myClock.setKeepScreenOn(screenOn);
			}
			// The previous image and alpha are cleared first, so switching background types does
			// not leave an earlier picture behind.
			clockView.setImageBitmap(null);
			clockView.setAlpha(255);
			// The type is stored as a string and decoded: 1 is a solid colour, 2 a local image, 3
			// a gradient resource, 4 the wallpaper, 5 and 6 gradients built from bkColor. Unknown
			// numbers change nothing.
			switch (Integer.decode(sharedPreferences.getString("bkground_type",
					getResources().getString(R.string.background_type_default)))) {

			case 1:
				clockView.setBackgroundColor(sharedPreferences.getInt("bkColor",
						Color.BLUE));
				break;
			case 3:
				clockView.setBackgroundResource(R.drawable.green_to_black_gradient);
				break;
			case 2:
				try {
					Uri imageURI = Uri.parse(sharedPreferences.getString("localImagefile",""));
					try {
						clockView.setImageURI(imageURI);
						break;
					} catch (OutOfMemoryError oome) {
						oome.printStackTrace();
						Toast.makeText(this, R.string.Image_too_big,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(this, R.string.Image_too_big, Toast.LENGTH_LONG)
							.show();
				}
				// the image could not be used, fall back to the wallpaper
			case 4:
				if (wallpaperManager.peekFastDrawable() != null) {
					try {
						clockView.setImageDrawable(wallpaperManager
								.peekFastDrawable());
						break;
					} catch (Exception e) {
						;
					}
				}
			// Three stops top to bottom: black, the chosen colour, black. This reads the
			// preferences field rather than the listener's argument.
			case 5:
				int[] gc = new int[3];
				gc[0] = Color.BLACK;
				gc[1] = preferences.getInt("bkColor", Color.BLUE);
				gc[2] = Color.BLACK;

				GradientDrawable grad = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, gc);
				clockView.setBackgroundDrawable(grad);
				break;

			case 6:
				// The chosen colour fills the two middle stops, so the band between them is solid,
				// with white at both ends.
				int[] gradientColors = new int[4];
				gradientColors[0] = Color.WHITE;
				gradientColors[1] = preferences.getInt("bkColor", Color.BLUE);
				gradientColors[2] = preferences.getInt("bkColor", Color.BLUE);
				gradientColors[3] = Color.WHITE;

				GradientDrawable grad2 = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
				clockView.setBackgroundDrawable(grad2);
				break;
			default:
				break;
			}
			// Forces a redraw so the new background and settings appear at once.
			clockView.invalidate();
		}
	}

	/**
	 * Make any view have an animating transition from visible to invisible.
	 * 
	 * @param v
	 *            View to be affect
	 */
	private void fadeOut(View v) {
		// The listener is attached after the animation has started, and FadeOutListener receives
		// both the activity and the view.
		Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		v.startAnimation(fadeOut);
		fadeOut.setAnimationListener(new FadeOutListener(this, v));
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		displayMetrics = new DisplayMetrics();

		// The window is made full screen before any content view is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// in old versions we need to remove actionbar ourselves
		if (Build.VERSION.SDK_INT < 11) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// Math.random is above 0.9 about one time in ten, so roughly one launch in ten uses the
		// main_tapper layout and the rest use main.
		if (Math.random() > .9f) {
			setContentView(R.layout.main_tapper);
			Log.d("WatchMaker", "Tapper time!");
		} else {
			setContentView(R.layout.main);
			Log.d("WatchMaker", "Duque time!");
		}

		screenBrightness = getWindow().getAttributes().screenBrightness;
		// -1 means the system value, so a drag starts from the field's default instead.
		if (screenBrightness < 0)
			screenBrightness = .5f;

		// changes the volume control to notification stream
		setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);

		// Kept for background type 4, which reads the wallpaper drawable.
		wallpaperManager = WallpaperManager.getInstance(this);

		// The listener registered on this file is removed in onDestroy, and the same file name is
		// used by every preference read in this class.
		preferences = getSharedPreferences("1010timeSettings", MODE_PRIVATE);
		preferences.registerOnSharedPreferenceChangeListener(this);

		// ok, ready to draw the Graphics

		clockView = (ClockView) findViewById(R.id.myClock);
		newClockImage = (ImageView) findViewById(R.id.ivNewClock);
		TextView newClockText = (TextView) findViewById(R.id.tvNewClock);
		
		clockNameSwitcher = ((TextSwitcher) findViewById(R.id.tsClockName));
		// The switcher builds its two text views through makeView below.
		clockNameSwitcher.setFactory(this);

		Animation in = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);

		clockNameSwitcher.setInAnimation(in);
		clockNameSwitcher.setOutAnimation(out);

		// help Button
		ImageButton ib = (ImageButton) findViewById(R.id.ibHelpMain);
		// The help button is shown and faded here and again whenever the window regains focus.
		ib.setVisibility(View.VISIBLE);
		fadeOut(ib);

		ib.setOnClickListener(new HelpClickListener(this));

		// onTouchEvent gives this detector the first chance at every event before swipe tracking
		// runs.
		gestureDetector = new GestureDetector(this, new ClockGestureListener(this));

		// The intent field starts as the launch intent, and gesture actions later overwrite it
		// with the apps they start.
		intent = getIntent();

		if (intent.getAction().equals("android.intent.action.MAIN")) {
			
			// first time info
			if (AdGate.isFirstRun(getSharedPreferences("1010timeSettings", Context.MODE_PRIVATE), "DeskClock")) {
				Intent intent = new Intent(getApplicationContext(),
						CustomMessage.class);
				intent.putExtra("msg", DeskClock.this.getString(R.string.deskclock_first_tip));
				DeskClock.this.startActivity(intent);
			}
			else if (getResources().getString(R.string.version).equals(preferences.getString("lastRun", "")))
				Tip.showRandomTip(R.array.tips_intro, this.getApplicationContext(), preferences);
			else {
				Intent intent = new Intent(getApplicationContext(),
						CustomMessage.class);
				intent.putExtra("msg", getResources().getString(R.string.ReleaseNotes));
				intent.putExtra("gravity", Gravity.LEFT);
				DeskClock.this.startActivity(intent);
				preferences.edit().putString("lastRun", getResources().getString(R.string.version)).commit();
			}
			
			
			// This is the clock handed over by onRetainNonConfigurationInstance across a
			// configuration change. It is null on a fresh start, and onStart then reads one from
			// storage.
			currentClock = (ClockParameters) getLastNonConfigurationInstance();			
			mode = 0;
			newClockImage.setVisibility(View.GONE);
			newClockText.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= 11) {
				try {
				// hide actionbar?
				// we will be here at startup
					if (preferences.getBoolean("ab_hide", false)) {
						getActionBar().hide();
					}					
					else {
						getActionBar().show();
					}
				}
				catch (Exception e) {
					
				}
			}

		} else if (intent.getAction().equals("android.intent.action.VIEW")) {
			// Dialog 0 shows "Connecting...", and its onPrepareDialog starts the thread that loads
			// the incoming clock.
			mode = 1;
			newClockImage.setVisibility(View.VISIBLE);
			newClockText.setVisibility(View.VISIBLE);
			showDialog(0);
		}
	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A new, unfilled DisplayMetrics replaces the old one, since its values may no longer
		// match the screen.
		displayMetrics = new DisplayMetrics();
		super.onConfigurationChanged(newConfig);		
	}
	
	@Override
	protected void onDestroy() {
		// delete sharedPreference listener

		preferences.unregisterOnSharedPreferenceChangeListener(this);

		if (clockView != null)
			clockView.stopClock();
		clockView = null;

		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			ImageButton ib = (ImageButton) findViewById(R.id.ibHelpMain);
			ib.setVisibility(View.VISIBLE);
			fadeOut(ib);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the gesture detector consumes the event, swipe tracking is skipped for it.
		super.onTouchEvent(event);
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Record where and when the touch started
			touchStartTime = System.nanoTime();
			touchStartX = event.getX();
			break;
		}
		case MotionEvent.ACTION_UP: {
			// if it was actually a swipe change clock
			if (swiping) {
				swiping = false;
				// if the user swiped across the screen we must change the clock
				// but we will only do that if his swipe was big enough
				float touchDistance = event.getX() - touchStartX;
				// The distance in pixels divided by the elapsed nanoseconds, times 1000, gives
				// pixels per microsecond. Example: 300 px in 0.2 s is 300 / 200000000 * 1000 =
				// 0.0015, above the 0.001 threshold (1000 px per second), so this counts as a
				// left-to-right swipe. A drag longer than half the view width also counts at any
				// speed.
				float speed = touchDistance
						/ (System.nanoTime() - touchStartTime) * 1000f;
				Log.d("ClockView", "speed:" + speed);
				// No slide has its neighbour yet while the list is loading, and the shown clock stays.
				ClockParameters next = null;
				// this was a left to right swipe
				if (speed > .001 || touchDistance > clockView.getWidth() / 2) {
					// A left-to-right swipe brings in the left neighbour.
					next = clockView.getLeftParameters();
				}
				// this was a right to left swipe
				else if (speed < -.001
						|| touchDistance < -clockView.getWidth() / 2) {
					next = clockView.getRightParameters();
				}
				// The neighbours are recomputed with the same wraparound rule as refreshClocks.
				if (next != null) {
					currentClock = next;
					int centerIndex = indexOfClock(currentClock);
					int leftIndex = centerIndex > 0 ? centerIndex - 1
							: clocks.size() - 1;
					int rightIndex = centerIndex == clocks.size() - 1 ? 0
							: centerIndex + 1;
					clockView
							.setFaceParameters(currentClock,
									(ClockParameters) clocks.get(leftIndex),
									(ClockParameters) clocks.get(rightIndex));
					// Writing ClockID fires onSharedPreferenceChanged, which rereads this clock
					// from storage and recreates the face. Before API 10 commit is used; otherwise
					// apply writes in the background.
					if (Build.VERSION.SDK_INT < 10)
						preferences
								.edit()
								.putInt("ClockID", currentClock.getClockIndex())
								.commit();
					else
						preferences
								.edit()
								.putInt("ClockID", currentClock.getClockIndex())
								.apply();						
					clockNameSwitcher.setText(currentClock.getThemeName());
					// Any earlier pending hide is removed, so the name stays for the full 5000 ms
					// after the latest swipe.
					handler.removeCallbacks(hideHintRunnable);
					handler.postDelayed(hideHintRunnable, 5 * 1000);
				} else if (clockView.getMode() != 0) {
					// Too short or slow for a neighbour: the shown face slides back and ticks again.
					clockView.setFaceParameters(clockView.getFaceParameters(), null, null);
				}
			}
			break;
		}
		}
		// The method returns false even after handling a swipe.
		return false;
	}

	/** Called when the activity is no longer visible to the user. */
	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is dismissed and drawing stops while the activity is hidden; onStart turns
		// drawing back on.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		clockView.setDrawEnabled(false);
		progressDialog = null;
	}

	/** Called when the activity is about to start interacting with the user. */
	@Override
	protected void onStart() {
		super.onStart();

		// lets set the prefered clock face, it could be from the Gallery or
		// could be the one on database
		int clockId = preferences.getInt("ClockID",
				getResources().getInteger(R.integer.clock_type_default));
		// Storage is read only when no clock was retained, so a configuration change keeps the
		// exact clock object.
		if (currentClock == null) {
			AdGate.isDayPassActive(preferences);
			currentClock = ClockStorage.readClock(clockId, this, "com.galvotra.LiveClock.clock");
		}

		// A null key makes the listener apply every display setting.
		onSharedPreferenceChanged(preferences,null);
		clockView.setFaceWithRecreate(currentClock,true);
			clockView.setDrawEnabled(true);		

		// An AsyncTask can run only once and loadTask is created once per activity, so only the
		// first onStart starts it.
		if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
			loadTask.execute();
		}

		// Ads are hidden for the gold version, or when more than a day is left and disableAds is
		// set; otherwise the banner is shown, loaded and given a listener.
		if (AdGate.isGoldVersion(this) || (AdGate.hasMoreThanDayLeft(preferences) && 
				preferences.getBoolean("disableAds",getResources().getBoolean(R.bool.disableAds_default)))){
			AdView adView = ((AdView) findViewById(R.id.ad));            
			adView.setVisibility(View.GONE);
		}
		else {
			AdView adView = ((AdView) findViewById(R.id.ad));            
			adView.setVisibility(View.VISIBLE);
			adView.a(new c_2().a());
			adView.a(new AdStatusListener(getApplicationContext(), preferences, adView));
		}
		clockView.setOnTouchListener(new ClockTouchListener(this));
		
		// show an interstitial ad some of the times
		if (Math.random()<.10f) {
			Log.d("ClockView","ShowSystemUI");
		    interstitial = new  com.google.android.gms.ads.e(this);
		    interstitial.a(getString(R.string.PMD_Publisher_ID));
		    
			interstitial.a(new ClockAdListener(this));

		    // Create ad request.
		    com.google.android.gms.ads.b_2 adRequest = 
		    		new c_2()
		    		.b(com.google.android.gms.ads.b_2.a)
		    		.a();

		    // Begin loading your interstitial
		    interstitial.a(adRequest);			
		}

	}

	@Override
	public Object onRetainNonConfigurationInstance() {		
		// The returned clock comes back through getLastNonConfigurationInstance in onCreate.
		return currentClock;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// Mode 0 uses the main menu and mode 1 the view menu; any other mode inflates nothing.
		switch (mode) {
		case 0:
			inflater.inflate(R.menu.main_menu_main, menu);
			break;
		case 1:
			inflater.inflate(R.menu.main_menu_view, menu);
			break;
		}		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	
	   final void trackEvent(String action,String label) {
			// Sends one analytics event in the "DeskClock Events" category, with the given action
			// and label in the &ea and &el fields.
			com.google.android.gms.analytics.Tracker tracker =  ((CrashReport) DeskClock.this.getApplication()).getTracker(TrackerType.APP_TRACKER);
			com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
			builder.set("&ec", "DeskClock Events");
			builder.set("&ea", action);
			builder.set("&el", label);
			tracker.send(builder.build());
	   }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		
		boolean hideAB = false;
		SharedPreferences prefs = getSharedPreferences("1010timeSettings",
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();

		switch (item.getItemId()) {
		
		case R.id.main_menu_preferences:
			this.trackEvent("Menu Preferences", "");
			startActivity(new Intent(getBaseContext(), MainPreferences.class));						
			hideAB = true;
			break;
			
		case R.id.menu_save:
			saveClock();
			trackEvent("Menu Save",this.currentClock.getThemeName());
			hideAB = true;
			break;
		
		case R.id.main_menu_edit:
			this.trackEvent("Menu Edit", "");
			Intent intent = new Intent().setClass(DeskClock.this, WatchMaker.class);
			// The clock index goes out as a string, with 0 replaced by 1. Request code 1 is
			// handled in onActivityResult.
			intent.putExtra("value",Integer.toString((clockView.getFaceParameters().getClockIndex()==0)?1:clockView.getFaceParameters().getClockIndex()));
			intent.putExtra("showTip",true);
			startActivityForResult(intent, 1);			
			hideAB = true;
			break;
			
		case R.id.main_menu_reset:
			this.trackEvent("Pressed Reset", "");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getApplicationContext().getResources().getString(R.string.reset_db_msg))
					.setCancelable(false)
					.setPositiveButton(getApplicationContext().getResources().getString(R.string.yes), new ResetDatabaseListener(this))
					.setNegativeButton(getApplicationContext().getResources().getString(R.string.no), new CancelDialogListener(this)).create()
					.show();
			hideAB = true;
			break;

		case R.id.main_menu_share:
			Intent send_install = new Intent();
			// With no stored password the user is sent to log in and sharing stops. Otherwise
			// control falls through into the send case, which builds both kinds of message.
			if (preferences.getString("password", "").equals("")) {				
				send_install.setClass(this, UserLogin.class);
				this.startActivity(send_install);				
				hideAB = true;
				break;
			}
			
		case R.id.main_menu_send:
			
			try {
				// Share and send both write the current clock to the app folder on external
				// storage as clock<index>.dcp and clock<index>.png, then attach both files.
				File tempDir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/" + getResources().getString(R.string.app_dir), "");								
				tempDir.mkdirs(); 
				FileOutputStream fos = new FileOutputStream(tempDir.getPath()
						+ File.separator + "clock" + currentClock.getClockIndex() + ".dcp");
				DataOutputStream daos = new DataOutputStream(fos);
				ClockFileIo.writeClock(this.getApplicationContext(),daos, currentClock);
				daos.close();
				fos.close();
														
				fos = new FileOutputStream(tempDir.getPath()+ File.separator + "clock" + currentClock.getClockIndex() + ".png");
				daos = new DataOutputStream(fos);
				ClockFileIo.renderToPng(this, daos, currentClock, bitmapConfig);
				daos.close();			
				fos.close();

				Intent send_clock = new Intent(Intent.ACTION_SEND_MULTIPLE);

				// The same item id picks the subject and body: share uses the share subject and
				// address, and send uses the send subject and install text.
				switch (item.getItemId()) {
				case R.id.main_menu_share: {

					send_clock.putExtra(
							Intent.EXTRA_SUBJECT,
							String.format(getResources().getString(
									R.string.mail_share_subject), currentClock.getThemeName(),
									preferences.getString("username",getResources().getString(R.string.default_username))));
					send_clock.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>PLEASE INCLUDE YOUR CLOCK DESCRIPTION HERE.</p>"));
					send_clock.putExtra(Intent.EXTRA_EMAIL,
							new String[] { getResources().getString(R.string.share_email_address) });
					this.trackEvent("Pressed Share", currentClock.getThemeName());
				}
					break;
				case R.id.main_menu_send:
				default:
					send_clock
							.putExtra(
									Intent.EXTRA_SUBJECT,
									String.format(
											getResources().getString(
													R.string.mail_send_subject),
											currentClock.getThemeName()));
					send_clock
							.putExtra(Intent.EXTRA_TEXT,Html.fromHtml("<p>This amazing clock was created with <b>deskclockapp.example</b> for Android devices.</p>" +
							"<p>Install the application <b><a href=\"market://details?id=com.galvotra.LiveClock\">deskclockapp.example</a></b> from Android Market (it's free!) " +
							"and you can use this as a widget, as a Live Wallpaper or as a Desk clock.</p>" +
							"<p>You can also find it on the web. Just follow this link: <a href=\"https://market.android.com/details?id=com.galvotra.LiveClock\">" +
							"https://market.android.com/details?id=com.galvotra.LiveClock</a>!"));
					this.trackEvent("Pressed Send", currentClock.getThemeName());
					break;
				}

				// The PNG is attached before the .dcp, both as file URIs, under the app's custom
				// MIME type.
				ArrayList<Uri> phUriList = new ArrayList<Uri>();				
				phUriList.add(Uri.parse("file://" + tempDir.getPath()
						+ File.separator + "clock"+currentClock.getClockIndex()+".png"));
				
				send_clock.setType("application/vnd.galvotra.clock");
				phUriList.add(Uri.parse("file://" + tempDir.getPath()
						+ File.separator + "clock"+currentClock.getClockIndex()+".dcp"));
								
				send_clock.putParcelableArrayListExtra(Intent.EXTRA_STREAM, phUriList);
				this.startActivity(Intent.createChooser(send_clock,
						getResources().getString(R.string.send_by)));
			} catch (FileNotFoundException e) {
				Toast.makeText(this,
						R.string.send_error, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(this,
						R.string.send_error, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			hideAB = true;
			break;
		case R.id.main_menu_livewallpaper:
			
			// Without the gold version, a warning dialog appears first, and its listener receives
			// the editor so it can write the choice. With gold, the index is written and committed
			// at once.
			if (AdGate.isGoldVersion(this) == false) {
				AlertDialog.Builder builderlw = new AlertDialog.Builder(this);
    		 	builderlw.setMessage(R.string.lw_ad_warning_msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new LiveWallpaperConfirmListener(this,editor))
						.setNegativeButton(R.string.cancel,new DontSetWallpaperListener(this)).create()
						.show();
    		}
    		else {
				editor.putInt("livewallpaper_clock_type",
						currentClock.getClockIndex());
				editor.commit();
				Toast.makeText(this, R.string.set_wallpaper,
						Toast.LENGTH_LONG).show();
				this.trackEvent("Menu LiveWallpaper",
						currentClock.getThemeName());
    		}
			hideAB = true;
			break;
			
		case R.id.main_menu_widget:
			if (AdGate.isGoldVersion(this) == false) {
				AlertDialog.Builder builderw = new AlertDialog.Builder(this);
				builderw.setMessage(R.string.widget_ad_warning_msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,new SetWidgetListener(this,editor))
						.setNegativeButton(R.string.cancel,new DontSetWidgetListener(this)).create().show();
			} else {
				// The widget clock is stored first, then the widget service is started with the
				// prefs-update action so it can read the new value.
				editor.putInt("widgetClockType",currentClock.getClockIndex());
				editor.commit();

				// Send update via service
				Intent intentw = new Intent(
						"com.galvotra.1010time.WIDGET_UPDATE_PREFS");
				intentw.setClass(getBaseContext(), ClockWidgetService.class);
				startService(intentw);
				Toast.makeText(getBaseContext(), R.string.set_widget,Toast.LENGTH_LONG).show();
				this.trackEvent("Menu Widget", currentClock.getThemeName());
			}
			hideAB = true;
			break;			
		case R.id.main_menu_load:
			trackEvent("Menu Online Gallery","");
			// Request code 2; the gallery's result is handled in onActivityResult.
			startActivityForResult(new Intent().setClass(
					DeskClock.this, OnlineGallery.class), 2);
			hideAB = true;
			break;			
		case R.id.main_menu_backup:
			this.trackEvent("Pressed Backup", "");
			AlertDialog.Builder builderb = new AlertDialog.Builder(this);
			
			// The folder name is BK followed by a yyMMdd-hhmmss timestamp, which matches the BK.*
			// pattern that restore lists.
			String saveName = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + getResources().getString(R.string.app_dir)+ File.separator + "BK"
			+DateFormat.format("yyMMdd-hhmmss", System.currentTimeMillis());
			
			builderb.setMessage(String.format(getString(R.string.backup_msg),saveName))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes), new ClockNameListener(this,saveName))
					.setNegativeButton(getApplicationContext().getResources().getString(R.string.no), new CancelOnClickListener(this))
					.create().show();
			hideAB = true;
			break;
			
		case R.id.main_menu_restore:
			this.trackEvent("Pressed Restore", "");
			String rootPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ getResources().getString(R.string.app_dir);
			// listFiles gives null when the folder is missing, which leads to the no-backup toast.
			File[] files = new File(rootPath).listFiles();
			String[] fileName = listBackupNames(files);
			if (fileName != null && fileName.length != 0) {
				AlertDialog.Builder builderFolderChooser = new AlertDialog.Builder(
						this).setTitle(R.string.restore_dir_title);
				
				builderFolderChooser.setItems(fileName, new FolderClickListener(this,rootPath,fileName));
				builderFolderChooser.setNegativeButton(R.string.cancel, new DismissClickListener(this));
				builderFolderChooser.create().show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.no_backup_found, Toast.LENGTH_LONG).show();
			}
			hideAB = true;
			break;
			
		case R.id.main_menu_help:
			this.trackEvent("Pressed Help", "");
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(getResources().getString(R.string.deskclockHelp_link)))
					);
			hideAB = true;
			break;
		default:
			break;		
		}
		
		if (Build.VERSION.SDK_INT >= 11) {
			final ActionBar actionbar = getActionBar();
				
			// Here ab_hide defaults to true, unlike in onCreate.
			if (prefs.getBoolean("ab_hide", true) && hideAB) {
				actionbar.hide();					
			}
		} 
		return true;
	}
	
	private static String[] listBackupNames(File[] files) {
		
		// Returns null for a null or empty listing; otherwise it returns the names of folders
		// starting with BK, possibly an empty array, in the order listFiles gave them.
		String[] fileNames = null;
		
		if(files != null && files.length != 0) {
			
			Pattern pattern = Pattern.compile("BK.*");
			
			List<String> backupList = new ArrayList();
			
			Matcher m;
			for(File file : files) {
				m = pattern.matcher(file.getName());
				if(m.matches() && file.isDirectory()) {
					backupList.add(file.getName());
				}
			}
			
			fileNames = backupList.toArray(new String[backupList.size()]);
		}
		return fileNames;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// if exited with success load the new clock
		if (resultCode == Activity.RESULT_OK) {
			Intent intent;
			ClockParameters theClock;
			int newClockIndex;
			switch (requestCode) {
			case 1:
				// The action holds the edited clock's index, which Integer.decode turns into a
				// number.
				newClockIndex = Integer.decode(data.getAction());
				AdGate.isDayPassActive(preferences);
				
				theClock = ClockStorage.readClock(newClockIndex,this,"com.galvotra.LiveClock.clock");
				currentClock = theClock;
				clockView.setFaceWithRecreate(currentClock,true);
				this.trackEvent("Clock Edited", currentClock.getThemeName());
				break;
			case 2:
				// The gallery returns a URI string. This activity is then relaunched in VIEW mode
				// with request code 3, and that result carries the imported clock's index.
				intent = new Intent();
				intent.setClass(getBaseContext(), DeskClock.class);
				intent.setDataAndType(Uri.parse(data.getAction()), "application/vnd.galvotra.clock");
				intent.setAction("android.intent.action.VIEW");
				startActivityForResult(intent,3);
				trackEvent("New clock from Gallery","");
				break;
			case 3:
				Toast.makeText(this, this.getResources().getString(R.string.import_clock), Toast.LENGTH_LONG).show();
				newClockIndex = Integer.decode(data.getAction());
				AdGate.isDayPassActive(preferences);
				
				theClock = ClockStorage.readClock(newClockIndex,this,"com.galvotra.LiveClock.clock");
				currentClock =theClock;
				clockView.setFaceWithRecreate(currentClock,true);
				
				trackEvent("Clock Imported", currentClock.getThemeName());
				break;
				
			default:				
				break;
			}
			// After any successful result, the widgets are refreshed and ClockID is stored, which
			// also triggers the preference listener to reload the face.
			Intent updateIntent = new Intent("com.galvotra.1010time.UPDATE_ALL");
			updateIntent.setClass(this.getBaseContext(), ClockWidgetService.class);
			this.startService(updateIntent);
			preferences.edit().putInt("ClockID", currentClock.getClockIndex()).commit();
		}

	}

	final void saveClock() {

		// An indeterminate progress dialog is shown, and SaveClockRunnable runs on a new thread.
		progressDialog = ProgressDialog.show(this, "Save",
				getResources().getString(R.string.save_clock_msg), true);
		new Thread(new SaveClockRunnable(this)).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 (connecting) and id 1 (restoring) both create a horizontal progress dialog kept in
		// progressDialog; any other id returns null.
		dialogId = id;
		Dialog dialog = null;
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Connecting...");
			dialog = progressDialog;

			break;
		case 1:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Restoring...");

			dialog = progressDialog;

			break;

		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// This runs on every showDialog, so each showing resets progress and starts a new loader
		// thread that reports through dialogHandler. After onStop has cleared progressDialog, no
		// thread is started.
		if (progressDialog != null) {
			dialogId = id;
			progressDialog.setProgress(0);
			switch (id) {
			case 0:
				
				  (new ClockLoaderThread2(this, dialogHandler)).start();
				
				
				break;
			case 1:
				(new ClockLoaderThread(this, dialogHandler)).start();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public View makeView() {
		// Builds each view the name switcher alternates between: bold white 18 sp text at the top
		// centre with a black shadow so it stays readable on light faces.
		TextView t = new TextView(this);
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		t.setTextSize(18f);
		t.setTypeface(Typeface.DEFAULT_BOLD);
		t.setPadding(5, 5, 5, 5);
		t.setTextColor(Color.WHITE);
		int mBackgroundColor = Color.BLACK; // the color of the text shadow
		t.setShadowLayer(2.0f, 0.0f, 0.0f, mBackgroundColor);
		return t;
	}
		
}
