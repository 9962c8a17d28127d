package com.galvotra.LiveClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvotra.LiveClock.provider.ClockProvider;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.ClockStorage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchMakerTest {
	private static final String AUTHORITY = "com.galvotra.LiveClock.clock";

	@Before
	public void startProviders() {
		// The provider is set up again before each test, under the authority save() reads from.
		Robolectric.setupContentProvider(ClockProvider.class, AUTHORITY);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The editor as DeskClock's Edit opens it, on the first seeded face. */
	private static WatchMaker editor() {
		// "value" is the face index as a string; "showTip" makes the editor open with its first
		// tip.
		Intent edit = new Intent().putExtra("value", "1").putExtra("showTip", true);
		WatchMaker editor = Robolectric.buildActivity(WatchMaker.class, edit).setup().get();
		idle();
		return editor;
	}

	private static LinearLayout layers(WatchMaker editor) {
		return (LinearLayout) editor.findViewById(R.id.llLayers);
	}

	/** Taps the layer button of the given layer in the strip. */
	private static void tapLayer(WatchMaker editor, int layer) {
		LinearLayout strip = layers(editor);
		for (int i = 0; i < strip.getChildCount(); i++) {
			// Each strip button carries its ElementParameters as its tag, so layers are found by
			// layer number, not by position.
			if (((com.galvotra.clock.data.ElementParameters) strip.getChildAt(i).getTag()).getLayer() == layer) {
				strip.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no layer " + layer);
	}

	private static ClockParameters save(WatchMaker editor, String name) throws Exception {
		shadowOf(editor).clickMenuItem(R.id.menu_save);
		ShadowAlertDialog ask = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		((EditText) ask.getView()).setText(name);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Saving finishes the editor off the main thread; poll up to 5 s.
		for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// The result's action holds the saved face's index; Integer.decode also accepts "0x" and
		// leading-zero forms.
		int index = Integer.decode(shadowOf(editor).getResultIntent().getAction());
		return ClockStorage.readClock(index, editor, AUTHORITY);
	}

	/** Hands the kind picker's answer for a request back to the editor. */
	private static void pickKind(WatchMaker editor, boolean delete, int position) {
		// Replays the editor's request into a real picker, then hands the picker's result back as
		// the editor's result.
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		ClockElement picker = Robolectric.buildActivity(ClockElement.class, request).setup().get();
		if (delete) {
			picker.findViewById(R.id.bDeleteElement).performClick();
		} else {
			GridView grid = (GridView) picker.findViewById(R.id.gvElements);
			grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		}
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void editorOpensOnTheFaceAndListsItsLayers() {
		WatchMaker editor = editor();
		assertEquals("Classic", editor.clockParams.getThemeName());
		// The Classic face has six layers.
		assertEquals(6, layers(editor).getChildCount());
		assertEquals(editor.getString(R.string.watchmaker_first_tip),
				shadowOf(editor).getNextStartedActivity().getStringExtra("msg"));
	}

	@Test
	public void aHandsSliderChangesTheSavedFace() throws Exception {
		WatchMaker editor = editor();
		float before = editor.clockParams.getHand(4).getR1();
		tapLayer(editor, 4);
		editor.findViewById(R.id.tvHAND_R1).performClick();
		for (int i = 0; i < 5; i++) {
			// Tapping R1 selects it for the volume keys; five presses must raise it.
			editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		}
		ClockParameters saved = save(editor, "Longer minutes");
		assertEquals("Longer minutes", saved.getThemeName());
		assertTrue(saved.getHand(4).getR1() > before);
		assertEquals(saved.getHand(4).getR1(), editor.clockParams.getHand(4).getR1(), 1e-6);
	}

	@Test
	public void aLayerIsAddedFromTheKindPickerAndDeletedAgain() throws Exception {
		WatchMaker editor = editor();
		tapLayer(editor, 5);
		editor.findViewById(R.id.ibAddLayer).performClick();
		// The first text kind, after the hands and dials: a date.
		pickKind(editor, false, IconResources.handIndexes.length + IconResources.markIndexes.length);
		// The added layer takes the next index, 6.
		assertEquals(7, layers(editor).getChildCount());
		assertEquals("Date", editor.clockParams.getExtra(6).getName());
		assertEquals("E dd", editor.clockParams.getExtra(6).getText());

		tapLayer(editor, 2);
		// The first tap selects layer 2; tapping the selected layer again opens the kind picker.
		tapLayer(editor, 2);
		pickKind(editor, true, 0);
		// Deleting leaves an empty slot at index 2 rather than shifting later layers, so layer 6
		// keeps its index.
		assertNull(editor.clockParams.getElement(2));
		assertEquals(6, layers(editor).getChildCount());
		ClockParameters saved = save(editor, "Classic");
		assertNull(saved.getExtra(2));
		assertEquals("E dd", saved.getExtra(6).getText());
	}

	/** A picture of one colour, as a picker hands over a PNG file. */
	public static File picture(String name, int width, int height, int color) throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		FileOutputStream out = new FileOutputStream(picked);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return picked;
	}

	@Test
	public void aHandPicturePickedOnAFreshInstallIsSavedAndReadBack() throws Exception {
		// A 20 × 80 picture; pixel (10, 40) is its centre.
		File picked = picture("hand.png", 20, 80, Color.MAGENTA);
		WatchMaker editor = editor();
		tapLayer(editor, 4);
		editor.findViewById(R.id.bHAND_PATH).performClick();
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The hand's stored path is read back through the content resolver, so it must be a Uri
		// the resolver can open.
		Bitmap read = BitmapFactory.decodeStream(editor.getContentResolver()
				.openInputStream(Uri.parse(editor.clockParams.getHand(4).getPath())));
		assertEquals(Color.MAGENTA, read.getPixel(10, 40));
	}

	@Test
	public void eachPickerItemNamesItsKind() {
		WatchMaker editor = editor();
		editor.findViewById(R.id.ibAddLayer).performClick();
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		GridView grid = (GridView) Robolectric.buildActivity(ClockElement.class, request).setup().get()
				.findViewById(R.id.gvElements);
		// Kinds run hands, then marks, then text, so the first text kind sits at hands + marks.
		int date = IconResources.handIndexes.length + IconResources.markIndexes.length;
		assertEquals("Hours", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
		assertEquals("Date", ((TextView) grid.getAdapter().getView(date, null, grid)).getText().toString());
	}

	private static void typeExpression(WatchMaker editor, String text) {
		editor.findViewById(R.id.tvFUNCTION_EXPR).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		((EditText) dialog.getView()).setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void aBadExpressionShowsTheErrorAndKeepsTheOldOne() {
		WatchMaker editor = editor();
		tapLayer(editor, 5);
		typeExpression(editor, "sec % 60");
		assertEquals("sec % 60", editor.clockView.getFaceParameters().getHand(5).getExpression());
		// Drains whatever the first entry started, so the next read is the error message.
		shadowOf(editor).getNextStartedActivity();

		typeExpression(editor, "sec +");
		Intent error = shadowOf(editor).getNextStartedActivity();
		assertEquals(CustomMessage.class.getName(), error.getComponent().getClassName());
		assertTrue(error.getStringExtra("msg").length() > 0);
		// The rejected expression leaves the accepted one in place.
		assertEquals("sec % 60", editor.clockView.getFaceParameters().getHand(5).getExpression());
	}

	@Test
	public void aSoundPickedForALateDivisionFillsThatSlot() {
		WatchMaker editor = editor();
		tapLayer(editor, 3);
		editor.findViewById(R.id.tvDIVISIONS).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("365");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		editor.findViewById(R.id.bSOUNDS).performClick();
		android.widget.ListView slots = (android.widget.ListView) editor.findViewById(R.id.sView);
		// A long press on a slot's button asks for a sound file.
		slots.getAdapter().getView(300, null, slots).findViewById(R.id.ibSOUND).performLongClick();
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/chime.ogg")));
		assertEquals("file:///sdcard/chime.ogg", editor.clockParams.getHand(3).getSounds()[300]);
	}

	/** Fingers on the face's middle row, spread apart from its centre by the given distance. */
	private static MotionEvent fingers(WatchMaker editor, long time, int action, int count, float spread) {
		int[] face = new int[2];
		editor.clockView.getLocationInWindow(face);
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			fingers[i].id = i;
			// The two fingers sit at the centre ± spread on the face's middle row.
			at[i].x = face[0] + editor.clockView.getWidth() / 2f + (i == 0 ? -spread : spread);
			at[i].y = face[1] + editor.clockView.getHeight() / 2f;
		}
		// Down time 0, no meta or button state, precision 1 and no device, edge flags, source or
		// flags; with count 1 only the first finger is sent.
		return MotionEvent.obtain(0, time, action, count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void spreadingTwoFingersOverALayerZoomsIn() {
		WatchMaker editor = editor();
		tapLayer(editor, 4);
		idle();
		editor.dispatchTouchEvent(fingers(editor, 0, MotionEvent.ACTION_DOWN, 1, 20));
		// The second finger's index (1) is shifted into the action.
		editor.dispatchTouchEvent(fingers(editor, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 20));
		for (int step = 1; step <= 5; step++) {
			// The gap between the fingers grows from 40 px to 2 × 145 = 290 px over five moves 20
			// ms apart.
			editor.dispatchTouchEvent(fingers(editor, 10 + 20 * step, MotionEvent.ACTION_MOVE, 2, 20 + 25 * step));
		}
		assertTrue("zoom " + editor.scale, editor.scale > 1);
	}

	@Test
	public void backWithUnsavedEditsAsksFirst() {
		WatchMaker editor = editor();
		// Back does not finish at once; the dialog's positive button does.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(editor.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(editor.isFinishing());
	}
}
