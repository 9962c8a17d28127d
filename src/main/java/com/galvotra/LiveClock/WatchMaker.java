package com.galvotra.LiveClock;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import expression.AstroCalculator;
import expression.AstroVariable;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.galvotra.LiveClock.preferences.WatchmakerPreferences;
import com.galvotra.clock.ClockUtils;
import com.galvotra.clock.ClockView;
import com.galvotra.clock.data.BoxParameters;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.ClockStorage;
import com.galvotra.clock.data.DialParameters;
import com.galvotra.clock.data.ElementParameters;
import com.galvotra.clock.data.ExtraParameters;
import com.galvotra.clock.data.HandParameters;

import java.io.IOException;

/**
 * Implements the listener interfaces itself, so one onClick, onProgressChanged, onItemSelected and
 * onCheckedChanged serve the widgets of the four panels, branching on the view id; attachListeners
 * wires a panel's widgets to this activity when the panel is inflated.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WatchMaker extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,
		View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnLongClickListener,
		View.OnTouchListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener {
	/**
	 * Private settings file opened in onCreate and read for the editor level, the full-screen
	 * flag, the background choice and seek-bar sensitivity; this activity registers on it, so
	 * changes arrive in onSharedPreferenceChanged.
	 */
	SharedPreferences prefs;
	/**
	 * Editor level from the "level" setting: setRowVisibility hides any row whose minimum level is
	 * above it, and only level 4 shows the XY toggle. A setting that cannot be decoded gives 1.
	 */
	private int level;
	/**
	 * Released in onDestroy when set.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Fetched in onStart; its cached wallpaper drawable is the background for type 4 and the
	 * fallback when a chosen image fails to load.
	 */
	private WallpaperManager wallpaperManager;
	/**
	 * The preview. onDestroy stops it and sets this field to null, and initViews looks it up again
	 * from the current content view.
	 */
	ClockView clockView = null;
	/**
	 * The face being edited, shared by the callbacks below. onRetainNonConfigurationInstance hands
	 * it over a reload, and results from storage and the map screen replace it.
	 */
	ClockParameters clockParams = null;
	private TextView descriptionView = null;
	/**
	 * The three focus fields change together in selectRow: the highlighted row, its first child as
	 * label and its second child as input. dispatchKeyEvent steps focusedInput when a volume key
	 * is pressed.
	 */
	private ViewGroup focusedRow = null;
	private View focusedInput = null;
	private View focusedLabel = null;
	/**
	 * Shown by saveClock; onStop dismisses it and clears the field.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Slot index of the element being edited, or -1 for none, in which case getElementKind gives 0
	 * and the intro panel shows. It survives recreation through onSaveInstanceState and is the
	 * index passed to the clockParams getters throughout the editor.
	 */
	int selectedLayer = -1;

	/**
	 * Sub-panels inflated from ViewStubs on first use; a non-null field means the stub is already
	 * spent, so later calls only toggle the kept view between VISIBLE and GONE.
	 */
	private View positionsPanel = null;
	private View numbersPanel = null;
	private View soundPanel = null;
	/**
	 * When true, loadParameterValues shows the X and Y rows in place of radius and angle, and
	 * showCoordinates prints (x;y) in place of (radius/degrees).
	 */
	boolean modeXY = false;
	/**
	 * Set just before loadParameterValues selects a font spinner in code; the next font
	 * onItemSelected clears it and returns without opening a file picker or redrawing. One flag
	 * serves both the dial and the extra font spinners.
	 */
	private boolean ignoreSpinner = false;

	/** Touch Processing */
	private ScaleGestureDetector scaleDetector;
	/**
	 * Decides taps, double taps and long presses; its answer is what onTouchEvent returns.
	 */
	private GestureDetector gestureDetector;
	/**
	 * offsetX and offsetY are the preview's pan position passed to updateOffset. dragOffsetX and
	 * dragOffsetY hold the gap between finger and that position at touch-down, so a drag shifts
	 * the face without a jump. defaultOffsetX and defaultOffsetY keep the point found in initViews
	 * for the double-tap reset.
	 */
	int offsetX;
	int offsetY;
	int dragOffsetX;
	int dragOffsetY;
	int defaultOffsetX;
	int defaultOffsetY;

	// The ‘active pointer’ is the one currently moving our object.
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	/**
	 * Zoom passed to updateOffset for both axes; 1 is the unzoomed state a double tap restores,
	 * and pinches keep it between 0.1 and 5.
	 */
	float scale = 1;

	// The one calculator that checks the expressions typed in the editor
	static final AstroCalculator expressionParser = createVariableList();

	// Collects the value names known to the editor
	static AstroCalculator createVariableList() {
		AstroCalculator variables = new AstroCalculator();
		variables.allow(AstroVariable.named("sec"));
		variables.allow(AstroVariable.named("jd"));
		variables.allow(AstroVariable.named("wifi"));
		variables.allow(AstroVariable.named("bat"));
		variables.allow(AstroVariable.named("srise"));
		variables.allow(AstroVariable.named("sset"));
		variables.allow(AstroVariable.named("mrise"));
		variables.allow(AstroVariable.named("mset"));
		variables.allow(AstroVariable.named("temp"));
		variables.allow(AstroVariable.named("hum"));
		variables.allow(AstroVariable.named("moon"));
		variables.allow(AstroVariable.named("gsm"));
		variables.allow(AstroVariable.named("mem"));
		variables.allow(AstroVariable.named("cpu"));
		variables.allow(AstroVariable.named("lat"));
		variables.allow(AstroVariable.named("long"));
		variables.allow(AstroVariable.named("alt"));
		variables.allow(AstroVariable.named("month"));
		// Runs once, from the static field initialiser, so every WatchMaker instance shares this
		// one calculator and its set of allowed names.
		return variables;
	}

	/**
	 * Returns the shared static calculator itself.
	 */
	static AstroCalculator getCalculator() {
		return expressionParser;
	}

	// Shows a progress dialog while the clock is saved in the background
	void saveClock() {
		// The dialog is indeterminate and kept in progressDialog so onStop can dismiss it; the
		// save runs on a new thread given this activity, which leaves the UI thread free while it
		// works.
		progressDialog = ProgressDialog.show(this, "Save", getResources().getString(R.string.save_clock_msg), true);
		new Thread(new SaveAndBroadcastRunnable(this)).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sound previews started from the sounds list play on the notification stream, the same
		// stream tied to this window here.
		setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
		// Before API 11 there is no action bar to carry a title, so the title bar is dropped; from
		// API 11 initViews puts the "Editor" title on the action bar.
		if (android.os.Build.VERSION.SDK_INT < 11) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		prefs = getSharedPreferences("1010timeSettings", MODE_PRIVATE);
		// Roughly one start in ten uses the alternative layout, and initViews looks up the same
		// view ids in either one. onConfigurationChanged reloads the main layout, not this
		// alternative.
		if (Math.random() > 0.9f) {
			setContentView(R.layout.watchmaker_tapper);
			Log.d("WatchMaker", "Alt layout time!");
		} else {
			setContentView(R.layout.watchmaker);
			Log.d("WatchMaker", "Main layout time!");
		}

		// A face retained across a configuration reload wins, and the storage read below runs only
		// when nothing was retained. Integer.decode accepts decimal as well as 0x-prefixed hex
		// keys.
		clockParams = (ClockParameters) this.getLastNonConfigurationInstance();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (clockParams == null)
				clockParams = ClockStorage.readClock(Integer.decode(extras.getString("value")).intValue(),
						getApplicationContext(), "com.galvotra.LiveClock.clock");
			// On the editor's first run the first-use tip opens in its own message screen; on
			// later runs a random editor tip is shown.
			if (extras.getBoolean("showTip")) {
				if (AdGate.isFirstRun(getSharedPreferences("1010timeSettings", MODE_PRIVATE), "WatchMaker")) {
					Intent i = new Intent(getApplicationContext(), CustomMessage.class);
					i.putExtra("msg", getString(R.string.watchmaker_first_tip));
					startActivity(i);
				} else
					Tip.showRandomTip(R.array.tips_editor, getApplicationContext(), prefs);
			}
		}

		initViews();
	}

	/**
	 * Binds everything that depends on the current content view, and is rerun after
	 * onConfigurationChanged swaps the layout. Because onDestroy unregisters the preference
	 * listener before that rerun, the registration below does not pile up.
	 */
	private void initViews() {
		try {
			// Any decode failure, such as a non-numeric setting, falls back to level 1.
			level = Integer.decode(prefs.getString("level", getResources().getString(R.string.level_default)));
		} catch (Exception e) {
			level = 1;
		}
		// Full screen unless the setting is switched off; it defaults to true.
		if (prefs.getBoolean("full_screen", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The bottom ad bar stays visible unless the app is the gold version, or more than a day
		// is left and ads are disabled in settings; a missing disableAds setting takes the
		// resource default.
		if (!AdGate.isGoldVersion(this)
				&& (!AdGate.hasMoreThanDayLeft(prefs) || !prefs.getBoolean("disableAds",
						getResources().getBoolean(R.bool.disableAds_default)))) {
			findViewById(R.id.rlBottomAd).setVisibility(View.VISIBLE);
			AdView adView = (AdView) findViewById(R.id.bottomAd);
			adView.a(new c_2().a());
			SharedPreferences settings = getSharedPreferences("1010timeSettings", MODE_PRIVATE);
			adView.a(new AdStatusListener(getApplicationContext(), settings, adView));
		} else
			findViewById(R.id.rlBottomAd).setVisibility(View.GONE);
		// From API 11 the action bar gets an up button, which onOptionsItemSelected handles as
		// android.R.id.home.
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= 11) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle("Editor");
			}
		}
		// Each button's handler is its own class and is given this activity.
		findViewById(R.id.ibHelpWatchmaker).setOnClickListener(new HelpButtonListener(this));
		findViewById(R.id.ibView).setOnClickListener(new CycleTagClickListener(this));
		findViewById(R.id.ibAddLayer).setOnClickListener(new OpenElementEditorClickListener(this));
		findViewById(R.id.bModeXY).setOnClickListener(new ToggleLabelClickListener(this));
		// The scale detector exists only from API 8; onTouchEvent tests the same API level before
		// using it, so the two tests must stay in step.
		if (sdkVersion >= 8)
			scaleDetector = new ScaleGestureDetector(getBaseContext(), new PinchScaleListener());
		clockView = (ClockView) findViewById(R.id.MainView);
		// The half sizes are read at the moment initViews runs and become the current, drag and
		// default offsets together, so a double tap later returns to this same point.
		int halfWidth = clockView.getWidth() / 2;
		offsetX = halfWidth;
		dragOffsetX = halfWidth;
		defaultOffsetX = halfWidth;
		int halfHeight = clockView.getHeight() / 2;
		offsetY = halfHeight;
		dragOffsetY = halfHeight;
		defaultOffsetY = halfHeight;
		clockView.setEditorMode(true);
		clockView.setInteractive(true);
		descriptionView = (TextView) findViewById(R.id.tvParameterDescription);
		descriptionView.setText("");
		gestureDetector = new GestureDetector(this, new TapGestureListener());
		// Registered after level has been read; onSharedPreferenceChanged recomputes level and
		// rebuilds the panels.
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Layer buttons first, then the intro panel; onStart later swaps the intro for the element
		// panel when a layer is selected.
		populateLayerList((LinearLayout) findViewById(R.id.llLayers));
		showIntroPanel();
	}

	// Builds one button per layer, top layer first
	private void populateLayerList(LinearLayout layerList) {
		// Set when a null slot is met, and it drives the add-layer button. For slots {hand, null,
		// dial} the loop meets index 2 (dial button), 1 (free) and 0 (hand button), leaving the
		// button enabled.
		boolean hasFreeSlot = false;
		if (clockParams != null && layerList != null) {
			// Cleared first so that a rebuild after an edit does not duplicate buttons; a null
			// face or list leaves the list untouched.
			layerList.removeAllViews();
			for (int i = clockParams.getElements().length - 1; i >= 0; i--) {
				ElementParameters elemParams = clockParams.getElement(i);
				if (elemParams != null) {
					ImageView layerButton = new ImageButton(layerList.getContext());
					layerButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					// ImageView alpha runs from 0 to 255, so 127 draws the icon about half
					// transparent.
					layerButton.setAlpha(127);
					layerButton.setAdjustViewBounds(true);
					try {
						// Hands and extras pick their icon by function value, dials and boxes by
						// icon index. An index past the end of an icon table throws, and the catch
						// gives the button a black background in place of an icon.
						if (elemParams instanceof HandParameters)
							layerButton.setImageResource(IconResources.handIcons[((HandParameters) elemParams)
									.getFunction()]);
						else if (elemParams instanceof ExtraParameters)
							layerButton.setImageResource(IconResources.extraIcons[((ExtraParameters) elemParams)
									.getFunction()]);
						else if (elemParams instanceof DialParameters)
							layerButton.setImageResource(IconResources.markIcons[elemParams.getIconIndex()]);
						else if (elemParams instanceof BoxParameters)
							layerButton.setImageResource(IconResources.faceIcons[elemParams.getIconIndex()]);
					} catch (Exception e) {
						layerButton.setBackgroundColor(Color.BLACK);
					}
					// The selected layer's button is tinted red by multiplying its background with
					// red.
					if (elemParams.getId() == selectedLayer)
						layerButton.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
					// The tag carries the element, so LayerSelectClickListener can tell which slot
					// was tapped.
					layerButton.setTag(elemParams);
					layerButton.setOnClickListener(new LayerSelectClickListener(this));
					layerList.addView(layerButton);
				} else
					hasFreeSlot = true;
				// Set inside the loop, so after the last pass it reflects whether any slot was
				// null.
				findViewById(R.id.ibAddLayer).setEnabled(hasFreeSlot);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Tears down as onDestroy does (preference listener, media player, clock), rebuilds with
		// the main layout, then reruns onStart to apply background, face and panel; clockParams
		// and selectedLayer stay in their fields throughout.
		onDestroy();
		setContentView(R.layout.watchmaker);
		initViews();

		onStart();
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in initViews, so the reload path in onConfigurationChanged
		// ends with one registration.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		if (mediaPlayer != null)
			mediaPlayer.release();
		if (clockView != null)
			clockView.stopClock();
		// From here clockView is null until initViews finds it again.
		clockView = null;
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The keys must match the ones onSaveInstanceState writes.
		selectedLayer = savedInstanceState.getInt("layer");
		modeXY = savedInstanceState.getBoolean("modeXY");
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("layer", selectedLayer);
		outState.putBoolean("modeXY", modeXY);
	}

	/** Touch Processing */
	public boolean onTouchEvent(MotionEvent event) {
		// Let the ScaleGestureDetector inspect all events.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			scaleDetector.onTouchEvent(event);

		// Touch on the activity pans the preview: the pinch detector sees the event first, the
		// switch below tracks one active pointer, and the gesture detector's answer becomes the
		// return value.
		final int action = event.getAction();
		super.onTouchEvent(event);

		// The mask strips the pointer index from multi-touch actions, so ACTION_POINTER_UP can
		// match.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = event.getX();
			final float y = event.getY();
			// Save the ID of this pointer (for dragging)
			activePointerId = event.getPointerId(0);
			// Records the finger's gap from the current offset. With offsetX 240 and a touch at x
			// 300, dragOffsetX is 60; a later move to x 350 gives offsetX 290.
			dragOffsetX = (int) (x - offsetX);
			dragOffsetY = (int) (y - offsetY);
			break;
		}

		case MotionEvent.ACTION_MOVE: {

			// Find the index of the active pointer and fetch its position
			final int pointerIndex = event.findPointerIndex(activePointerId);
			if (pointerIndex >= 0) {

				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);

				// Only move if the ScaleGestureDetector isn't processing a
				// gesture.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && !scaleDetector.isInProgress()) {
					offsetX = (int) (x - dragOffsetX);
					offsetY = (int) (y - dragOffsetY);
					clockView.updateOffset(offsetX, offsetY, scale, scale);
				}
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			// Index of the pointer that went up, taken from the action's index bits.
			final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = event.getPointerId(pointerIndex);

			if (pointerId == activePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				// With two fingers the other one becomes active (index 1 if index 0 lifted,
				// otherwise 0), and the drag gap is measured from it so the face stays where it
				// is.
				dragOffsetX = (int) (event.getX(newPointerIndex) - offsetX);
				dragOffsetY = (int) (event.getY(newPointerIndex) - offsetY);
				activePointerId = event.getPointerId(newPointerIndex);
			}
			break;
		}
		}
		// Single tap, double tap and long press are decided here, and the detector's answer is
		// returned.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * This class uses the ScaleGestureDetector to manipulate the position and
	 * size of the object.
	 */
	private class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Worked example: at scale 2 with a pinch factor of 1.5, no selected layer gives 3.0,
			// while with a layer the step is 1 + 0.3 × 0.5 = 1.15, giving 2.3. Scale 4 × 1.5 = 6
			// is clamped to 5.
			float mScaleFactor = .3f;
			// Scale is always clamped to 0.1..5. With a layer selected, each pinch step changes the
			// scale by 0.3 of the gesture's own change, for finer control.
			if (selectedLayer < 0)
				scale = Math.max(0.1f, Math.min((scale * detector.getScaleFactor()), 5.0f));
			else
				scale = Math.max(0.1f, Math.min((scale * (1 + mScaleFactor * (detector.getScaleFactor() - 1))), 5.0f));

			// The same scale goes to both axes, with the current pan offset.
			clockView.updateOffset(offsetX, offsetY, scale, scale);

			return true;
		}
	}

	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
			// Without a selected layer a long press does nothing; with one, clockView is passed to
			// onLongClick, which branches on the view's id.
			if (selectedLayer >= 0)
				onLongClick(clockView);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionevent) {
			// A confirmed single tap flips each of the two button bars between GONE and shown,
			// each on its own; a bar in any other state counts as shown and becomes GONE.
			LinearLayout linearlayout = (LinearLayout) findViewById(R.id.llButtons);
			if (linearlayout.getVisibility() == View.GONE)
				linearlayout.setVisibility(View.VISIBLE);
			else
				linearlayout.setVisibility(View.GONE);
			LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.llButtons2);
			if (linearlayout1.getVisibility() == View.GONE)
				linearlayout1.setVisibility(View.VISIBLE);
			else
				linearlayout1.setVisibility(View.GONE);
			return super.onSingleTapConfirmed(motionevent);
		}

		@Override
		public boolean onDoubleTap(MotionEvent motionevent) {
			// at the default zoom and position the tap is passed on, otherwise zoom and position are reset
			if (scale == 1.0F && offsetX == defaultOffsetX && offsetY == defaultOffsetY)
				return false;
			// Restores the zoom and pan captured in initViews and pushes them to the view.
			scale = 1.0F;
			offsetX = defaultOffsetX;
			offsetY = defaultOffsetY;
			clockView.updateOffset(offsetX, offsetY, scale, scale);
			return true;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys act as fine steps on the focused input. Any event other than ACTION_UP acts,
		// so holding the key repeats the step, and the up event is consumed as well, so volume
		// keys do not reach the default volume handling here; other keys use the normal dispatch.
		boolean eventConsumed = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP: {
			if (event.getAction() != KeyEvent.ACTION_UP) {
				if (focusedInput != null) {
					// The kind of input is told by a substring of its runtime class name.
					String fieldType = focusedInput.getClass().getName();
					if (fieldType.contains("SeekBar")) {
						((SeekBar) focusedInput).setProgress(((SeekBar) focusedInput).getProgress() + 1);
						onProgressChanged((SeekBar) focusedInput, ((SeekBar) focusedInput).getProgress(), true);
					} else if (fieldType.contains("Spinner")) {
						((Spinner) focusedInput).setSelection(((Spinner) focusedInput).getSelectedItemPosition() - 1,
								true);
					}

					// A divisions text field is raised by one and written through
					// setHandDivisions, which also resizes the sounds list; text that does not
					// decode is logged and left as it was.
					switch (focusedInput.getId()) {
					case R.id.tvDIVISIONS:
						try {
							int handDiv = Integer.decode(((TextView) focusedInput).getText().toString()) + 1;
							setHandDivisions(handDiv);
							((TextView) focusedInput).setText(Integer.toString(handDiv));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
			eventConsumed = true;
			break;
		}

		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			if (event.getAction() != KeyEvent.ACTION_UP) {
				if (focusedInput != null) {
					String fieldType = focusedInput.getClass().getName();
					if (fieldType.contains("SeekBar")) {
						((SeekBar) focusedInput).setProgress(((SeekBar) focusedInput).getProgress() - 1);
						onProgressChanged((SeekBar) focusedInput, ((SeekBar) focusedInput).getProgress(), true);
					} else if (fieldType.contains("Spinner")) {
						// Volume down stops at the spinner's last entry; volume up moves the
						// spinner to the previous entry.
						if (((Spinner) focusedInput).getSelectedItemPosition() < ((Spinner) focusedInput).getCount() - 1)
							((Spinner) focusedInput).setSelection(
									((Spinner) focusedInput).getSelectedItemPosition() + 1, true);
					}

					switch (focusedInput.getId()) {
					case R.id.tvDIVISIONS:
						try {
							int handDiv = Integer.decode(((TextView) focusedInput).getText().toString());
							// Divisions never drop below 1 through the volume key.
							if (handDiv > 1) {
								handDiv--;
								setHandDivisions(handDiv);
								((TextView) focusedInput).setText(Integer.toString(handDiv));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}

				}
			}
			eventConsumed = true;
			break;
		}

		default:
			eventConsumed = super.dispatchKeyEvent(event);
		}
		return eventConsumed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		// Only the first back event counts, so holding the key does not stack dialogs. A positions
		// or numbers sub-panel returns to the dial panel, a sound sub-panel to the hand panel, and
		// the main panel asks for confirmation before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (positionsPanel != null && positionsPanel.getVisibility() != View.GONE) {
				showDialPanel();
			} else if (numbersPanel != null && numbersPanel.getVisibility() != View.GONE) {
				showDialPanel();
			} else if (soundPanel != null && soundPanel.getVisibility() != View.GONE) {
				showHandPanel();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.back_msg).setCancelable(false)
						.setPositiveButton(R.string.yes, new FinishActivityDialogListener(this))
						.setNegativeButton(R.string.no, new DialogCancelListener(this));
				builder.create().show();
			}
		} else
			retval = super.onKeyDown(keyCode, event);
		return retval;
	}

	/**
	 * Read back by getLastNonConfigurationInstance in onCreate.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Pass on the clockParams if a reload is triggered.
		return clockParams;
	}

	protected void onStop() {
		super.onStop();
		// A dialog still showing from saveClock is dismissed and the field cleared; drawing stays
		// paused until onStart turns it back on.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		clockView.setDrawEnabled(false);
	}

	@Override
	protected void onStart() {
		super.onStart();

		wallpaperManager = WallpaperManager.getInstance(this);
		// Resources held for the previous background are released before a new one is set.
		clockView.releaseResources();
		// Background chosen by the bkground_type setting. Type 2 loads the chosen image and stops
		// there on success; if it runs out of memory (with a toast) or throws, control falls into
		// type 4, the cached wallpaper, and if that is missing or fails, into type 5. Types 5 and
		// 6 are gradients built from bkColor, 1 is a plain bkColor and 3 a fixed drawable; any
		// other value leaves the background as it was.
		switch (Integer.decode(prefs.getString("bkground_type", getResources().getString(R.string.background_type_default)))) {
		case 2:
			try {
				Uri imageUriString = Uri.parse(prefs.getString("localImagefile", ""));
				clockView.setImageURI(imageUriString);
				break;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.Image_too_big, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// the image could not be loaded, fall back to the wallpaper
			}
		case 4:
			if (wallpaperManager.peekFastDrawable() != null) {
				try {
					clockView.setImageDrawable(wallpaperManager.peekFastDrawable());
					break;
				} catch (Exception e) {
				}
			}
		case 5:
			// Three stops from top to bottom: black, the chosen colour, black, so the colour is
			// strongest in the middle.
			int[] colorsBW = { Color.BLACK, prefs.getInt("bkColor", Color.BLUE), Color.BLACK };
			GradientDrawable mygd_bw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsBW);
			clockView.setBackgroundDrawable(mygd_bw);
			break;
		case 6:
			// Four stops with white at both ends and the colour twice between them, giving a wider
			// band of colour than type 5.
			int[] colorsWBW = { Color.WHITE, prefs.getInt("bkColor", Color.BLUE),
					prefs.getInt("bkColor", Color.BLUE), Color.WHITE };
			GradientDrawable mygdWBW = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsWBW);
			clockView.setBackgroundDrawable(mygdWBW);
			break;
		case 1:
			clockView.setBackgroundColor(prefs.getInt("bkColor", Color.BLUE));
			break;
		case 3:
			clockView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.green_to_black_gradient));
			break;
		}

		// The face is handed over after the background, drawing restarts, and showElementPanel
		// comes last so the panel matches selectedLayer.
		clockView.setFaceWithRecreate(clockParams, true);
		// Restart drawing.
		clockView.setDrawEnabled(true);

		showElementPanel();
	}

	private int getElementKind(int selectedLayer) {
		// Kind codes: 0 for no selection, an empty slot or an unknown class, 1 hand, 2 dial, 3
		// box, 4 extra. showElementPanel and loadParameterValues both switch on these.
		if (selectedLayer < 0)
			return 0;
		ElementParameters elemParams = clockParams.getElement(selectedLayer);
		if (elemParams != null) {
			return elemParams instanceof HandParameters ? 1 : elemParams instanceof DialParameters ? 2
					: elemParams instanceof ExtraParameters ? 4 : elemParams instanceof BoxParameters ? 3 : 0;
		}
		return 0;
	}

	final void showElementPanel() {
		// Hands and dials have their own methods; boxes and extras are built inline with the same
		// steps. When the panel root is absent, svParameters is shown and cleared, the sub-panels
		// are hidden, the layout is inflated into it, spinner adapters are set and listeners
		// attached; otherwise the existing root is shown. Row visibility and values follow in both
		// cases.
		switch (getElementKind(selectedLayer)) {
		case 1:
			showHandPanel();
			break;
		case 2:
			showDialPanel();
			break;
		case 3: {
			ViewGroup svRoot = (ViewGroup) findViewById(R.id.boxesView);
			ViewGroup boxesView = (ViewGroup) findViewById(R.id.svParameters);
			if (svRoot == null) {
				boxesView.setVisibility(View.VISIBLE);
				// Clearing first makes the inflated layout the container's only child, so
				// getChildAt(0) below is its root.
				boxesView.removeAllViews();
				if (positionsPanel != null)
					positionsPanel.setVisibility(View.GONE);
				if (numbersPanel != null)
					numbersPanel.setVisibility(View.GONE);
				if (soundPanel != null)
					soundPanel.setVisibility(View.GONE);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// inflate with a parent attaches the layout and returns the parent, hence the
				// getChildAt(0).
				svRoot = (ViewGroup) ((ViewGroup)inflater.inflate(R.layout.boxes, boxesView)).getChildAt(0);

				Spinner spinner = (Spinner) findViewById(R.id.sBOX_STYLE);
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.boxes_styles,
						android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);

				spinner = (Spinner) findViewById(R.id.sBOX_EFFECT);
				adapter = ArrayAdapter.createFromResource(this, R.array.boxes_effects,
						android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				attachListeners(svRoot);
			} else
				svRoot.setVisibility(View.VISIBLE);

			ViewGroup rotWatch = (LinearLayout) findViewById(R.id.boxesView);
			// Each direct child row gets its seek-bar range from sensitivity and is shown or
			// hidden by minimum level. At level 2, for example, the level 4 angle and position
			// rows are hidden and the level 1 and 2 rows shown.
			for (int i = 0; i < rotWatch.getChildCount(); i++) {
				if (rotWatch.getChildAt(i).getClass().getName().contains("LinearLayout"))
					setSeekBarRange((LinearLayout) rotWatch.getChildAt(i));
				switch (rotWatch.getChildAt(i).getId()) {
				case R.id.llBOX_AI:
				case R.id.llBOX_AF:
				case R.id.llBOX_R:
				case R.id.llBOX_Y:
				case R.id.llBOX_X:
				case R.id.llBOX_THETA:
					setRowVisibility(4, rotWatch.getChildAt(i));
					break;
				case R.id.llBOX_FFACTOR:
				case R.id.llBOX_SPOINTS:
				case R.id.llBOX_PSIDES:
					setRowVisibility(4, rotWatch.getChildAt(i));
					break;
				case R.id.llBOX_BACKCOLOR:
				case R.id.llBOX_RINGCOLOR:
				case R.id.cbBOX_EMBOSS_RING:
				case R.id.cbBOX_EMBOSS_CENTER:
					setRowVisibility(1, rotWatch.getChildAt(i));
					break;
				case R.id.llBOX_RLW:
				case R.id.llBOX_RR:
				case R.id.llBOX_PATH:
					setRowVisibility(2, rotWatch.getChildAt(i));
					break;
				}
			}

			loadParameterValues();
			break;
		}
		case 4: {
			ViewGroup svRoot = (ViewGroup) findViewById(R.id.dwView);
			ViewGroup extrasView = (ViewGroup) findViewById(R.id.svParameters);
			if (svRoot == null) {
				extrasView.setVisibility(View.VISIBLE);
				extrasView.removeAllViews();
				if (positionsPanel != null)
					positionsPanel.setVisibility(View.GONE);
				if (numbersPanel != null)
					numbersPanel.setVisibility(View.GONE);
				if (soundPanel != null)
					soundPanel.setVisibility(View.GONE);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				svRoot = (ViewGroup) ((ViewGroup)inflater.inflate(R.layout.extras, extrasView)).getChildAt(0);
				Spinner spinner = (Spinner) findViewById(R.id.sEXTRA_FUNCTIONS);
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.extra_functions,
						android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				((TextView) findViewById(R.id.tvEXTRA_FUNCTION_EXPR)).setInputType(InputType.TYPE_CLASS_TEXT);

				spinner = (Spinner) findViewById(R.id.sEXTRA_FONT);
				adapter = ArrayAdapter.createFromResource(this, R.array.extra_font,
						android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);

				spinner = (Spinner) findViewById(R.id.sEXTRA_ALIGNMENT);
				adapter = ArrayAdapter.createFromResource(this, R.array.extra_alignment,
						android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				((EditText) findViewById(R.id.etEXTRA_TEXT)).setInputType(InputType.TYPE_CLASS_TEXT);
				attachListeners(svRoot);
			} else
				svRoot.setVisibility(View.VISIBLE);

			ViewGroup rotWatch = (LinearLayout) findViewById(R.id.dwView);
			for (int i = 0; i < rotWatch.getChildCount(); i++) {
				if (rotWatch.getChildAt(i).getClass().getName().contains("LinearLayout"))
					setSeekBarRange((LinearLayout) rotWatch.getChildAt(i));
				switch (rotWatch.getChildAt(i).getId()) {
				case R.id.llEXTRA_X:
				case R.id.llEXTRA_Y:
				case R.id.llEXTRA_R:
				case R.id.llEXTRA_THETA:
				case R.id.llEXTRA_FUNCTION:
				case R.id.rlEXTRA_TEXT:
				case R.id.rlEXTRA_EXPR:
					setRowVisibility(4, rotWatch.getChildAt(i));
					break;
				case R.id.llEXTRA_SIZE:
				case R.id.llEXTRA_COLOR:
				case R.id.llEXTRA_ROTATION:
				case R.id.cbEXTRA_EMBOSS:
				case R.id.cbEXTRA_SHADOW:
					setRowVisibility(1, rotWatch.getChildAt(i));
					break;
				}
			}

			loadParameterValues();
			break;
		}
		case 0:
		default:
			showIntroPanel();
			break;
		}
		// The view-mode button's tag is reapplied, so the hidden flags follow the new selection.
		applyModeButton(findViewById(R.id.ibView));
	}

	/**
	 * A row shows when level reaches rowLevel. Only a GONE row is made visible, so an INVISIBLE
	 * one stays invisible; rows above the level go GONE.
	 */
	private void setRowVisibility(int rowLevel, View view) {
		if (level >= rowLevel) {
			if (view.getVisibility() == View.GONE)
				view.setVisibility(View.VISIBLE);
		} else
			view.setVisibility(View.GONE);
	}

	/**
	 * Each SeekBar directly inside the row gets its max from the sensitivity setting, or the
	 * resource default when the setting does not decode. Values are progress over max, so a higher
	 * max gives finer steps: with max 200 a radius moves in steps of 0.01.
	 */
	private void setSeekBarRange(ViewGroup rotWatch) {
		int sensitivity;
		try {
			sensitivity = Integer.decode(prefs.getString("sensitivity",
					getResources().getString(R.string.sensitivity_default)));
		} catch (Exception e) {
			sensitivity = Integer.decode(getResources().getString(R.string.sensitivity_default));
		}
		for (int j = 0; j < rotWatch.getChildCount(); j++)
			if (rotWatch.getChildAt(j).getClass().getName().contains("SeekBar")) {
				((SeekBar) rotWatch.getChildAt(j)).setMax(sensitivity);
			}
	}

	/**
	 * Hand rows by minimum level: the two radii at 3; angles, position, sound, function, divisions
	 * and expression at 4; path, outline and widths at 2; style, colour and the filled, emboss and
	 * shadow boxes at 1.
	 */
	private void updateHandRows(ViewGroup rotWatch) {
		for (int i = 0; i < rotWatch.getChildCount(); i++) {
			if (rotWatch.getChildAt(i).getClass().getName().contains("LinearLayout"))
				setSeekBarRange((LinearLayout) rotWatch.getChildAt(i));
			switch (rotWatch.getChildAt(i).getId()) {
			case R.id.llHAND_R0:
			case R.id.llHAND_R1:
				setRowVisibility(3, rotWatch.getChildAt(i));
				break;
			case R.id.llHAND_AI:
			case R.id.llHAND_AF:
			case R.id.llHAND_R:
			case R.id.llHAND_Y:
			case R.id.llHAND_X:
			case R.id.llHAND_THETA:
			case R.id.llHAND_SOUND:
			case R.id.llHAND_FUNCTION:
			case R.id.llHAND_DIVISIONS:
			case R.id.rlHAND_FUNCTION_EXPR:
				setRowVisibility(4, rotWatch.getChildAt(i));
				break;
			case R.id.llHAND_PATH:
			case R.id.llHAND_OUTLINE:
			case R.id.cbHAND_OPEN:
			case R.id.llHAND_LW:
			case R.id.llHAND_OW:
				setRowVisibility(2, rotWatch.getChildAt(i));
				break;
			case R.id.llHAND_STYLE:
			case R.id.llHAND_COLOR:
			case R.id.cbHAND_FILLED:
			case R.id.cbHAND_EMBOSS:
			case R.id.cbHAND_SHADOW:
				setRowVisibility(1, rotWatch.getChildAt(i));
				break;
			}
		}
	}

	/**
	 * Walks the panel recursively and picks a branch by substring of the runtime class name, the
	 * first match winning. Labels, rows and buttons get click listeners, and labels and buttons
	 * long-click too. Seek bars start disabled until selectRow enables the one in the chosen row;
	 * spinners, seek bars and edit texts get touch listeners, so touching them selects their row
	 * through onTouch.
	 */
	private void attachListeners(ViewGroup handsView) {
		for (int i = 0; i < handsView.getChildCount(); i++) {
			View child = handsView.getChildAt(i);
			if (child.getClass().getName().contains("TextView")) {
				child.setOnClickListener(this);
				child.setOnLongClickListener(this);
			} else if (child.getClass().getName().contains("LinearLayout")) {
				child.setOnClickListener(this);
				attachListeners((ViewGroup) child);
			} else if (child.getClass().getName().contains("RelativeLayout")) {
				child.setOnClickListener(this);
				attachListeners((ViewGroup) child);
			} else if (child.getClass().getName().contains("Spinner")) {
				((Spinner) child).setOnItemSelectedListener(this);
				child.setOnTouchListener(this);
				child.setEnabled(true);
			} else if (child.getClass().getName().contains("SeekBar")) {
				((SeekBar) child).setOnSeekBarChangeListener(this);
				child.setOnTouchListener(this);
				child.setEnabled(false);
			} else if (child.getClass().getName().contains("CheckBox")) {
				((CheckBox) child).setOnCheckedChangeListener(this);
			} else if (child.getClass().getName().contains("Button")) {
				child.setOnClickListener(this);
				child.setOnLongClickListener(this);
				child.setEnabled(true);
			} else if (child.getClass().getName().contains("EditText")) {
				child.setOnTouchListener(this);
				child.setOnKeyListener(this);
				child.setEnabled(true);
			}

		}
	}

	/**
	 * Same build-or-show steps as the box and extra panels, with hand style and function spinners.
	 */
	private void showHandPanel() {
		ViewGroup svRoot = (ViewGroup) findViewById(R.id.handsView);
		ViewGroup handsView = (ViewGroup) findViewById(R.id.svParameters);
		if (svRoot == null) {
			handsView.setVisibility(View.VISIBLE);
			handsView.removeAllViews();
			if (positionsPanel != null)
				positionsPanel.setVisibility(View.GONE);
			if (numbersPanel != null)
				numbersPanel.setVisibility(View.GONE);
			if (soundPanel != null)
				soundPanel.setVisibility(View.GONE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			svRoot = (ViewGroup) ((ViewGroup)inflater.inflate(R.layout.hands, handsView)).getChildAt(0);

			Spinner spinner = (Spinner) findViewById(R.id.sHAND_STYLE);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.hand_styles,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			spinner = (Spinner) findViewById(R.id.sHAND_FUNCTIONS);
			adapter = ArrayAdapter.createFromResource(this, R.array.hand_functions,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			attachListeners(svRoot);
		} else
			svRoot.setVisibility(View.VISIBLE);

		// The level thresholds are applied each time the panel is shown, so a level change takes
		// effect on the next show.
		updateHandRows((LinearLayout) findViewById(R.id.handsView));

		loadParameterValues();
	}

	/**
	 * Same build-or-show steps for dials, with dial style and number font spinners.
	 */
	private void showDialPanel() {
		ViewGroup svRoot = (ViewGroup) findViewById(R.id.dialsView);
		ViewGroup dialsView = (ViewGroup) findViewById(R.id.svParameters);
		if (svRoot == null) {
			dialsView.setVisibility(View.VISIBLE);
			dialsView.removeAllViews();
			if (positionsPanel != null)
				positionsPanel.setVisibility(View.GONE);
			if (numbersPanel != null)
				numbersPanel.setVisibility(View.GONE);
			if (soundPanel != null)
				soundPanel.setVisibility(View.GONE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			svRoot = (ViewGroup) ((ViewGroup)inflater.inflate(R.layout.dials, dialsView)).getChildAt(0);
			Spinner spinner = (Spinner) findViewById(R.id.sDIAL_STYLE);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.dial_styles,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			spinner = (Spinner) findViewById(R.id.sNUMBERS_FONT);
			adapter = ArrayAdapter.createFromResource(this, R.array.numbers_font,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			attachListeners(svRoot);
		} else
			svRoot.setVisibility(View.VISIBLE);

		ViewGroup rotWatch = (ViewGroup) findViewById(R.id.dialsView);
		for (int i = 0; i < rotWatch.getChildCount(); i++) {
			if (rotWatch.getChildAt(i).getClass().getName().contains("LinearLayout"))
				setSeekBarRange((LinearLayout) rotWatch.getChildAt(i));
			switch (rotWatch.getChildAt(i).getId()) {
			case R.id.llDIAL_AI:
			case R.id.llDIAL_AF:
			case R.id.llDIAL_R:
			case R.id.llDIAL_THETA:
			case R.id.llDIAL_Y:
			case R.id.llDIAL_X:
				setRowVisibility(4, rotWatch.getChildAt(i));
				break;
			case R.id.llDIAL_STYLE:
			case R.id.llDIAL_LW:
			case R.id.llNUMBERS_RADIUS:
			case R.id.llNUMBERS_SIZE:
				setRowVisibility(2, rotWatch.getChildAt(i));
				break;
			case R.id.llDIALS:
			case R.id.llNUMBERS:
			case R.id.llDIAL_R0:
			case R.id.llDIAL_R1:
				setRowVisibility(3, rotWatch.getChildAt(i));
				break;
			case R.id.llDIAL_COLOR:
			case R.id.llNUMBERS_COLOR:
			case R.id.cbNUMBERS_ROTATED:
			case R.id.cbDIAL_FILLED:
			case R.id.cbDIAL_EMBOSS_POS:
			case R.id.cbDIAL_EMBOSS_NUMBER:
			case R.id.cbDIAL_SHADOW_NUMBER:
				setRowVisibility(1, rotWatch.getChildAt(i));
				break;
			}
		}

		loadParameterValues();
	}

	/**
	 * Replaces the dial panel with the numbers editor: svParameters is hidden and cleared, and the
	 * stub is inflated once and reshown afterwards.
	 */
	private void showNumbersEditor() {
		ViewGroup dialsView = (ViewGroup) findViewById(R.id.svParameters);
		dialsView.setVisibility(View.GONE);
		dialsView.removeAllViews();
		if (numbersPanel != null) {
			numbersPanel.setVisibility(View.VISIBLE);
		} else {
			ViewStub stub = (ViewStub) findViewById(R.id.vsNumbers);
			numbersPanel = stub.inflate();
		}
		EditText editNumbers = (EditText) findViewById(R.id.etEditNumbers);
		if (editNumbers != null) {
			if (clockParams.getDial(selectedLayer).getNumbers() != null) {
				// Numbers are written one per line, each followed by a newline. Numbers {"12","3"}
				// give "12\n3\n", which onEditorAction splits back into {"12","3"} because
				// String.split drops trailing empty strings. With no numbers the field keeps
				// whatever text it had.
				editNumbers.setText("");
				for (String s : clockParams.getDial(selectedLayer).getNumbers())
					editNumbers.setText(editNumbers.getText().toString() + s + "\n");
			}
			// Key events in the field reach onKey, which forwards them to onEditorAction to store
			// the lines.
			editNumbers.setOnKeyListener(this);
		}
	}

	private void showIntroPanel() {
		// Shown when nothing is selected; the intro is inflated into svParameters only when its
		// text view is absent.
		TextView introRoot = (TextView) findViewById(R.id.tvOverture);
		ViewGroup introParameters = (ViewGroup) findViewById(R.id.svParameters);
		if (introRoot == null) {
			introParameters.setVisibility(View.VISIBLE);
			introParameters.removeAllViews();
			if (positionsPanel != null)
				positionsPanel.setVisibility(View.GONE);
			if (numbersPanel != null)
				numbersPanel.setVisibility(View.GONE);
			if (soundPanel != null)
				soundPanel.setVisibility(View.GONE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.watchmaker_intro, introParameters);
		} else
			introRoot.setVisibility(View.VISIBLE);
		// The intro text opens the editor help link through ACTION_VIEW; the listener is set again
		// on each call.
		findViewById(R.id.tvOverture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
						.getString(R.string.editorHelp_link))));
			}
		});
	}

	/**
	 * Copies the selected element's values into the widgets of the panel that is already shown;
	 * the widgets must exist, so the show methods call this last.
	 */
	private void loadParameterValues() {
		switch (getElementKind(selectedLayer)) {
		case 1:// hands
			if (findViewById(R.id.handsView) != null) {
				// Set Style
				int[] handStyles = getResources().getIntArray(R.array.hand_styles_values);
				// Linear search of the values array for the stored style; with no match the loop
				// stops at the last index, so values {0,3,7} with style 5 select entry 2.
				int styleChoice;
				for (styleChoice = 0; styleChoice < handStyles.length - 1; styleChoice++)
					if (handStyles[styleChoice] == clockParams.getHand(selectedLayer).getStyle())
						break;
				((Spinner) findViewById(R.id.sHAND_STYLE)).setSelection(styleChoice);

				int[] handFunctions = getResources().getIntArray(R.array.hand_functions_values);
				int functionChoice;
				for (functionChoice = 0; functionChoice < handFunctions.length - 1; functionChoice++)
					if (handFunctions[functionChoice] == clockParams.getHand(selectedLayer).getFunction())
						break;
				((Spinner) findViewById(R.id.sHAND_FUNCTIONS)).setSelection(functionChoice);
				((TextView) findViewById(R.id.tvFUNCTION_EXPR)).setText(clockParams.getHand(selectedLayer).getExpression());
				((TextView) findViewById(R.id.tvDIVISIONS)).setText(Integer.toString(clockParams.getHand(selectedLayer).getDivisions()));

				SeekBar sb_hand = (SeekBar) findViewById(R.id.sbHAND_R0);
				sb_hand.setThumbOffset(0);
				// Radii and widths convert through AdGate helpers scaled by the bar's max;
				// onProgressChanged uses the inverse helpers.
				sb_hand.setProgress(AdGate.radiusToProgress(clockParams.getHand(selectedLayer).getR0(), sb_hand.getMax()));

				sb_hand = (SeekBar) findViewById(R.id.sbHAND_R1);
				sb_hand.setThumbOffset(0);
				sb_hand.setProgress(AdGate.radiusToProgress(clockParams.getHand(selectedLayer).getR1(), sb_hand.getMax()));

				sb_hand = (SeekBar) findViewById(R.id.sbHAND_LW);
				sb_hand.setThumbOffset(0);
				sb_hand.setProgress(AdGate.widthToProgress(clockParams.getHand(selectedLayer).getLineWidth(), sb_hand.getMax()));

				sb_hand = (SeekBar) findViewById(R.id.sbHAND_OW);
				sb_hand.setThumbOffset(0);
				sb_hand.setProgress(AdGate.widthToProgress(clockParams.getHand(selectedLayer).getOutlineWidth(), sb_hand.getMax()));

				((CheckBox) findViewById(R.id.cbHAND_FILLED)).setChecked(clockParams.getHand(selectedLayer).isFilled());
				((CheckBox) findViewById(R.id.cbHAND_OPEN)).setChecked(clockParams.getHand(selectedLayer).isOpen());
				((CheckBox) findViewById(R.id.cbHAND_EMBOSS)).setChecked(clockParams.getHand(selectedLayer).isEmbossed());
				((CheckBox) findViewById(R.id.cbHAND_SHADOW)).setChecked(clockParams.getHand(selectedLayer).hasShadow());

				findViewById(R.id.ibHAND_COLOR).setBackgroundColor(clockParams.getHand(selectedLayer).getColor());
				((Button) findViewById(R.id.ibHAND_COLOR))
						.setText(colorToHex(clockParams.getHand(selectedLayer).getColor()));
				findViewById(R.id.ibHAND_OUTLINE).setBackgroundColor(clockParams.getHand(selectedLayer).getOutlineColor());
				((Button) findViewById(R.id.ibHAND_OUTLINE)).setText(colorToHex(clockParams.getHand(selectedLayer).getOutlineColor()));
				if (clockParams.getHand(selectedLayer).getPath() != null
						&& !"".equals(clockParams.getHand(selectedLayer).getPath()))
					((Button) findViewById(R.id.bHAND_PATH)).setText(R.string.hands_path_button);
				else
					((Button) findViewById(R.id.bHAND_PATH)).setText(R.string.hands_path_button_empty);

				sb_hand = (SeekBar) findViewById(R.id.sbHAND_AI);
				sb_hand.setThumbOffset(0);
				// Angles, radius and theta are stored so that value × (max / 2) is the progress,
				// the inverse of value = progress / (max / 2) in onProgressChanged. With max 200,
				// 0.25 gives progress 25, and the full bar covers 0 to 2.
				sb_hand.setProgress((int) (clockParams.getHand(selectedLayer).getStartAngle() * (sb_hand.getMax() / 2f)));

				sb_hand = (SeekBar) findViewById(R.id.sbHAND_AF);
				sb_hand.setThumbOffset(0);
				sb_hand.setProgress((int) (clockParams.getHand(selectedLayer).getEndAngle() * (sb_hand.getMax() / 2f)));

				// Polar mode loads radius and angle and shows those rows; XY mode loads X and Y
				// and swaps which rows are visible.
				if (!modeXY) {
					sb_hand = (SeekBar) findViewById(R.id.sbHAND_R);
					sb_hand.setProgress((int) (clockParams.getHand(selectedLayer).getRadius() * (sb_hand.getMax() / 2f)));

					sb_hand = (SeekBar) findViewById(R.id.sbHAND_THETA);
					sb_hand.setProgress((int) (clockParams.getHand(selectedLayer).getTheta() * (sb_hand.getMax() / 2f)));
					((LinearLayout) findViewById(R.id.llHAND_R)).setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.llHAND_THETA)).setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.llHAND_X)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.llHAND_Y)).setVisibility(View.GONE);

				} else {
					sb_hand = (SeekBar) findViewById(R.id.sbHAND_X);
					sb_hand.setProgress((int) AdGate.positionToProgress(clockParams.getHand(selectedLayer).getX(), sb_hand.getMax()));

					sb_hand = (SeekBar) findViewById(R.id.sbHAND_Y);
					sb_hand.setProgress((int) AdGate.positionToProgress(clockParams.getHand(selectedLayer).getY(), sb_hand.getMax()));

					((LinearLayout) findViewById(R.id.llHAND_R)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.llHAND_THETA)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.llHAND_X)).setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.llHAND_Y)).setVisibility(View.VISIBLE);
				}
				descriptionView.setText(clockParams.getHand(selectedLayer).getDescription());
			} else {
				// Without the hand panel, as while the sound sub-panel is open, the sound list is
				// rebuilt from the hand instead.
				ListView soundPosList = (ListView) findViewById(R.id.sView);
				if (soundPosList != null) {
					SoundListAdapter sla = new SoundListAdapter(this, clockParams.getHand(selectedLayer), this, this);
					soundPosList.setAdapter(sla);
				}
			}
			showCoordinates(clockParams.getHand(selectedLayer));
			break;
		case 2:// dial_positions
			// Button label: "Pos", the last position index and a colon, then each position not
			// marked "E". Positions {"0","E","2"} give "Pos2: 0, 2,".
			String posVals = "Pos" + Integer.toString(clockParams.getDial(selectedLayer).getPositions().length - 1) + ":";
			if (clockParams.getDial(selectedLayer).getPositions() != null)
				for (String n : clockParams.getDial(selectedLayer).getPositions())
					if (!"E".equals(n))
						posVals += " " + n + ",";
			// The numbers label joins the non-null entries the same way.
			String markVals = "";
			if (clockParams.getDial(selectedLayer).getNumbers() != null)
				for (String n : clockParams.getDial(selectedLayer).getNumbers())
					if (n != null)
						markVals += " " + n + ",";

			if (findViewById(R.id.dialsView) != null) {
				int[] dialStyles = getResources().getIntArray(R.array.dial_styles_values);
				int styleChoice;
				for (styleChoice = 0; styleChoice < dialStyles.length - 1; styleChoice++)
					if (dialStyles[styleChoice] == clockParams.getDial(selectedLayer).getStyle())
						break;
				((Spinner) findViewById(R.id.sDIAL_STYLE)).setSelection(styleChoice);
				((Button) findViewById(R.id.bDIALS)).setText(posVals);

				// Arms ignoreSpinner, so the selection callback caused by the setSelection below
				// is swallowed.
				ignoreSpinner = true;
				int[] numberFonts = getResources().getIntArray(R.array.numbers_font_value);
				int fontChoice;
				for (fontChoice = 0; fontChoice < numberFonts.length - 1; fontChoice++)
					if (numberFonts[fontChoice] == clockParams.getDial(selectedLayer).getFont())
						break;
				((Spinner) findViewById(R.id.sNUMBERS_FONT)).setSelection(fontChoice);

				SeekBar sb_dial = (SeekBar) findViewById(R.id.sbDIAL_R0);
				sb_dial.setThumbOffset(0);
				// The inner radius mapping depends on the dial style, so the style is passed to
				// the helper as well.
				sb_dial.setProgress(AdGate.dialRadiusToProgress(clockParams.getDial(selectedLayer).getR0(), sb_dial.getMax(),
						clockParams.getDial(selectedLayer).getStyle()));

				sb_dial = (SeekBar) findViewById(R.id.sbDIAL_R1);
				sb_dial.setThumbOffset(0);
				sb_dial.setProgress(AdGate.radiusToProgress(clockParams.getDial(selectedLayer).getR1(), sb_dial.getMax()));

				sb_dial = (SeekBar) findViewById(R.id.sbDIAL_LW);
				sb_dial.setThumbOffset(0);
				sb_dial.setProgress(AdGate.widthToProgress(clockParams.getDial(selectedLayer).getLineWidth(), sb_dial.getMax()));

				((CheckBox) findViewById(R.id.cbDIAL_FILLED)).setChecked(clockParams.getDial(selectedLayer).isFilled());
				((CheckBox) findViewById(R.id.cbDIAL_EMBOSS_POS)).setChecked(clockParams.getDial(selectedLayer).isEmbossed());
				((CheckBox) findViewById(R.id.cbDIAL_EMBOSS_NUMBER)).setChecked(clockParams.getDial(selectedLayer).isNumbersEmbossed());
				((CheckBox) findViewById(R.id.cbDIAL_SHADOW_NUMBER)).setChecked(clockParams.getDial(selectedLayer).isNumbersShadowed());

				((Button) findViewById(R.id.ibDIAL_COLOR))
				.setBackgroundColor(clockParams.getDial(selectedLayer).getColor());
				((Button) findViewById(R.id.ibDIAL_COLOR)).setText(colorToHex(clockParams.getDial(selectedLayer).getColor()));

				((Button) findViewById(R.id.bNUMBERS)).setText(markVals);

				((Button) findViewById(R.id.ibNUMBERS_COLOR))
				.setBackgroundColor(clockParams.getDial(selectedLayer).getNumbersColor());
				((Button) findViewById(R.id.ibNUMBERS_COLOR)).setText(colorToHex(clockParams.getDial(selectedLayer)
						.getNumbersColor()));

				((CheckBox) findViewById(R.id.cbNUMBERS_ROTATED)).setChecked(clockParams.getDial(selectedLayer).isNumbersRotated());

				sb_dial = (SeekBar) findViewById(R.id.sbNUMBERS_R);
				sb_dial.setThumbOffset(0);
				sb_dial.setProgress((int) (clockParams.getDial(selectedLayer).getNumbersRadius() * (sb_dial.getMax() / 2f)));

				sb_dial = (SeekBar) findViewById(R.id.sbNUMBERS_DIV);
				sb_dial.setThumbOffset(0);
				sb_dial.setProgress((int) (AdGate.sizeToProgress(clockParams.getDial(selectedLayer).getNumbersSize(), sb_dial.getMax())));

				if (!modeXY) {
					sb_dial = (SeekBar) findViewById(R.id.sbDIAL_R);
					sb_dial.setThumbOffset(0);
					sb_dial.setProgress((int) (clockParams.getDial(selectedLayer).getRadius() * (sb_dial.getMax() / 2f)));

					sb_dial = (SeekBar) findViewById(R.id.sbDIAL_THETA);
					sb_dial.setThumbOffset(0);
					sb_dial.setProgress((int) (clockParams.getDial(selectedLayer).getTheta() * (sb_dial.getMax() / 2f)));
					((LinearLayout) findViewById(R.id.llDIAL_R)).setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.llDIAL_THETA)).setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.llDIAL_X)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.llDIAL_Y)).setVisibility(View.GONE);
				} else {
					sb_dial = (SeekBar) findViewById(R.id.sbDIAL_X);
					sb_dial.setThumbOffset(0);
					sb_dial.setProgress((int) AdGate.positionToProgress(clockParams.getDial(selectedLayer).getX(), sb_dial.getMax()));

					sb_dial = (SeekBar) findViewById(R.id.sbDIAL_Y);
					sb_dial.setThumbOffset(0);
					sb_dial.setProgress((int) AdGate.positionToProgress(clockParams.getDial(selectedLayer).getY(), sb_dial.getMax()));

					((LinearLayout) findViewById(R.id.llDIAL_R)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.llDIAL_THETA)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.llDIAL_X)).setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.llDIAL_Y)).setVisibility(View.VISIBLE);
				}

				sb_dial = (SeekBar) findViewById(R.id.sbDIAL_AI);
				sb_dial.setThumbOffset(0);
				sb_dial.setProgress((int) (clockParams.getDial(selectedLayer).getStartAngle() * (sb_dial.getMax() / 2f)));

				sb_dial = (SeekBar) findViewById(R.id.sbDIAL_AF);
				sb_dial.setThumbOffset(0);
				sb_dial.setProgress((int) (clockParams.getDial(selectedLayer).getEndAngle() * (sb_dial.getMax() / 2f)));
			} else {
				// Without the dial panel the positions sub-panel is open: its label shows the
				// position count padded to two digits (7 gives "(07)"), the count field shows the
				// last index, and the row list is rebuilt.
				TextView tvPositions = (TextView) findViewById(R.id.tvPOSITIONS);
				int posCount = clockParams.getDial(selectedLayer).getPositions().length;
				tvPositions.setText(getResources().getString(R.string.positions) + "("
						+ (posCount < 10 ? "0" + Integer.toString(posCount) : Integer.toString(posCount)) + ")");
				EditText posCountET = (EditText) findViewById(R.id.etPOSITIONS);
				posCountET.setOnEditorActionListener(this);
				posCountET.setText(String.valueOf(clockParams.getDial(selectedLayer).getPositions().length - 1));
				DialRowAdapter dra = new DialRowAdapter(this, clockParams.getDial(selectedLayer), this, this);
				((ListView) findViewById(R.id.lvDESCPOS)).setAdapter(dra);
			}
			descriptionView.setText(clockParams.getDial(selectedLayer).getDescription());
			showCoordinates(clockParams.getDial(selectedLayer));
			break;
		case 3:// boxes
			// The box case has no panel check and expects the box widgets to be on screen.
			int[] boxStyles = getResources().getIntArray(R.array.boxes_styles_values);
			int boxChoice;
			for (boxChoice = 0; boxChoice < boxStyles.length - 1; boxChoice++)
				if (boxStyles[boxChoice] == clockParams.getBox(selectedLayer).getStyle())
					break;
			((Spinner) findViewById(R.id.sBOX_STYLE)).setSelection(boxChoice);
			int[] boxEffects = getResources().getIntArray(R.array.boxes_effects_values);
			for (boxChoice = 0; boxChoice < boxEffects.length - 1; boxChoice++)
				if (boxEffects[boxChoice] == clockParams.getBox(selectedLayer).getEffect())
					break;
			((Spinner) findViewById(R.id.sBOX_EFFECT)).setSelection(boxChoice);

			((CheckBox) findViewById(R.id.cbBOX_EMBOSS_RING)).setChecked(clockParams.getBox(selectedLayer).isRingEmbossed());
			((CheckBox) findViewById(R.id.cbBOX_EMBOSS_CENTER)).setChecked(clockParams.getBox(selectedLayer).isEmbossed());

			((Button) findViewById(R.id.ibBOX_BACKCOLOR))
			.setBackgroundColor(clockParams.getBox(selectedLayer).getColor());
			((Button) findViewById(R.id.ibBOX_BACKCOLOR)).setText(colorToHex(clockParams.getBox(selectedLayer)
					.getColor()));
			((Button) findViewById(R.id.ibBOX_RINGCOLOR))
			.setBackgroundColor(clockParams.getBox(selectedLayer).getRingColor());
			((Button) findViewById(R.id.ibBOX_RINGCOLOR)).setText(colorToHex(clockParams.getBox(selectedLayer)
					.getRingColor()));

			SeekBar sb_box = (SeekBar) findViewById(R.id.sbBOX_RLW);
			sb_box.setThumbOffset(0);
			sb_box.setProgress(AdGate.widthToProgress(clockParams.getBox(selectedLayer).getRingWidth(), sb_box.getMax()));

			sb_box = (SeekBar) findViewById(R.id.sbBOX_RR);
			sb_box.setThumbOffset(0);
			sb_box.setProgress((int) (clockParams.getBox(selectedLayer).getRingRadius() * (sb_box.getMax() / 2f)));

			if (clockParams.getBox(selectedLayer).getImagePath() != null
					&& !"".equals(clockParams.getBox(selectedLayer).getImagePath()))
				((Button) findViewById(R.id.bBOX_PATH)).setText(R.string.boxes_path_button);
			else
				((Button) findViewById(R.id.bBOX_PATH)).setText(R.string.boxes_path_button_empty);

			if (!modeXY) {
				sb_box = (SeekBar) findViewById(R.id.sbBOX_R);
				sb_box.setThumbOffset(0);
				sb_box.setProgress((int) (clockParams.getBox(selectedLayer).getRadius() * (sb_box.getMax() / 2f)));

				sb_box = (SeekBar) findViewById(R.id.sbBOX_THETA);
				sb_box.setThumbOffset(0);
				sb_box.setProgress((int) (clockParams.getBox(selectedLayer).getTheta() * (sb_box.getMax() / 2f)));

				((LinearLayout) findViewById(R.id.llBOX_R)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llBOX_THETA)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llBOX_X)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.llBOX_Y)).setVisibility(View.GONE);
			} else {
				sb_box = (SeekBar) findViewById(R.id.sbBOX_X);
				sb_box.setThumbOffset(0);
				sb_box.setProgress((int) AdGate.positionToProgress(clockParams.getBox(selectedLayer).getX(), sb_box.getMax()));

				sb_box = (SeekBar) findViewById(R.id.sbBOX_Y);
				sb_box.setThumbOffset(0);
				sb_box.setProgress((int) AdGate.positionToProgress(clockParams.getBox(selectedLayer).getY(), sb_box.getMax()));

				((LinearLayout) findViewById(R.id.llBOX_R)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.llBOX_THETA)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.llBOX_X)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llBOX_Y)).setVisibility(View.VISIBLE);
			}

			sb_box = (SeekBar) findViewById(R.id.sbBOX_AI);
			sb_box.setThumbOffset(0);
			sb_box.setProgress((int) (clockParams.getBox(selectedLayer).getStartAngle() * (sb_box.getMax() / 2f)));

			sb_box = (SeekBar) findViewById(R.id.sbBOX_AF);
			sb_box.setThumbOffset(0);
			sb_box.setProgress((int) (clockParams.getBox(selectedLayer).getEndAngle() * (sb_box.getMax() / 2f)));

			// The fill-factor, sides and points bars are loaded from the end angle, the same field
			// their onProgressChanged cases write.
			sb_box = (SeekBar) findViewById(R.id.sbBOX_FFACTOR);
			sb_box.setThumbOffset(0);
			sb_box.setProgress((int) (clockParams.getBox(selectedLayer).getEndAngle() * (sb_box.getMax() / 2f)));

			sb_box = (SeekBar) findViewById(R.id.sbBOX_PSIDES);
			sb_box.setThumbOffset(0);
			sb_box.setProgress((int) (clockParams.getBox(selectedLayer).getEndAngle() * (sb_box.getMax() / 2f)));

			sb_box = (SeekBar) findViewById(R.id.sbBOX_SPOINTS);
			sb_box.setThumbOffset(0);
			sb_box.setProgress((int) (clockParams.getBox(selectedLayer).getEndAngle() * (sb_box.getMax() / 2f)));

			descriptionView.setText(clockParams.getBox(selectedLayer).getDescription());
			showCoordinates(clockParams.getBox(selectedLayer));
			break;
		case 4:// DigitalW
			int[] extraFunctions = getResources().getIntArray(R.array.extra_functions_values);
			int extraChoice;
			for (extraChoice = 0; extraChoice < extraFunctions.length - 1; extraChoice++)
				if (extraFunctions[extraChoice] == clockParams.getExtra(selectedLayer).getFunction())
					break;
			if (extraChoice < extraFunctions.length)
				((Spinner) findViewById(R.id.sEXTRA_FUNCTIONS)).setSelection(extraChoice);
			((TextView) findViewById(R.id.tvEXTRA_FUNCTION_EXPR)).setText(clockParams.getExtra(selectedLayer).getExpression());

			// Armed before the font spinner is set, as for dials.
			ignoreSpinner = true;
			int[] extraFonts = getResources().getIntArray(R.array.extra_font_value);
			for (extraChoice = 0; extraChoice < extraFonts.length - 1; extraChoice++)
				if (extraFonts[extraChoice] == clockParams.getExtra(selectedLayer).getFont())
					break;
			((Spinner) findViewById(R.id.sEXTRA_FONT)).setSelection(extraChoice);
			((Spinner) findViewById(R.id.sEXTRA_ALIGNMENT)).setSelection(clockParams.getExtra(selectedLayer).getAlignment());
			((EditText) findViewById(R.id.etEXTRA_TEXT)).setText(clockParams.getExtra(selectedLayer).getText());
			((Button) findViewById(R.id.ibEXTRA_COLOR))
			.setBackgroundColor(clockParams.getExtra(selectedLayer).getColor());
			((Button) findViewById(R.id.ibEXTRA_COLOR)).setText(colorToHex(clockParams.getExtra(selectedLayer).getColor()));

			SeekBar sb_extra = (SeekBar) findViewById(R.id.sbEXTRA_SIZE);
			sb_extra.setThumbOffset(0);
			sb_extra.setProgress((int) (AdGate.sizeToProgress(clockParams.getExtra(selectedLayer).getSize(), sb_extra.getMax())));

			sb_extra = (SeekBar) findViewById(R.id.sbEXTRA_ROTATION);
			sb_extra.setThumbOffset(0);
			// The rotation bar is bound to the extra's shadow offset field.
			sb_extra.setProgress(AdGate.rotationToProgress(clockParams.getExtra(selectedLayer).getShadowOffset(), sb_extra.getMax()));

			((CheckBox) findViewById(R.id.cbEXTRA_EMBOSS)).setChecked(clockParams.getExtra(selectedLayer).isEmbossed());
			((CheckBox) findViewById(R.id.cbEXTRA_SHADOW)).setChecked(clockParams.getExtra(selectedLayer).hasShadow());

			if (!modeXY) {
				sb_extra = (SeekBar) findViewById(R.id.sbEXTRA_R);
				sb_extra.setThumbOffset(0);
				sb_extra.setProgress((int) (clockParams.getExtra(selectedLayer).getRadius() * (sb_extra.getMax() / 2f)));

				sb_extra = (SeekBar) findViewById(R.id.sbEXTRA_THETA);
				sb_extra.setThumbOffset(0);
				sb_extra.setProgress((int) (clockParams.getExtra(selectedLayer).getTheta() * (sb_extra.getMax() / 2f)));

				((LinearLayout) findViewById(R.id.llEXTRA_R)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llEXTRA_THETA)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llEXTRA_X)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.llEXTRA_Y)).setVisibility(View.GONE);
			} else {
				sb_extra = (SeekBar) findViewById(R.id.sbEXTRA_X);
				sb_extra.setThumbOffset(0);
				sb_extra.setProgress((int) AdGate.positionToProgress(clockParams.getExtra(selectedLayer).getX(), sb_extra.getMax()));

				sb_extra = (SeekBar) findViewById(R.id.sbEXTRA_Y);
				sb_extra.setThumbOffset(0);
				sb_extra.setProgress((int) AdGate.positionToProgress(clockParams.getExtra(selectedLayer).getY(), sb_extra.getMax()));

				((LinearLayout) findViewById(R.id.llEXTRA_R)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.llEXTRA_THETA)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.llEXTRA_X)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llEXTRA_Y)).setVisibility(View.VISIBLE);
			}
			descriptionView.setText(clockParams.getExtra(selectedLayer).getDescription());
			showCoordinates(clockParams.getExtra(selectedLayer));
			break;
		}
	}

	/**
	 * Long presses, and second taps on a selected row, arrive here. Path buttons clear their
	 * image, the sound button opens an audio picker, and a row label opens a dialog holding the
	 * row's current value in element units; the return value says whether the event was handled.
	 */
	public boolean onLongClick(View v) {
		boolean checkSingleTap = false;
		switch (v.getId()) {
		case R.id.bBOX_PATH:
			((Button) v).setText(R.string.boxes_path_button_empty);
			// An empty path is what loadParameterValues treats as no image; the face is rebuilt at
			// once.
			clockParams.getBox(selectedLayer).setImagePath("");
			clockView.setFaceWithRecreate(clockParams, true);
			checkSingleTap = true;
			break;
		case R.id.bHAND_PATH:
			((Button) v).setText(R.string.hands_path_button_empty);
			clockParams.getHand(selectedLayer).setPath("");
			clockView.setFaceWithRecreate(clockParams, true);
			checkSingleTap = true;
			break;
		case R.id.tvDIVISIONS:
			break;
		case R.id.tvFUNCTION_EXPR:
			break;
		case R.id.ibSOUND:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("audio/*");
			// The tag has the form of one character followed by a decimal slot index. The index is
			// raised by one so that slot 0 does not produce request code 0; onActivityResult sees
			// codes below 65281 as audio requests. For example, tag "s4" gives slot 4, which
			// becomes request code 5.
			int idNumber = Integer.decode(((String) v.getTag()).substring(1));
			idNumber += 1;
			idNumber &= 0xFFFF; // request codes are 16 bits
			startActivityForResult(Intent.createChooser(intent, "Select audio file"), idNumber);
			checkSingleTap = true;
			break;
		default:
			// A label's text doubles as the tag of its seek bar, which is searched for under the
			// label's grandparent; without a match nothing opens and the event is not consumed.
			if (v instanceof TextView) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String txt = (String) ((TextView) v).getText();
				builder.setMessage(txt);
				final EditText input = new EditText(this);
				builder.setView(input);
				SeekBar seekBar = (SeekBar) ((View) v.getParent().getParent()).findViewWithTag(txt);
				if (seekBar == null)
					break;
				checkSingleTap = true;
				switch (v.getId()) {
				case R.id.llDIAL_LW:
				case R.id.tvDIAL_LW:
				case R.id.llHAND_LW:
				case R.id.tvHAND_LW:
				case R.id.tvHAND_OW:
				case R.id.llHAND_OW:
				case R.id.llBOX_RLW:
				case R.id.tvBOX_RLW:
					input.setText(Float.toString(AdGate.progressToWidth(seekBar.getProgress(), seekBar.getMax())));
					break;
				case R.id.llEXTRA_X:
				case R.id.tvEXTRA_X:
				case R.id.tvEXTRA_Y:
				case R.id.llEXTRA_Y:
				case R.id.llHAND_X:
				case R.id.tvHAND_X:
				case R.id.tvHAND_Y:
				case R.id.llHAND_Y:
				case R.id.llDIAL_X:
				case R.id.tvDIAL_X:
				case R.id.tvDIAL_Y:
				case R.id.llDIAL_Y:
				case R.id.llBOX_X:
				case R.id.tvBOX_X:
				case R.id.tvBOX_Y:
				case R.id.llBOX_Y:
					input.setText(Float.toString(AdGate.progressToPosition(seekBar.getProgress(),
							seekBar.getMax())));
					break;
				case R.id.tvHAND_R1:
				case R.id.llHAND_R1:
				case R.id.tvHAND_R0:
				case R.id.llHAND_R0:
				case R.id.tvDIAL_R1:
				case R.id.llDIAL_R1:
					input.setText(Float.toString(AdGate.progressToRadius(seekBar.getProgress(),
							seekBar.getMax())));
					break;
				case R.id.tvDIAL_R0:
				case R.id.llDIAL_R0:
					input.setText(Float.toString(AdGate.progressToDialRadius(seekBar.getProgress(),
							seekBar.getMax(), clockParams.getDial(selectedLayer).getStyle())));
					break;
				case R.id.tvNUMBERS_SIZE:
				case R.id.llNUMBERS_SIZE:
				case R.id.llEXTRA_SIZE:
				case R.id.tvEXTRA_SIZE:
					// Size in the dialog is progress / max × 20, the same figure onProgressChanged
					// previews; max 100 with progress 25 gives 5.0.
					input.setText(Float.toString(((float) seekBar.getProgress() / seekBar.getMax()) * 20f));
					break;
				case R.id.llNUMBERS_RADIUS:
				case R.id.tvNUMBERS_RADIUS:
				case R.id.llBOX_RR:
				case R.id.tvBOX_RR:
				case R.id.llBOX_R:
				case R.id.tvBOX_R:
				case R.id.llDIAL_R:
				case R.id.tvDIAL_R:
				case R.id.llEXTRA_R:
				case R.id.tvEXTRAS_R:
				case R.id.tvHAND_R:
				case R.id.llHAND_R:
					// Radius-like values are progress / (max / 2); max 200 with progress 150 gives
					// 1.5.
					input.setText(Float.toString(seekBar.getProgress() / (seekBar.getMax() / 2f)));
					break;
				case R.id.llBOX_FFACTOR:
				case R.id.tvBOX_FFACTOR:
				case R.id.llBOX_PSIDES:
				case R.id.tvBOX_PSIDES:
				case R.id.llBOX_SPOINTS:
				case R.id.tvBOX_SPOINTS:
				case R.id.tvBOX_AI:
				case R.id.llBOX_AI:
				case R.id.tvBOX_AF:
				case R.id.llBOX_AF:
				case R.id.tvDIAL_AI:
				case R.id.llDIAL_AI:
				case R.id.tvDIAL_AF:
				case R.id.llDIAL_AF:
				case R.id.tvBOX_THETA:
				case R.id.llBOX_THETA:
				case R.id.tvDIAL_THETA:
				case R.id.llDIAL_THETA:
				case R.id.llHAND_THETA:
				case R.id.tvHAND_THETA:
				case R.id.tvEXTRA_THETA:
				case R.id.llEXTRA_THETA:
				case R.id.llHAND_AI:
				case R.id.tvHAND_AI:
				case R.id.llHAND_AF:
				case R.id.tvHAND_AF:
					input.setText(Float.toString(AdGate.progressToAngle(seekBar.getProgress(),
							seekBar.getMax())));
					break;
				}
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				// The Ok handler receives the input, the label and the bar, so it can write the
				// typed value back.
				builder.setPositiveButton("Ok", new SeekBarSyncDialogListener(this, input, v, seekBar));
				builder.setNegativeButton("Cancel", new WatchMakerDialogClickListener(this));

				builder.show();
			}
		}
		return checkSingleTap;
	}

	/**
	 * Sets the hand's divisions and resizes its sounds to one slot per division: the first
	 * min(old, new) entries are kept and new slots are null. Four sounds with val 6 keep all four
	 * and add two nulls; val 2 keeps the first two. With no sounds the hand gets val null slots,
	 * and the face is rebuilt afterwards.
	 */
	void setHandDivisions(int val) {
		clockParams.getHand(selectedLayer).setDivisions(val);
		String[] sounds = new String[val];
		if (clockParams.getHand(selectedLayer).getSounds() != null) {
			System.arraycopy(clockParams.getHand(selectedLayer).getSounds(), 0, sounds, 0,
					sounds.length < clockParams.getHand(selectedLayer).getSounds().length ? sounds.length : clockParams.getHand(
							selectedLayer).getSounds().length);
			if (sounds.length > clockParams.getHand(selectedLayer).getSounds().length)
				for (int i = clockParams.getHand(selectedLayer).getSounds().length; i < sounds.length; i++)
					sounds[i] = null;
		}
		clockParams.getHand(selectedLayer).setSounds(sounds);
		clockView.setFaceWithRecreate(clockParams, true);
	}

	/**
	 * Most ids select their row through selectRow, which returns true when the row was already
	 * selected, and then onLongClick opens the value dialog, so a second tap acts as a long press.
	 * Buttons that open a colour dialog, a picker or a sub-panel continue into their row's case so
	 * the row is selected as well. Any exception is logged and cancels the second-tap dialog.
	 */
	public void onClick(View v) {
		ClockParameters clockParameters = clockView.getFaceParameters();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		boolean checkSingleTap = false;
		try {
			switch (v.getId()) {
			case R.id.llBOX_FFACTOR:
			case R.id.tvBOX_FFACTOR:
				checkSingleTap = selectRow(R.id.llBOX_FFACTOR);
				break;
			case R.id.llBOX_PSIDES:
			case R.id.tvBOX_PSIDES:
				checkSingleTap = selectRow(R.id.llBOX_PSIDES);
				break;
			case R.id.llBOX_SPOINTS:
			case R.id.tvBOX_SPOINTS:
				checkSingleTap = selectRow(R.id.llBOX_SPOINTS);
				break;
			case R.id.llBOX_BACKCOLOR:
			case R.id.tvBOX_BACKCOLOR:
				selectRow(R.id.llBOX_BACKCOLOR);
				break;
			case R.id.ibBOX_BACKCOLOR:
				// The colour selector starts from the box colour, and its listener is given the
				// button to update.
				new de.devmil.common.ui.color.ColorSelectorDialog(this, new ElementColorDialListener(this, v), clockParameters
						.getBox(selectedLayer).getColor()).show();
				selectRow(R.id.llBOX_BACKCOLOR);
				break;
			case R.id.llBOX_RR:
			case R.id.tvBOX_RR:
				checkSingleTap = selectRow(R.id.llBOX_RR);
				break;
			case R.id.ibBOX_RINGCOLOR:
				new de.devmil.common.ui.color.ColorSelectorDialog(this, new ElementColorExtraListener(this, v),
						clockParameters.getBox(selectedLayer).getRingColor()).show();
			case R.id.llBOX_RINGCOLOR:
			case R.id.tvBOX_RINGCOLOR:
				selectRow(R.id.llBOX_RINGCOLOR);
				break;
			case R.id.llBOX_RLW:
			case R.id.tvBOX_RLW:
				checkSingleTap = selectRow(R.id.llBOX_RLW);
				break;
			case R.id.bBOX_PATH: {
				Intent s = new Intent();
				s.setType("image/*");
				s.setAction(Intent.ACTION_GET_CONTENT);
				// Image pick for the box; onActivityResult resizes and stores it under code 65282.
				startActivityForResult(Intent.createChooser(s, "Select Picture"), 65282);
			}
			case R.id.llBOX_PATH:
			case R.id.tvBOX_PATH:
				selectRow(R.id.llBOX_PATH);
				break;
			case R.id.llBOX_AI:
			case R.id.tvBOX_AI:
				checkSingleTap = selectRow(R.id.llBOX_AI);
				break;
			case R.id.llBOX_AF:
			case R.id.tvBOX_AF:
				checkSingleTap = selectRow(R.id.llBOX_AF);
				break;
			case R.id.llBOX_R:
			case R.id.tvBOX_R:
				checkSingleTap = selectRow(R.id.llBOX_R);
				break;
			case R.id.llBOX_THETA:
			case R.id.tvBOX_THETA:
				checkSingleTap = selectRow(R.id.llBOX_THETA);
				break;
			case R.id.llBOX_X:
			case R.id.tvBOX_X:
				checkSingleTap = selectRow(R.id.llBOX_X);
				break;
			case R.id.llBOX_Y:
			case R.id.tvBOX_Y:
				checkSingleTap = selectRow(R.id.llBOX_Y);
				break;
			case R.id.tvDIAL_STYLE:
			case R.id.llDIAL_STYLE:
				selectRow(R.id.llDIAL_STYLE);
				break;
			case R.id.ibDIAL_COLOR:
				new de.devmil.common.ui.color.ColorSelectorDialog(this, new ElementColorListener(this, v), clockParameters
						.getDial(selectedLayer).getColor()).show();
			case R.id.tvDIAL_COLOR:
			case R.id.llDIAL_COLOR:
				selectRow(R.id.llDIAL_COLOR);
				break;
			case R.id.tvDIAL_LW:
			case R.id.llDIAL_LW:
				checkSingleTap = selectRow(R.id.llDIAL_LW);
				break;
			case R.id.tvDIAL_R0:
			case R.id.llDIAL_R0:
				checkSingleTap = selectRow(R.id.llDIAL_R0);
				break;
			case R.id.tvDIAL_R1:
			case R.id.llDIAL_R1:
				checkSingleTap = selectRow(R.id.llDIAL_R1);
				break;
			case R.id.bDIALS: {
				ViewGroup dialsView = (ViewGroup) findViewById(R.id.svParameters);
				dialsView.setVisibility(View.GONE);
				dialsView.removeAllViews();
				if (positionsPanel != null) {
					positionsPanel.setVisibility(View.VISIBLE);
				} else {
					ViewStub stub = (ViewStub) findViewById(R.id.vsNumbersPositions);
					positionsPanel = stub.inflate();
				}
				// The count button of the positions panel is wired here; its click is handled by
				// the btPOSITIONS case.
				findViewById(R.id.btPOSITIONS).setOnClickListener(this);
				EditText etPositions = ((EditText) findViewById(R.id.etPOSITIONS));
				etPositions.setText(String.valueOf(clockParams.getDial(selectedLayer).getPositions().length - 1));
				((ListView) findViewById(R.id.lvDESCPOS)).setAdapter(new DialRowAdapter(this, clockParams
						.getDial(selectedLayer), this, this));
			}
			case R.id.tvDIALS:
			case R.id.llDIALS:
				selectRow(R.id.llDIALS);
				break;
			case R.id.ibNUMBERS_COLOR:
				new de.devmil.common.ui.color.ColorSelectorDialog(this, new ElementColorAltListener(this, v), clockParameters
						.getDial(selectedLayer).getNumbersColor()).show();
			case R.id.llNUMBERS_COLOR:
			case R.id.tvNUMBERS_COLOR:
				selectRow(R.id.llNUMBERS_COLOR);
				break;
			case R.id.llNUMBERS_RADIUS:
			case R.id.tvNUMBERS_RADIUS:
				checkSingleTap = selectRow(R.id.llNUMBERS_RADIUS);
				break;
			case R.id.tvNUMBERS_SIZE:
			case R.id.llNUMBERS_SIZE:
				checkSingleTap = selectRow(R.id.llNUMBERS_SIZE);
				break;
			case R.id.bNUMBERS:
				showNumbersEditor();
			case R.id.tvNUMBERS:
			case R.id.llNUMBERS:
				selectRow(R.id.llNUMBERS);
				break;
			case R.id.tvDIAL_AI:
			case R.id.llDIAL_AI:
				checkSingleTap = selectRow(R.id.llDIAL_AI);
				break;
			case R.id.llDIAL_AF:
			case R.id.tvDIAL_AF:
				checkSingleTap = selectRow(R.id.llDIAL_AF);
				break;
			case R.id.llDIAL_R:
			case R.id.tvDIAL_R:
				checkSingleTap = selectRow(R.id.llDIAL_R);
				break;
			case R.id.llDIAL_THETA:
			case R.id.tvDIAL_THETA:
				checkSingleTap = selectRow(R.id.llDIAL_THETA);
				break;
			case R.id.llDIAL_X:
			case R.id.tvDIAL_X:
				checkSingleTap = selectRow(R.id.llDIAL_X);
				break;
			case R.id.llDIAL_Y:
			case R.id.tvDIAL_Y:
				checkSingleTap = selectRow(R.id.llDIAL_Y);
				break;
			case R.id.tvEXTRA_FUNCTION:
			case R.id.llEXTRA_FUNCTION:
				selectRow(R.id.llEXTRA_FUNCTION);
				break;
			case R.id.tvEXTRA_FUNCTION_EXPR:
				builder.setMessage("Function expression:");
				builder.setView(input);
				input.setText(clockParameters.getExtra(selectedLayer).getExpression());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				builder.setPositiveButton("Ok", new TextValueDialogListener(this, input, v));
				builder.setNegativeButton("Cancel", new CancelNoOpListener(this));
				builder.show();
			case R.id.tvEXTRA_EXPR:
			case R.id.rlEXTRA_EXPR:
				selectRow(R.id.rlEXTRA_EXPR);
				break;
			case R.id.btEXTRA_EXPR_HELP:
			case R.id.btHAND_EXPR_HELP: {
				// Shows the expression help text, left-aligned, in a message screen.
				Intent i = new Intent(this, CustomMessage.class);
				i.putExtra("msg", getResources().getString(R.string.extra_expr_help));
				i.putExtra("gravity", Gravity.LEFT);
				startActivity(i);
				break;
			}
			case R.id.tvEXTRA_THETA:
			case R.id.llEXTRA_THETA:
				checkSingleTap = selectRow(R.id.llEXTRA_THETA);
				break;
			case R.id.btEXTRA_HELP: {
				Intent i = new Intent(this, CustomMessage.class);
				Spinner efs = (Spinner) findViewById(R.id.sEXTRA_FUNCTIONS);
				// The help text is found in two steps: the spinner position indexes
				// extra_functions_help, whose value indexes help_data, and "%%" becomes "%" in the
				// text shown.
				i.putExtra(
						"msg",
						getResources()
								.getStringArray(R.array.help_data)[getResources().getIntArray(R.array.extra_functions_help)[efs
						                                                                                            .getSelectedItemPosition()]].replaceAll("%%", "%"));
				i.putExtra("gravity", Gravity.LEFT);
				startActivity(i);
			}
			case R.id.tvEXTRA_TEXT:
			case R.id.rlEXTRA_TEXT:
				selectRow(R.id.rlEXTRA_TEXT);
				break;
			case R.id.ibEXTRA_COLOR:
				new de.devmil.common.ui.color.ColorSelectorDialog(this, new ElementColorHandListener(this, v),
						clockParameters.getExtra(selectedLayer).getColor()).show();
			case R.id.tvEXTRA_COLOR:
			case R.id.llEXTRA_COLOR:
				selectRow(R.id.llEXTRA_COLOR);
				break;
			case R.id.tvEXTRA_SIZE:
			case R.id.llEXTRA_SIZE:
				checkSingleTap = selectRow(R.id.llEXTRA_SIZE);
				break;
			case R.id.llEXTRA_ROTATION:
			case R.id.tvEXTRA_ROTATION:
				checkSingleTap = selectRow(R.id.llEXTRA_ROTATION);
				break;
			case R.id.tvEXTRAS_R:
			case R.id.llEXTRA_R:
				checkSingleTap = selectRow(R.id.llEXTRA_R);
				break;
			case R.id.tvEXTRA_X:
			case R.id.llEXTRA_X:
				checkSingleTap = selectRow(R.id.llEXTRA_X);
				break;
			case R.id.tvEXTRA_Y:
			case R.id.llEXTRA_Y:
				checkSingleTap = selectRow(R.id.llEXTRA_Y);
				break;
			case R.id.tvHAND_STYLE:
			case R.id.llHAND_STYLE:
				selectRow(R.id.llHAND_STYLE);
				break;
			case R.id.bHAND_PATH: {
				Intent selectHandsPicture = new Intent();
				selectHandsPicture.setType("image/*");
				selectHandsPicture.setAction(Intent.ACTION_GET_CONTENT);
				// Image pick for the hand; onActivityResult handles it under code 65283.
				startActivityForResult(Intent.createChooser(selectHandsPicture, "Select Picture"), 65283);
			}
			case R.id.llHAND_PATH:
			case R.id.tvHAND_PATH:
				checkSingleTap = selectRow(R.id.llHAND_PATH);
				break;
			case R.id.tvHAND_FUNCTION:
			case R.id.llHAND_FUNCTION:
				selectRow(R.id.llHAND_FUNCTION);
				break;
			case R.id.tvFUNCTION_EXPR:
				builder.setMessage("Function expression:");
				builder.setView(input);
				input.setText(clockParameters.getHand(selectedLayer).getExpression());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				builder.setPositiveButton("Ok", new TextInputConfirmListener(this, input, v));
				builder.setNegativeButton("Cancel", new WatchMakerCancelListener(this));
				builder.show();
			case R.id.rlHAND_FUNCTION_EXPR:
			case R.id.tvHAND_FUNCTION_EXPR:
				selectRow(R.id.rlHAND_FUNCTION_EXPR);
				break;
			case R.id.tvDIVISIONS:
				builder.setMessage("Divisions");
				builder.setView(input);
				input.setText(Integer.toString(clockParameters.getHand(selectedLayer).getDivisions()));
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				// The typed division count goes to IntegerInputClickListener together with the
				// divisions text view.
				builder.setPositiveButton("Ok", new IntegerInputClickListener(this, input, v));
				builder.setNegativeButton("Cancel", new IgnoreDialogListener(this));
				builder.show();
			case R.id.llHAND_DIVISIONS:
			case R.id.tvHAND_DIVISIONS:
				selectRow(R.id.llHAND_DIVISIONS);
				break;
			case R.id.ibHAND_COLOR:
				new de.devmil.common.ui.color.ColorSelectorDialog(this, new ForegroundColorListener(this, v), clockParameters
						.getHand(selectedLayer).getColor()).show();
			case R.id.tvHAND_COLOR:
			case R.id.llHAND_COLOR:
				selectRow(R.id.llHAND_COLOR);
				break;
			case R.id.ibHAND_OUTLINE:
				new de.devmil.common.ui.color.ColorSelectorDialog(this, new BackgroundColorListener(this, v), clockParameters
						.getHand(selectedLayer).getOutlineColor()).show();
			case R.id.llHAND_OUTLINE:
			case R.id.tvHAND_OUTLINE:
				checkSingleTap = selectRow(R.id.llHAND_OUTLINE);
				break;
			case R.id.llHAND_LW:
			case R.id.tvHAND_LW:
				checkSingleTap = selectRow(R.id.llHAND_LW);
				break;
			case R.id.tvHAND_OW:
			case R.id.llHAND_OW:
				checkSingleTap = selectRow(R.id.llHAND_OW);
				break;
			case R.id.llHAND_R0:
			case R.id.tvHAND_R0:
				checkSingleTap = selectRow(R.id.llHAND_R0);
				break;
			case R.id.tvHAND_R1:
			case R.id.llHAND_R1:
				checkSingleTap = selectRow(R.id.llHAND_R1);
				break;
			case R.id.bSOUNDS: {
				ViewGroup soundView = (ViewGroup) findViewById(R.id.svParameters);
				soundView.setVisibility(View.GONE);
				soundView.removeAllViews();
				if (soundPanel != null) {
					soundPanel.setVisibility(View.VISIBLE);
				} else {
					ViewStub stub = (ViewStub) findViewById(R.id.vsSound);
					soundPanel = stub.inflate();
				}
				ListView soundPosList = (ListView) findViewById(R.id.sView);
				// A hand without sounds gets one empty slot per division before the list is built.
				if (clockParams.getHand(selectedLayer).getSounds() == null)
					clockParams.getHand(selectedLayer).setSounds(new String[clockParams.getHand(selectedLayer).getDivisions()]);
				SoundListAdapter sla = new SoundListAdapter(this, clockParams.getHand(selectedLayer), this, this);
				soundPosList.setAdapter(sla);
			}
			case R.id.tvHAND_SOUND:
			case R.id.llHAND_SOUND:
				selectRow(R.id.llHAND_SOUND);
				break;
			case R.id.llHAND_AI:
			case R.id.tvHAND_AI:
				checkSingleTap = selectRow(R.id.llHAND_AI);
				break;
			case R.id.llHAND_AF:
			case R.id.tvHAND_AF:
				checkSingleTap = selectRow(R.id.llHAND_AF);
				break;
			case R.id.llHAND_R:
			case R.id.tvHAND_R:
				checkSingleTap = selectRow(R.id.llHAND_R);
				break;
			case R.id.llHAND_THETA:
			case R.id.tvHAND_THETA:
				checkSingleTap = selectRow(R.id.llHAND_THETA);
				break;
			case R.id.llHAND_X:
			case R.id.tvHAND_X:
				checkSingleTap = selectRow(R.id.llHAND_X);
				break;
			case R.id.llHAND_Y:
			case R.id.tvHAND_Y:
				checkSingleTap = selectRow(R.id.llHAND_Y);
				break;
			case R.id.btPOSITIONS: {
				EditText etPositions = (EditText) findViewById(R.id.etPOSITIONS);
				int posCount;
				try {
					// Text that does not decode restores the field to the current last index and
					// ends the click without a rebuild.
					posCount = Integer.decode(etPositions.getText().toString());
				} catch (Exception e) {
					etPositions.setText(String.valueOf(clockParameters.getDial(selectedLayer).getPositions().length - 1));
					break;
				}
				// The field holds the last index, so the arrays need one entry more. Five
				// positions with 6 typed gives size 7: the five are copied and slots 5 and 6
				// become "5" and "6"; a smaller count truncates.
				int size = posCount + 1;
				String[] posList = new String[size];
				System.arraycopy(clockParameters.getDial(selectedLayer).getPositions(), 0, posList, 0,
						size < clockParameters.getDial(selectedLayer).getPositions().length ? size : clockParameters
								.getDial(selectedLayer).getPositions().length);
				if (size > clockParameters.getDial(selectedLayer).getPositions().length)
					for (int j = clockParameters.getDial(selectedLayer).getPositions().length; j < size; j++)
						posList[j] = Integer.toString(j);
				clockParameters.getDial(selectedLayer).setPositions(posList);
				String[] markList = new String[size];
				// With no numbers the all-null array is stored and the padding loop then has
				// nothing to fill; otherwise the numbers are copied and new slots set to "".
				if (clockParameters.getDial(selectedLayer).getNumbers() == null)
					clockParameters.getDial(selectedLayer).setNumbers(markList);
				else
					System.arraycopy(clockParameters.getDial(selectedLayer).getNumbers(), 0, markList, 0,
							size < clockParameters.getDial(selectedLayer).getNumbers().length ? size : clockParameters
									.getDial(selectedLayer).getNumbers().length);
				if (size > clockParameters.getDial(selectedLayer).getNumbers().length)
					for (int j = clockParameters.getDial(selectedLayer).getNumbers().length; j < size; j++)
						markList[j] = "";
				clockParameters.getDial(selectedLayer).setNumbers(markList);
				((ListView) findViewById(R.id.lvDESCPOS)).setAdapter(new DialRowAdapter(this, clockParameters
						.getDial(selectedLayer), this, this));
				// Returns here to skip the second-tap check at the end.
				clockView.setFaceWithRecreate(clockParameters, true);
				return;
			}
			case R.id.ibSOUND: {
				String[] sounds = clockParameters.getHand(selectedLayer).getSounds();
				// The tag is one character followed by the slot index, as in onLongClick.
				int soundIndex = Integer.decode(((String) v.getTag()).substring(1));
				// A slot that is null, out of range or "E" has nothing to play, and the click then
				// does nothing.
				if (sounds != null && soundIndex < sounds.length && sounds[soundIndex] != null
						&& !"E".equals(sounds[soundIndex])) {
					// The preview plays on the notification stream; source or prepare errors are
					// logged and the keep-sound question still shows.
					MediaPlayer player = new MediaPlayer();
					player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					try {
						player.setDataSource(sounds[soundIndex]);
						player.prepare();
						player.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Yes passes the player to MediaStopListener; No passes the sounds array,
					// slot, face, button and player to SilentModeConfirmListener.
					new AlertDialog.Builder(this).setMessage(R.string.keep_sound).setCancelable(false)
							.setPositiveButton(R.string.yes, new MediaStopListener(this, player))
							.setNegativeButton(R.string.no,
									new SilentModeConfirmListener(this, sounds, soundIndex, clockParameters, v, player))
							.create().show();
				}
				return;
			}
			default:
				Log.d("WatchMaker", "Unexpected Click! ViewID:" + Integer.toHexString(v.getId()));
				break;
			}
		} catch (Exception e) {
			Log.d("WatchMaker", "Unexpected Exception! :" + e.toString());
			checkSingleTap = false;
		}
		if (checkSingleTap)
			onLongClick(v); // Single tap == long tap
	}

	/**
	 * Returns true only when rowID is already the selected row. On a change, the old row loses its
	 * highlight, its seek bar is disabled and its label turns white; the new row turns green, its
	 * label black, and its input is enabled. A missing row gives false and changes nothing. Rows
	 * must hold the label as child 0 and the input as child 1.
	 */
	private boolean selectRow(int rowID) {
		ViewGroup rotWatch = (ViewGroup) findViewById(rowID);
		if (rotWatch == null)
			return false;
		if (focusedRow != rotWatch) {
			if (focusedRow != null) {
				focusedRow.setBackgroundDrawable(null);
				if (focusedInput.getClass().getName().contains("SeekBar"))
					focusedInput.setEnabled(false);
				((TextView) focusedLabel).setTextColor(Color.WHITE);
			}
			focusedRow = rotWatch;
			focusedRow.setBackgroundColor(getResources().getColor(R.color.ANDROID_GREEN));
			focusedLabel = rotWatch.getChildAt(0);
			focusedInput = rotWatch.getChildAt(1);
			focusedInput.setEnabled(true);
			((TextView) focusedLabel).setTextColor(Color.BLACK);
			return false;
		} else
			return true;
	}

	/**
	 * Spinner positions map to stored values through the matching values arrays, so position 2
	 * stores values[2]. Each case updates the element and the rows it governs; an unknown spinner
	 * or a missing element returns without redrawing, and otherwise redrawRequired goes with the
	 * face to setFaceWithRecreate.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		boolean redrawRequired = true;
		switch (parent.getId()) {
		case R.id.sBOX_STYLE:
			if (clockParams.getBox(selectedLayer) != null) {
				// Styles 16, 17 and 18 each show one extra shape row in place of the end angle.
				// Styles 13, 14 and 20 also hide the effect, colour and ring rows, which the other
				// styles show, then fall through to the default visibility.
				clockParams.getBox(selectedLayer).setStyle(getResources().getIntArray(R.array.boxes_styles_values)[pos]);
				selectRow(R.id.llBOX_STYLE);
				// The four rows are shown first, so leaving style 13, 14 or 20 brings them back.
				for (int row : new int[] { R.id.llBOX_EFFECT, R.id.llBOX_BACKCOLOR, R.id.llBOX_RINGCOLOR, R.id.llBOX_RLW })
					findViewById(row).setVisibility(View.VISIBLE);
				switch (getResources().getIntArray(R.array.boxes_styles_values)[pos]) {
				case 16:
					findViewById(R.id.llBOX_FFACTOR).setVisibility(View.VISIBLE);
					findViewById(R.id.llBOX_SPOINTS).setVisibility(View.GONE);
					findViewById(R.id.llBOX_PSIDES).setVisibility(View.GONE);
					findViewById(R.id.llBOX_AF).setVisibility(View.GONE);
					break;
				case 17:
					findViewById(R.id.llBOX_FFACTOR).setVisibility(View.GONE);
					findViewById(R.id.llBOX_SPOINTS).setVisibility(View.VISIBLE);
					findViewById(R.id.llBOX_PSIDES).setVisibility(View.GONE);
					findViewById(R.id.llBOX_AF).setVisibility(View.GONE);
					break;
				case 18:
					findViewById(R.id.llBOX_FFACTOR).setVisibility(View.GONE);
					findViewById(R.id.llBOX_SPOINTS).setVisibility(View.GONE);
					findViewById(R.id.llBOX_PSIDES).setVisibility(View.VISIBLE);
					findViewById(R.id.llBOX_AF).setVisibility(View.GONE);
					break;
				case 13:
				case 14:
				case 20:
					findViewById(R.id.llBOX_EFFECT).setVisibility(View.GONE);
					findViewById(R.id.llBOX_BACKCOLOR).setVisibility(View.GONE);
					findViewById(R.id.llBOX_RINGCOLOR).setVisibility(View.GONE);
					findViewById(R.id.llBOX_RLW).setVisibility(View.GONE);
					// falls through on purpose
				default:
					findViewById(R.id.llBOX_FFACTOR).setVisibility(View.GONE);
					findViewById(R.id.llBOX_SPOINTS).setVisibility(View.GONE);
					findViewById(R.id.llBOX_PSIDES).setVisibility(View.GONE);
					findViewById(R.id.llBOX_AF).setVisibility(View.VISIBLE);
					break;
				}
			} else
				return;
			break;
		case R.id.sBOX_EFFECT:
			if (clockParams.getBox(selectedLayer) != null) {
				clockParams.getBox(selectedLayer).setEffect(getResources().getIntArray(R.array.boxes_effects_values)[pos]);
				selectRow(R.id.llBOX_EFFECT);
			} else
				return;
			break;
		case R.id.sDIAL_STYLE:
			if (clockParams.getDial(selectedLayer) == null || clockParams.getDial(selectedLayer) == null)
				return;
			clockParams.getDial(selectedLayer).setStyle(getResources().getIntArray(R.array.dial_styles_values)[pos]);
			// A new style changes the inner radius mapping, so the bar is recomputed from the
			// stored radius.
			SeekBar sb_dial = (SeekBar) findViewById(R.id.sbDIAL_R0);
			sb_dial.setThumbOffset(0);
			sb_dial.setProgress(AdGate.dialRadiusToProgress(clockParams.getDial(selectedLayer).getR0(), sb_dial.getMax(),
					clockParams.getDial(selectedLayer).getStyle()));
			selectRow(R.id.llDIAL_STYLE);
			break;
		case R.id.sNUMBERS_FONT:
			if (ignoreSpinner) {
				ignoreSpinner = false;
				redrawRequired = false;
				break;
			}
			int numberFonts = getResources().getIntArray(R.array.numbers_font_value)[pos];
			// 10 lets the user pick a font file
			if (numberFonts == 10) {
				Intent intent = new Intent();
				intent.setType("file/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// onActivityResult takes the layer back out of this request code.
				startActivityForResult(Intent.createChooser(intent, "Select Font"), 65440 + selectedLayer);
			} else
				clockParams.getDial(selectedLayer).setFont(numberFonts);
			selectRow(R.id.llNUMBERS_FONT);
			break;
		case R.id.sEXTRA_FUNCTIONS:
			if (clockParams.getExtra(selectedLayer) == null)
				return;
			clockParams.getExtra(selectedLayer).setFunction(getResources().getIntArray(R.array.extra_functions_values)[pos]);
			selectRow(R.id.llEXTRA_FUNCTION);
			switch (getResources().getIntArray(R.array.extra_functions_values)[pos]) {
			case 27:
				findViewById(R.id.rlEXTRA_EXPR).setVisibility(View.VISIBLE);
				break;

			default:
				findViewById(R.id.rlEXTRA_EXPR).setVisibility(View.GONE);
				break;
			}
			// The layer icon depends on the function, so the layer list is rebuilt.
			populateLayerList((LinearLayout) findViewById(R.id.llLayers));
			break;
		case R.id.sEXTRA_FONT:
			if (ignoreSpinner) {
				ignoreSpinner = false;
				redrawRequired = false;
				break;
			}
			int extraFonts = getResources().getIntArray(R.array.extra_font_value)[pos];
			// 10 lets the user pick a font file
			if (extraFonts == 10) {
				Intent intent = new Intent();
				intent.setType("file/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The picker starts only when an activity can handle it; otherwise a message asks
				// for a file manager.
				if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
					startActivityForResult(Intent.createChooser(intent, "Select Font"), 65480 + selectedLayer);
				else {
					Intent i = new Intent(getApplicationContext(), CustomMessage.class);
					i.putExtra("msg", getString(R.string.install_fileManager));
					startActivity(i);
				}
			} else
				clockParams.getExtra(selectedLayer).setFont(extraFonts);
			selectRow(R.id.llEXTRA_FONT);
			break;
		case R.id.sEXTRA_ALIGNMENT:
			if (clockParams.getExtra(selectedLayer) == null)
				return;
			clockParams.getExtra(selectedLayer).setAlignment(pos);
			selectRow(R.id.llEXTRA_ALIGNMENT);
			break;
		case R.id.sHAND_STYLE:
			if (clockParams.getHand(selectedLayer) != null) {
				clockParams.getHand(selectedLayer).setStyle(getResources().getIntArray(R.array.hand_styles_values)[pos]);
				// Styles 999 and 14 show radii, path, angles and position and hide the line,
				// outline, colour and flag rows; style 0 hides those along with path, angles and
				// position; other styles show the drawing rows and hide path. updateHandRows then
				// applies the level thresholds to the same rows.
				switch (getResources().getIntArray(R.array.hand_styles_values)[pos]) {
				case 999:
				case 14:
					findViewById(R.id.llHAND_R0).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_R1).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_LW).setVisibility(View.GONE);
					findViewById(R.id.llHAND_OW).setVisibility(View.GONE);
					findViewById(R.id.cbHAND_FILLED).setVisibility(View.GONE);
					findViewById(R.id.cbHAND_OPEN).setVisibility(View.GONE);
					findViewById(R.id.cbHAND_EMBOSS).setVisibility(View.GONE);
					findViewById(R.id.cbHAND_SHADOW).setVisibility(View.GONE);
					findViewById(R.id.llHAND_COLOR).setVisibility(View.GONE);
					findViewById(R.id.llHAND_OUTLINE).setVisibility(View.GONE);
					findViewById(R.id.llHAND_PATH).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_AF).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_AI).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_R).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_THETA).setVisibility(View.VISIBLE);
					break;
				case 0:
					findViewById(R.id.llHAND_R0).setVisibility(View.GONE);
					findViewById(R.id.llHAND_R1).setVisibility(View.GONE);
					findViewById(R.id.llHAND_LW).setVisibility(View.GONE);
					findViewById(R.id.llHAND_OW).setVisibility(View.GONE);
					findViewById(R.id.cbHAND_FILLED).setVisibility(View.GONE);
					findViewById(R.id.cbHAND_OPEN).setVisibility(View.GONE);
					findViewById(R.id.cbHAND_EMBOSS).setVisibility(View.GONE);
					findViewById(R.id.cbHAND_SHADOW).setVisibility(View.GONE);
					findViewById(R.id.llHAND_COLOR).setVisibility(View.GONE);
					findViewById(R.id.llHAND_OUTLINE).setVisibility(View.GONE);
					findViewById(R.id.llHAND_PATH).setVisibility(View.GONE);
					findViewById(R.id.llHAND_AF).setVisibility(View.GONE);
					findViewById(R.id.llHAND_AI).setVisibility(View.GONE);
					findViewById(R.id.llHAND_R).setVisibility(View.GONE);
					findViewById(R.id.llHAND_THETA).setVisibility(View.GONE);
					break;
				default:
					findViewById(R.id.llHAND_R0).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_R1).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_LW).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_OW).setVisibility(View.VISIBLE);
					findViewById(R.id.cbHAND_FILLED).setVisibility(View.VISIBLE);
					findViewById(R.id.cbHAND_OPEN).setVisibility(View.VISIBLE);
					findViewById(R.id.cbHAND_EMBOSS).setVisibility(View.VISIBLE);
					findViewById(R.id.cbHAND_SHADOW).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_COLOR).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_OUTLINE).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_PATH).setVisibility(View.GONE);
					findViewById(R.id.llHAND_AF).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_AI).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_R).setVisibility(View.VISIBLE);
					findViewById(R.id.llHAND_THETA).setVisibility(View.VISIBLE);
					break;
				}
				updateHandRows((ViewGroup) findViewById(R.id.handsView));
				selectRow(R.id.llHAND_STYLE);
				// A style change goes to setFaceWithRecreate with false as the second argument.
				redrawRequired = false;
			} else
				return;
			break;
		case R.id.sHAND_FUNCTIONS:
			if (clockParams.getHand(selectedLayer) != null) {
				clockParams.getHand(selectedLayer).setFunction(getResources().getIntArray(R.array.hand_functions_values)[pos]);
				selectRow(R.id.llHAND_FUNCTION);
				// Function 33 shows the expression row, other functions hide it; the layer list is
				// rebuilt because the icon follows the function.
				switch (getResources().getIntArray(R.array.hand_functions_values)[pos]) {
				case 33:
					findViewById(R.id.rlHAND_FUNCTION_EXPR).setVisibility(View.VISIBLE);
					break;
				default:
					findViewById(R.id.rlHAND_FUNCTION_EXPR).setVisibility(View.GONE);
					break;
				}
				populateLayerList((LinearLayout) findViewById(R.id.llLayers));
				updateHandRows((ViewGroup) findViewById(R.id.handsView));
			} else
				return;
			break;
		default:
			return;
		}
		clockView.setFaceWithRecreate(clockParams, redrawRequired);
	}

	/**
	 * Writes a dragged bar's value into the element. Changes not made by the user and a missing
	 * face are ignored, which is why dispatchKeyEvent calls this with fromTouch true. Each case
	 * converts progress (plain progress / (max / 2), or an AdGate helper), previews the value, and
	 * for polar or XY bars refreshes the coordinates label; redrawRequired then goes with the
	 * face.
	 */
	public void onProgressChanged(SeekBar seekBar, int whichSeek, boolean fromTouch) {
		boolean redrawRequired = false;
		if (clockParams == null || !fromTouch)
			return;
		switch (seekBar.getId()) {
		case R.id.sbBOX_RLW:
			if (clockParams.getBox(selectedLayer) != null) {
				clockParams.getBox(selectedLayer).setRingWidth(AdGate.progressToWidth(whichSeek, seekBar.getMax()));
				showToolsValue(AdGate.progressToWidth(whichSeek, seekBar.getMax()));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbBOX_RR:
			if (clockParams.getBox(selectedLayer) != null) {
				// With max 200, progress 50 sets a ring radius of 0.5.
				clockParams.getBox(selectedLayer).setRingRadius(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(whichSeek / (seekBar.getMax() / 2f));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbBOX_R:
			if (clockParams.getBox(selectedLayer) != null) {
				clockParams.getBox(selectedLayer).setRadius(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(whichSeek / (seekBar.getMax() / 2f));
				showCoordinates(clockParams.getBox(selectedLayer));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbBOX_THETA:
			if (clockParams.getBox(selectedLayer) != null) {
				clockParams.getBox(selectedLayer).setTheta(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
				showCoordinates(clockParams.getBox(selectedLayer));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbBOX_AI:
			if (clockParams.getBox(selectedLayer) != null) {
				clockParams.getBox(selectedLayer).setStartAngle(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbBOX_AF:
			if (clockParams.getBox(selectedLayer) != null) {
				clockParams.getBox(selectedLayer).setEndAngle(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbBOX_FFACTOR:
			if (clockParams.getBox(selectedLayer) != null) {
				clockParams.getBox(selectedLayer).setEndAngle(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbBOX_PSIDES:
			if (clockParams.getBox(selectedLayer) != null) {
				clockParams.getBox(selectedLayer).setEndAngle(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbBOX_SPOINTS:
			if (clockParams.getBox(selectedLayer) != null) {
				clockParams.getBox(selectedLayer).setEndAngle(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbBOX_X:
			if (clockParams.getBox(selectedLayer) != null) {
				// setXY keeps the other coordinate, read back from the element.
				clockParams.getBox(selectedLayer).setXY(AdGate.progressToPosition(whichSeek, seekBar.getMax()),
						clockParams.getBox(selectedLayer).getY());
				showToolsValue(clockParams.getBox(selectedLayer).getX());
				showCoordinates(clockParams.getBox(selectedLayer));
			} else
				return;
			break;
		case R.id.sbBOX_Y:
			if (clockParams.getBox(selectedLayer) != null) {
				clockParams.getBox(selectedLayer).setXY(clockParams.getBox(selectedLayer).getX(),
						AdGate.progressToPosition(whichSeek, seekBar.getMax()));
				showToolsValue(clockParams.getBox(selectedLayer).getY());
				showCoordinates(clockParams.getBox(selectedLayer));
			} else
				return;
			break;
		case R.id.sbDIAL_LW:
			if (clockParams.getDial(selectedLayer) != null) {
				clockParams.getDial(selectedLayer).setLineWidth(AdGate.progressToWidth(whichSeek, seekBar.getMax()));
				showToolsValue(AdGate.progressToWidth(whichSeek, seekBar.getMax()));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbDIAL_R0:
			if (clockParams.getDial(selectedLayer) != null) {
				clockParams.getDial(selectedLayer).setR0(
						AdGate.progressToDialRadius(whichSeek, seekBar.getMax(), clockParams.getDial(selectedLayer).getStyle()));
				showToolsValue(AdGate.progressToDialRadius(whichSeek, seekBar.getMax(), clockParams.getDial(selectedLayer).getStyle()));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbDIAL_R1:
			if (clockParams.getDial(selectedLayer) != null) {
				clockParams.getDial(selectedLayer).setR1(AdGate.progressToRadius(whichSeek, seekBar.getMax()));
				showToolsValue(AdGate.progressToRadius(whichSeek, seekBar.getMax()));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbNUMBERS_R:
			if (clockParams.getDial(selectedLayer) != null) {
				clockParams.getDial(selectedLayer).setNumbersRadius(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(whichSeek / (seekBar.getMax() / 2f));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbNUMBERS_DIV:
			if (clockParams.getDial(selectedLayer) != null) {
				// The stored size comes from progressToSize, while the preview shows progress /
				// max × 20.
				clockParams.getDial(selectedLayer).setNumbersSize(AdGate.progressToSize((float) whichSeek, seekBar.getMax()));
				showToolsValue((float) whichSeek / seekBar.getMax() * 20f);
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbDIAL_R:
			if (clockParams.getDial(selectedLayer) != null) {
				clockParams.getDial(selectedLayer).setRadius(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(whichSeek / (seekBar.getMax() / 2f));
				showCoordinates(clockParams.getDial(selectedLayer));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbDIAL_THETA:
			if (clockParams.getDial(selectedLayer) != null) {
				clockParams.getDial(selectedLayer).setTheta(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
				showCoordinates(clockParams.getDial(selectedLayer));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbDIAL_AI:
			if (clockParams.getDial(selectedLayer) != null) {
				clockParams.getDial(selectedLayer).setStartAngle(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbDIAL_AF:
			if (clockParams.getDial(selectedLayer) != null) {
				clockParams.getDial(selectedLayer).setEndAngle(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbDIAL_X:
			if (clockParams.getDial(selectedLayer) != null) {
				clockParams.getDial(selectedLayer).setXY(AdGate.progressToPosition(whichSeek, seekBar.getMax()),
						clockParams.getDial(selectedLayer).getY());
				showToolsValue(clockParams.getDial(selectedLayer).getX());
				showCoordinates(clockParams.getDial(selectedLayer));
			} else
				return;
			break;
		case R.id.sbDIAL_Y:
			if (clockParams.getDial(selectedLayer) != null) {
				clockParams.getDial(selectedLayer).setXY(clockParams.getDial(selectedLayer).getX(),
						AdGate.progressToPosition(whichSeek, seekBar.getMax()));
				showToolsValue(clockParams.getDial(selectedLayer).getY());
				showCoordinates(clockParams.getDial(selectedLayer));
			} else
				return;
			break;
		case R.id.sbEXTRA_SIZE:
			if (clockParams.getExtra(selectedLayer) != null) {
				clockParams.getExtra(selectedLayer).setSize(AdGate.progressToSize((float) whichSeek, seekBar.getMax()));
				showToolsValue(((float) whichSeek / (float) seekBar.getMax()) * 20f);
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbEXTRA_ROTATION:
			if (clockParams.getExtra(selectedLayer) != null) {
				clockParams.getExtra(selectedLayer).setShadowOffset((int) AdGate.progressToAngle(whichSeek, seekBar.getMax()));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbEXTRA_R:
			if (clockParams.getExtra(selectedLayer) != null) {
				clockParams.getExtra(selectedLayer).setRadius(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(whichSeek / (seekBar.getMax() / 2f));
				showCoordinates(clockParams.getExtra(selectedLayer));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbEXTRA_THETA:
			if (clockParams.getExtra(selectedLayer) != null) {
				clockParams.getExtra(selectedLayer).setTheta(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
				showCoordinates(clockParams.getExtra(selectedLayer));
				redrawRequired = true;
			} else
				return;
			break;
		case R.id.sbEXTRA_X:
			if (clockParams.getExtra(selectedLayer) != null) {
				clockParams.getExtra(selectedLayer).setXY(AdGate.progressToPosition(whichSeek, seekBar.getMax()),
						clockParams.getExtra(selectedLayer).getY());
				showToolsValue(clockParams.getExtra(selectedLayer).getX());
				showCoordinates(clockParams.getExtra(selectedLayer));
			} else
				return;
			break;
		case R.id.sbEXTRA_Y:
			if (clockParams.getExtra(selectedLayer) != null) {
				clockParams.getExtra(selectedLayer).setXY(clockParams.getExtra(selectedLayer).getX(),
						AdGate.progressToPosition(whichSeek, seekBar.getMax()));
				showToolsValue(clockParams.getExtra(selectedLayer).getY());
				showCoordinates(clockParams.getExtra(selectedLayer));
			} else
				return;
			break;
		case R.id.sbHAND_LW:
			if (clockParams.getHand(selectedLayer) != null) {
				clockParams.getHand(selectedLayer).setLineWidth(AdGate.progressToWidth(whichSeek, seekBar.getMax()));
				showToolsValue(AdGate.progressToWidth(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbHAND_OW:
			if (clockParams.getHand(selectedLayer) != null) {
				clockParams.getHand(selectedLayer).setOutlineWidth(AdGate.progressToWidth(whichSeek, seekBar.getMax()));
				showToolsValue(AdGate.progressToWidth(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbHAND_R0:
			if (clockParams.getHand(selectedLayer) != null) {
				clockParams.getHand(selectedLayer).setR0(AdGate.progressToRadius(whichSeek, seekBar.getMax()));
				showToolsValue(AdGate.progressToRadius(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbHAND_R1:
			if (clockParams.getHand(selectedLayer) != null) {
				clockParams.getHand(selectedLayer).setR1(AdGate.progressToRadius(whichSeek, seekBar.getMax()));
				showToolsValue(AdGate.progressToRadius(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbHAND_AI:
			if (clockParams.getHand(selectedLayer) != null) {
				clockParams.getHand(selectedLayer).setStartAngle(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbHAND_AF:
			if (clockParams.getHand(selectedLayer) != null) {
				clockParams.getHand(selectedLayer).setEndAngle(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
			} else
				return;
			break;
		case R.id.sbHAND_R:
			if (clockParams.getHand(selectedLayer) != null) {
				clockParams.getHand(selectedLayer).setRadius(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(whichSeek / (seekBar.getMax() / 2f));
				showCoordinates(clockParams.getHand(selectedLayer));
			} else
				return;
			break;
		case R.id.sbHAND_THETA:
			if (clockParams.getHand(selectedLayer) != null) {
				clockParams.getHand(selectedLayer).setTheta(whichSeek / (seekBar.getMax() / 2f));
				showToolsValue(AdGate.progressToAngle(whichSeek, seekBar.getMax()));
				showCoordinates(clockParams.getHand(selectedLayer));
			} else
				return;
			break;
		case R.id.sbHAND_X:
			if (clockParams.getHand(selectedLayer) != null) {
				clockParams.getHand(selectedLayer).setXY(AdGate.progressToPosition(whichSeek, seekBar.getMax()),
						clockParams.getHand(selectedLayer).getY());
				showToolsValue(clockParams.getHand(selectedLayer).getX());
				showCoordinates(clockParams.getHand(selectedLayer));
			} else
				return;
			break;
		case R.id.sbHAND_Y:
			if (clockParams.getHand(selectedLayer) != null) {
				clockParams.getHand(selectedLayer).setXY(clockParams.getHand(selectedLayer).getX(),
						AdGate.progressToPosition(whichSeek, seekBar.getMax()));
				showToolsValue(clockParams.getHand(selectedLayer).getY());
				showCoordinates(clockParams.getHand(selectedLayer));
			} else
				return;
			break;
		default:
			return;
		}
		clockView.setFaceWithRecreate(clockParams, redrawRequired);
	}

	/**
	 * Polar form prints the radius to two places and theta × 360 as whole degrees: radius 0.5 and
	 * theta 0.25 give "(0.50/90º)". XY form prints both to two places. String.format uses the
	 * default locale, so the decimal separator may be a comma.
	 */
	private void showCoordinates(ElementParameters elemParams) {
		TextView tvCoordinates = (TextView) findViewById(R.id.tvCoord);
		if (tvCoordinates != null)
			if (!modeXY)
				tvCoordinates.setText("(" + String.format("%.2f", elemParams.getRadius()) + "/"
						+ String.format("%1.0f", elemParams.getTheta() * 360f) + "\u00ba)");
			else {
				tvCoordinates.setText("(" + String.format("%.2f", elemParams.getX()) + ";"
						+ String.format("%.2f", elemParams.getY()) + ")");
			}
	}

	/**
	 * Four decimal places; onStopTrackingTouch clears the text.
	 */
	private void showToolsValue(float value) {
		TextView tvPreview = (TextView) findViewById(R.id.tvTools);
		if (tvPreview != null)
			tvPreview.setText("(" + String.format("%.4f", value) + ")");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		TextView tvPreview = (TextView) findViewById(R.id.tvTools);
		if (tvPreview != null)
			tvPreview.setText("");
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Writes a toggled checkbox into the element. setChecked calls from loadParameterValues also
	 * arrive here when the state changes, writing the same value back. Hand flags pass false as
	 * the redraw flag and the others true; an unknown id is logged and nothing is redrawn.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean redrawRequired = false;
		switch (buttonView.getId()) {
		case R.id.cbBOX_EMBOSS_RING:
			clockParams.getBox(selectedLayer).setRingEmbossed(buttonView.isChecked());
			redrawRequired = true;
			break;
		case R.id.cbBOX_EMBOSS_CENTER:
			clockParams.getBox(selectedLayer).setEmbossed(buttonView.isChecked());
			redrawRequired = true;
			break;
		case R.id.cbDIAL_FILLED:
			clockParams.getDial(selectedLayer).setFilled(buttonView.isChecked());
			redrawRequired = true;
			break;
		case R.id.cbDIAL_EMBOSS_POS:
			clockParams.getDial(selectedLayer).setEmbossed(buttonView.isChecked());
			redrawRequired = true;
			break;
		case R.id.cbDIAL_EMBOSS_NUMBER:
			clockParams.getDial(selectedLayer).setNumbersEmbossed(buttonView.isChecked());
			redrawRequired = true;
			break;
		case R.id.cbDIAL_SHADOW_NUMBER:
			clockParams.getDial(selectedLayer).setNumbersShadow(buttonView.isChecked());
			redrawRequired = true;
			break;
		case R.id.cbNUMBERS_ROTATED:
			clockParams.getDial(selectedLayer).setNumbersRotated(buttonView.isChecked());
			redrawRequired = true;
			break;
		case R.id.cbEXTRA_SHADOW:
			clockParams.getExtra(selectedLayer).setShadow(buttonView.isChecked());
			redrawRequired = true;
			break;
		case R.id.cbEXTRA_EMBOSS:
			clockParams.getExtra(selectedLayer).setEmbossed(buttonView.isChecked());
			redrawRequired = true;
			break;
		case R.id.cbHAND_FILLED:
			clockParams.getHand(selectedLayer).setFilled(buttonView.isChecked());
			break;
		case R.id.cbHAND_OPEN:
			clockParams.getHand(selectedLayer).setOpen(buttonView.isChecked());
			break;
		case R.id.cbHAND_EMBOSS:
			clockParams.getHand(selectedLayer).setEmbossed(buttonView.isChecked());
			break;
		case R.id.cbHAND_SHADOW:
			clockParams.getHand(selectedLayer).setShadow(buttonView.isChecked());
			break;
		case R.id.cbPOSENABLED:
			// The tag is a character followed by a position index; checked stores the index as
			// text, unchecked stores "E". A tag such as "x3" unchecked sets positions[3] to "E",
			// which the dial button label then leaves out.
			String[] posList = clockParams.getDial(selectedLayer).getPositions();
			int val = Integer.decode(((String) buttonView.getTag()).substring(1));
			posList[val] = isChecked ? Integer.toString(val) : "E";
			clockParams.getDial(selectedLayer).setPositions(posList);
			redrawRequired = true;
			break;
		default:
			Log.d("WatchMaker", "Unexpected cb! ViewID:" + Integer.toHexString(buttonView.getId()));
			return;
		}
		clockView.setFaceWithRecreate(clockParams, redrawRequired);
	}

	/**
	 * The tag is parsed before the focus test, so each view given this listener needs a tag of one
	 * character and a number. On losing focus a number field stores its text at that index,
	 * growing the array to index + 1: three numbers and index 5 give six slots with 3 and 4 null.
	 * The face is rebuilt afterwards.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		boolean redrawRequired = false;
		int val = Integer.decode(((String) v.getTag()).substring(1));
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.etNUMBER:
				if (clockParams != null && clockParams.getElement(selectedLayer) != null) {
					String[] markList = clockParams.getDial(selectedLayer).getNumbers();
					if (markList == null)
						markList = new String[val + 1];
					else if (val >= markList.length) {
						String[] ml = new String[val + 1];
						System.arraycopy(markList, 0, ml, 0, ml.length < markList.length ? ml.length : markList.length);
						markList = ml;
					}
					markList[val] = ((EditText) v).getText().toString();
					clockParams.getDial(selectedLayer).setNumbers(markList);
					redrawRequired = true;
				}
				clockView.setFaceWithRecreate(clockParams, redrawRequired);
				break;
			default:
				Log.d("WatchMaker", "Unexpected EditText! ViewID:" + Integer.toHexString(v.getId()));
				break;
			}
		}
	}

	/*******************************************************************************************
	 * M E N U
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		// The menu comes from watchmaker_menu, and its items are handled in onOptionsItemSelected.
		mi.inflate(R.menu.watchmaker_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;
		Intent intent;
		switch (item.getItemId()) {
		// The up button asks before leaving, as back does in onKeyDown, but uses
		// FinishDialogListener for Yes.
		case android.R.id.home:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.back_msg).setCancelable(false)
			.setPositiveButton(R.string.yes, new FinishDialogListener(this))
			.setNegativeButton(R.string.no, new DialogCancelListener(this));
			builder.create().show();
			processed = true;
			break;
		case R.id.main_menu_help:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(
					R.string.editorHelp_link))));
			processed = true;
			break;
		case R.id.menu_save:
			AlertDialog alert = null;
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			final EditText etInput = new EditText(this);
			// Name prompt prefilled with the face name; TrimmedTextSaveListener handles Ok.
			etInput.setText(clockParams.getName());
			alertBuilder.setView(etInput).setTitle(R.string.ask_for_name);
			alertBuilder.setPositiveButton(R.string.ok, new TrimmedTextSaveListener(this, etInput));
			alertBuilder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));

			alert = alertBuilder.create();
			alert.show();
			processed = true;
			break;
		case R.id.menu_map:
			intent = new Intent().setClass(getBaseContext(), ClockMap.class);
			// The map screen gets the face and the selected layer; its result, code 65284,
			// replaces the face in onActivityResult.
			intent.putExtra("cp", clockParams);
			intent.putExtra("layer", selectedLayer);
			startActivityForResult(intent, 65284);
			processed = true;
			break;
		case R.id.menu_preferences:
			// Changes made in the preferences screen come back through onSharedPreferenceChanged.
			startActivity(new Intent(getBaseContext(), WatchmakerPreferences.class));
			processed = true;
			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	/**
	 * Sets defaults on the element passed in and returns that same object. Type 0 is cast to a
	 * hand and gets a division count for its function; type 2 is cast to an extra and gets a text
	 * template for its function, with "watchface.example" for unlisted functions. Hand functions
	 * not listed keep their divisions and other types come back untouched; a type that does not
	 * match the class throws ClassCastException.
	 */
	static ElementParameters resetToDefaults(ElementParameters elemParams) {
		switch (elemParams.getType()) {
		case 0: {
			HandParameters hp = (HandParameters) elemParams;
			switch (hp.getFunction()) {
			case 2:
			case 1:
			case 10:
				// For example, function 1 gets 60 divisions and function 8 gets 512.
				hp.setDivisions(60);
				break;
			case 25:
				hp.setDivisions(2);
				break;
			case 0:
				hp.setDivisions(12);
				break;
			case 4:
			case 18:
			case 19:
			case 11:
			case 23:
			case 24:
				hp.setDivisions(100);
				break;
			case 7:
				hp.setDivisions(31);
				break;
			case 22:
			case 26:
			case 27:
			case 34:
			case 35:
			case 9:
				hp.setDivisions(12);
				break;
			case 15:
			case 16:
			case 17:
				hp.setDivisions(100);
				break;
			case 12:
			case 13:
			case 14:
				hp.setDivisions(50);
				break;
			case 5:
				hp.setDivisions(40);
				break;
			case 8:
				hp.setDivisions(512);
				break;
			case 6:
				hp.setDivisions(7);
				break;
			case 21:
				hp.setDivisions(52);
				break;
			case 3:
				hp.setDivisions(200);
				break;
			case 20:
				hp.setDivisions(365);
				break;
			}
			return hp;
		}
		case 2: {
			ExtraParameters ep = (ExtraParameters) elemParams;
			switch (ep.getFunction()) {
			case 11:
				ep.setText("%d%%");
				break;
			case 12:
				ep.setText("%d\u00baC");
				break;
			case 16:
				ep.setText("%d F");
				break;
			case 15:
				ep.setText("%d F");
				break;
			case 13:
				ep.setText("%d\u00baC");
				break;
			case 17:
				ep.setText("%d F");
				break;
			case 14:
				ep.setText("%d\u00baC");
				break;
			case 22:
				ep.setText("%d%%");
				break;
			case 21:
			case 4:
				ep.setText("%d%%");
				break;
			case 23:
				ep.setText("%2.0f%%");
				break;
			case 6:
			case 7:
				ep.setText("%d");
				break;
			case 2:
				ep.setText("%d");
				break;
			case 0:
			case 9:
				ep.setText("E dd");
				break;
			case 5:
			case 8:
				ep.setText("kk:mm:ss");
				break;
			case 18:
				ep.setText("kk:mm");
				break;
			case 25:
			case 26:
			case 28:
			case 29:
				ep.setText("kk:mm");
				break;
			default:
				ep.setText("watchface.example");
				break;
			}
			return ep;
		}
		default:
			return elemParams;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled pick changes nothing.
		if (resultCode == RESULT_OK) {
			// Sound picker requests use codes 1 to 65280, and every other request code in this
			// activity is 65281 or higher. Anything below 65281 is therefore treated as an audio
			// result. The code is turned back into a slot index by subtracting one, so code 1
			// becomes slot 0.
			if (requestCode < 65281) { // audio file request.
				requestCode &= 0xFFFF;
				requestCode -= 1;
				// The picked URI string goes into the slot, growing the array to slot + 1 when
				// needed: four sounds and slot 6 give seven entries with 4 and 5 null.
				String[] sounds = clockParams.getHand(selectedLayer).getSounds();
				if (sounds == null)
					sounds = new String[requestCode + 1];
				else if (requestCode >= sounds.length) {
					String[] sndN = new String[requestCode + 1];
					System.arraycopy(sounds, 0, sndN, 0, sndN.length < sounds.length ? sndN.length : sounds.length);
					sounds = sndN;
				}
				sounds[requestCode] = data.getDataString();
				clockParams.getHand(selectedLayer).setSounds(sounds);
			} else
				switch (requestCode) {
				case 65281:
					// Fetch clock parameters with chosen key.
					clockParams = ClockStorage.readClock(Integer.decode(data.getAction()).intValue(),
							getApplicationContext(), "com.galvotra.LiveClock.clock");
					// The new face is drawn at once; the layer list and panel are not rebuilt in
					// this case.
					clockView.setFaceWithRecreate(clockParams, true);
					break;
				case 65284: {
					Bundle extras = data.getExtras();
					// The map returns the whole face, and its assets are resolved before use.
					clockParams = extras.getParcelable("cp");
					clockParams.resolveElementAssets(getApplicationContext());
					// The selection comes as text with the layer after an underscore, so "x_5"
					// selects layer 5; an empty string keeps the current selection.
					String sel = extras.getString("obj");
					if (!"".equals(sel)) {
						String[] layers = sel.split("_");
						selectedLayer = Integer.decode(layers[1]);
						showElementPanel();
					}
					populateLayerList((LinearLayout) findViewById(R.id.llLayers));
					clockView.setFaceWithRecreate(clockParams, true);
					break;
				}
				// Result of the element editor: a type character, layer, element and action code.
				// Action 1 with 'E' replaces the slot when layer lies between 1 and 39, 'X'
				// inserts a new element, and action 2 replaces any slot from 0 up.
				case 65302: {
					Bundle extras = data.getExtras();
					char type = extras.getChar("type");
					int layer = extras.getInt("layer");
					ElementParameters elemParams = extras.getParcelable("element");
					int action = extras.getInt("action");
					switch (action) {
					case 1:
						switch (type) {
						case 'E':
							if (clockParams != null && layer > 0 && layer < 40)
								clockParams.setElement(layer, elemParams);
							break;
						case 'X':
							// Reset parameters to sane values.
							ElementParameters ep1 = resetToDefaults(elemParams);
							// Attempt to add it if there is a free space, else, find position and
							// shift the other layers.
							if (selectedLayer == -1) {
								// With no selection the new element aims at slot 39, the top of
								// the 40 slots.
								selectedLayer = 40 - 1;
								ep1.setId(selectedLayer);
							}
							int target = selectedLayer;
							// For an occupied target the slot above is taken if free; otherwise
							// the nearest free slot below, then above, is found, and the elements
							// between it and the target shift by one with their ids renumbered.
							if (clockParams.getElement(target) != null) {
								// use the slot just above if it is free
								if (target + 1 < 40 && clockParams.getElement(target + 1) == null)
									target += 1;
								else {
									int i;
									// look for a free slot below
									for (i = target; i >= 0 && clockParams.getElement(i) != null; i--)
										;
									if (i < 0) // no space under
										for (i = target; i < 40
										&& clockParams.getElement(i) != null; i++)
										;
									// re-index from selected level, up or down depending on location
									if (i < target) {
										for (; i < target; i++) {
											if (clockParams.setElement(i, clockParams.getElement(i + 1)) != null)
												clockParams.getElement(i).setId(i);
										}
									} else if (i > target) {
										for (; i > target + 1; i--) {
											if (clockParams.setElement(i, clockParams.getElement(i - 1)) != null)
												clockParams.getElement(i).setId(i);
										}
										target += 1;
									}
								}
							}
							// The selection follows the new element, whose id is set to its slot.
							selectedLayer = target;
							clockParams.setElement(selectedLayer, ep1);
							ep1.setId(selectedLayer);
							break;
						}
						break;
					case 2:
						if (layer >= 0)
							clockParams.setElement(layer, elemParams);
						break;
					}
					// The layer list and panel are rebuilt for any result of this code.
					populateLayerList((LinearLayout) findViewById(R.id.llLayers));
					showElementPanel();
					break;
				}
				default: {
					// Other codes carry a picked file: a hand image (65283), a box image (65282)
					// or a font.
					Uri imageUri = data.getData();
					if (imageUri != null) {
						String imagePathStr = "";
						// Content URIs are resolved to a file path through the media store. File
						// URIs are decoded directly, and any other scheme, or a provider without
						// that column or row, leaves the path empty.
						if ("content".equals(imageUri.getScheme())) {
							Cursor cursor = this.managedQuery(imageUri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
									null, null, null);
							int column_index = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
							if (column_index >= 0 && cursor.moveToFirst())
								imagePathStr = cursor.getString(column_index);
						} else if ("file".equals(imageUri.getScheme()))
							imagePathStr = Uri.decode(imageUri.getSchemeSpecificPart());

						try {
							String fileName;
							switch (requestCode) {
							case 65283:
								// Hand images are saved resized under a name built from the
								// element id, and the returned name becomes the hand's path.
								fileName = ClockUtils.saveResizedImage(getApplicationContext(), imagePathStr, "h"
										+ clockParams.getHand(selectedLayer).getId()
										+ "_0.png.pmd", true, "com.galvotra.LiveClock.clock");
								clockParams.getHand(selectedLayer).setPath(fileName);
								break;
							case 65282:
								// Box style 13 passes false as the force flag, other styles true.
								boolean force = (clockParams.getBox(selectedLayer).getStyle() != 13);
								fileName = ClockUtils.saveResizedImage(getApplicationContext(), imagePathStr, "f"
										+ clockParams.getBox(selectedLayer).getId()
										+ "_0.png.pmd", force, "com.galvotra.LiveClock.clock");
								clockParams.getBox(selectedLayer).setImagePath(fileName);
								break;
							default:
								// Copy the chosen font into the app folder and remember its path.
								imagePathStr = ClockUtils.copyFileToFolder(imagePathStr, getBaseContext().getResources()
										.getString(R.string.app_dir));
								// Font request codes carry the layer index. Dials use 65440 plus
								// the layer and extras use 65480 plus the layer, so dial layer 3
								// arrives as 65443. The 40 layers of each stay clear of the other
								// requests.
								if (requestCode >= 65440 && requestCode < 65480) {
									clockParams.getDial(requestCode - 65440).setFontPath(imagePathStr);
								} else if (requestCode >= 65480) {
									clockParams.getExtra(requestCode - 65480).setFontPath(imagePathStr);
								}
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				}
		}
	}

	/**
	 * Splits the numbers text at newlines into the dial's numbers: "12\n\n3" gives {"12","","3"},
	 * keeping the empty entry in the middle while trailing ones are dropped. Returns false so the
	 * field still handles the action.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.etEditNumbers:
			String sT = ((EditText) v).getText().toString();
			String[] markList = sT.split("\n");
			clockParams.getDial(selectedLayer).setNumbers(markList);
			clockView.setFaceWithRecreate(clockParams, true);
			break;
		}
		return false;
	}

	/**
	 * For the extra's text field, each key event copies the text into the element and redraws. A
	 * key listener runs before the field handles the key, so on the down event the text is still
	 * the old one and the up event carries the change. Returns false so the field still receives
	 * the key.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (v.getId()) {
		case R.id.etEXTRA_TEXT: {
			String sT = ((EditText) v).getText().toString();
			clockParams.getExtra(selectedLayer).setText(sT);
			clockView.setFaceWithRecreate(clockParams, true);
			break;
		}
		case R.id.etEditNumbers: {
			onEditorAction((TextView) v, 0, null);
		}
		}
		return false;
	}

	/**
	 * Rereads level, shows the XY toggle only at level 4, and on a level change clears
	 * svParameters so the next show rebuilds panels with the new thresholds; onResume is then
	 * called directly.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			level = Integer.decode(sharedPreferences.getString("level", getResources().getString(R.string.level_default)));
		} catch (Exception e) {
			level = 1;
		}
		if(level == 4)
			findViewById(R.id.bModeXY).setVisibility(View.VISIBLE);
		else 
			findViewById(R.id.bModeXY).setVisibility(View.GONE);

		if ("level".equals(key))
			((ViewGroup) findViewById(R.id.svParameters)).removeAllViews();

		onResume();
	}

	/**
	 * Builds RRGGBB in upper-case hex, padding single digits and dropping alpha: 0xFF0A80FF gives
	 * "0A80FF".
	 */
	static String colorToHex(int allColor) {
		int red = Color.red(allColor);
		int green = Color.green(allColor);
		int blue = Color.blue(allColor);

		String redString = red < 16 ? "0" : "";
		redString += Integer.toHexString(red).toUpperCase();

		String greenString = green < 16 ? "0" : "";
		greenString += Integer.toHexString(green).toUpperCase();

		String blueString = blue < 16 ? "0" : "";
		blueString += Integer.toHexString(blue).toUpperCase();
		return redString + greenString + blueString;
	}

	/**
	 * Touching a spinner, seek bar or edit text selects the row that holds it; returning false
	 * lets the widget handle the touch as usual.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (!v.getClass().getName().contains("LinearLayout") && !v.getClass().getName().contains("CheckBox"))
			selectRow(((View) v.getParent()).getId());
		return false;
	}

	/**
	 * Applies the view mode stored in the button tag: "3" hides every layer but the selected one,
	 * "0" shows all layers, "2" debugs the selected layer and "1" shows the debug overlay.
	 */
	final void applyModeButton(View btnDraw) {
		// Tag "3" with a layer hides the 40 slots and then unhides the selected one; without a
		// layer it leaves the flags alone. A tag outside "0" to "3" only triggers the redraw at
		// the end.
		if (btnDraw.getTag().equals("3")) {
			if (selectedLayer >= 0) {
				for (int i = 0; i < 40; i++)
					clockParams.setHidden(i, true);
				clockParams.setHidden(selectedLayer, false);
			}
			btnDraw.setBackgroundResource(R.drawable.ic_menu_view_2);
		} else if (btnDraw.getTag().equals("0")) {
			// Unhides the 40 slots and clears debug drawing.
			for (int i = 0; i < 40; i++)
				clockParams.setHidden(i, false);
			clockView.hideDebug();
			btnDraw.setBackgroundResource(R.drawable.ic_menu_view_0);
		} else if (btnDraw.getTag().equals("2")) {
			if (selectedLayer >= 0)
				clockView.setDebugMode(selectedLayer);
			btnDraw.setBackgroundResource(R.drawable.ic_menu_view_2);
		} else if (btnDraw.getTag().equals("1")) {
			btnDraw.setBackgroundResource(R.drawable.ic_menu_view_1);
			clockView.showDebugOverlay();
		}
		clockView.setFaceWithRecreate(clockParams, true);
	}
}
