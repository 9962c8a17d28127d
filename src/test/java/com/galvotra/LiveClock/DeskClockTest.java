package com.galvotra.LiveClock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvotra.LiveClock.provider.ClockProvider;
import com.galvotra.clock.ClockFileIo;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.ClockStorage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galvotra.clock.data.ClockStorageTest.contentOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeskClockTest {
	/**
	 * The authority the clock provider is registered under; the ClockStorage calls pass it too.
	 */
	private static final String AUTHORITY = "com.galvotra.LiveClock.clock";

	/** Android creates the providers when the app starts, before any screen. */
	@Before
	public void startProviders() {
		Robolectric.setupContentProvider(ClockProvider.class, AUTHORITY);
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("1010timeSettings", 0);
	}

	private static void idle() {
		// Runs everything posted to the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's worker threads to report to the main looper. */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 200 tries 25 ms apart, about 5 s, draining the main looper between tries.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue("timed out", done.call());
	}

	private static DeskClock deskClock() {
		// setup runs create, start and resume; idle then runs the work they posted.
		DeskClock clock = Robolectric.buildActivity(DeskClock.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		idle();
		return clock;
	}

	private static void confirmLatestDialog() {
		// Presses the positive button, then runs the work its handler posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void launcherOpensDeskClockOnTheDefaultFace() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Intro intro = Robolectric.buildActivity(Intro.class, launch).setup().get();
		// Intro finishes itself after starting DeskClock.
		waitFor(() -> intro.isFinishing());
		Intent started = shadowOf(intro).getNextStartedActivity();
		assertEquals(DeskClock.class.getName(), started.getComponent().getClassName());

		DeskClock clock = Robolectric.buildActivity(DeskClock.class, started).setup().get();
		idle();
		assertEquals("Classic", clock.clockView.getFaceParameters().getThemeName());
		// The three seed faces. Classic is face 1 and Night face 2, as the swipe test's ClockID
		// shows.
		assertEquals(3, clock.clocks.size());
	}

	@Test
	public void swipeMovesToTheNextFaceAndSavesIt() {
		DeskClock clock = deskClock();
		View face = clock.clockView;
		long down = SystemClock.uptimeMillis();
		float y = face.getHeight() / 2f;
		// For a width of 1000: down at 900, moves to 700, 500, 300 and 100 in 10 ms steps, up at
		// 100 after 50 ms, a fast leftward swipe.
		float start = face.getWidth() * 0.9f;
		face.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, start, y, 0));
		for (int step = 1; step <= 4; step++) {
			face.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE,
					start - step * face.getWidth() * 0.2f, y, 0));
		}
		face.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, face.getWidth() * 0.1f, y, 0));

		assertEquals("Night", clock.currentClock.getThemeName());
		// The newly shown face is saved as ClockID.
		assertEquals(2, prefs().getInt("ClockID", 0));
		assertEquals("Night", ((TextView) clock.clockNameSwitcher.getCurrentView()).getText().toString());
	}

	private static void drag(DeskClock clock, float dx, float dy) throws Exception {
		View face = clock.clockView;
		long down = SystemClock.uptimeMillis();
		float x = face.getWidth() / 2f, y = face.getHeight() / 2f;
		face.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		face.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		// Event times span 200 ms, and 150 ms really pass before the up, so the drag is short and
		// slow.
		Thread.sleep(150);
		face.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void aShortSlowDragSlidesTheFaceBackAndTicksAgain() throws Exception {
		DeskClock clock = deskClock();
		// 60 px to the right is too short to change the face.
		drag(clock, 60, 0);
		// Mode 1 while the face slides back, 0 once it ticks again.
		assertEquals(1, clock.clockView.getMode());
		waitFor(() -> {
			// Each round advances the looper clock by 100 ms so the slide-back animation moves on.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return clock.clockView.getMode() == 0;
		});
		assertEquals("Classic", clock.clockView.getFaceParameters().getThemeName());
	}

	@Test
	public void theFirstBrightnessDragStepsFromAMiddleLevel() throws Exception {
		prefs().edit().putBoolean("screen_brightness", true).commit();
		DeskClock clock = deskClock();
		// An upward drag of a tenth of the face height, with brightness control on.
		drag(clock, 0, -clock.clockView.getHeight() / 10f);
		assertEquals(0.6f, clock.getWindow().getAttributes().screenBrightness, 0.02f);
	}

	@Test
	public void backupThenRestoreBringsBackAChangedFace() throws Exception {
		// The seed bytes are read before the activity touches the face.
		byte[] seed = contentOf(ClockStorage.readClock(1, RuntimeEnvironment.getApplication(), AUTHORITY));
		DeskClock clock = deskClock();
		shadowOf(clock).clickMenuItem(R.id.main_menu_backup);
		String asked = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The path runs from the first '/' of the message to just before its last character.
		String folder = asked.substring(asked.indexOf('/'), asked.length() - 1);
		// A folder in the way of one face's picture makes the backup partial.
		new File(folder, "clock3.png").mkdirs();
		confirmLatestDialog();
		assertEquals(String.format(clock.getString(R.string.backup_partial), folder), ShadowToast.getTextOfLatestToast());
		File appDir = new File(Environment.getExternalStorageDirectory(), "LiveClock");
		// Backup folders start with BK; there must be exactly one.
		File[] backups = appDir.listFiles((dir, name) -> name.startsWith("BK"));
		assertEquals(1, backups.length);
		// The other faces still back up although clock3.png could not be written.
		assertTrue(new File(backups[0], "clock3.dcp").isFile() && new File(backups[0], "clock2.png").isFile());
		// A copy named without a number is no backup of a face and is passed over.
		Files.copy(new File(backups[0], "clock3.dcp").toPath(), new File(backups[0], "clock.dcp").toPath());

		ClockParameters changed = ClockStorage.readClock(1, clock, AUTHORITY);
		changed.setThemeName("Changed");
		// Element 5 is removed, so the restore must bring it back too.
		changed.setElement(5, null);
		ClockStorage.saveClock(changed, clock, AUTHORITY);
		shadowOf(clock).clickMenuItem(R.id.main_menu_edit);
		Intent edit = shadowOf(clock).getNextStartedActivityForResult().intent;
		// Action "1" names the edited face index, which the activity reloads.
		shadowOf(clock).receiveResult(edit, Activity.RESULT_OK, new Intent().setAction("1"));
		assertEquals("Changed", clock.clockView.getFaceParameters().getThemeName());

		shadowOf(clock).clickMenuItem(R.id.main_menu_restore);
		ShadowAlertDialog folders = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The only backup folder.
		folders.clickOnItem(0);
		idle();
		// The restore runs off the main thread behind the progress dialog.
		waitFor(() -> !clock.progressDialog.isShowing());
		assertArrayEquals(seed, contentOf(ClockStorage.readClock(1, clock, AUTHORITY)));
		assertEquals("Classic", clock.clockView.getFaceParameters().getThemeName());
	}

	@Test
	public void shareWritesTheDcpAndPngItAttaches() {
		// The stored username appears in the subject.
		prefs().edit().putString("password", "abcd1").putString("username", "dora").commit();
		DeskClock clock = deskClock();
		shadowOf(clock).clickMenuItem(R.id.main_menu_share);
		Intent chooser = shadowOf(clock).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("application/vnd.galvotra.clock", send.getType());
		assertEquals("Face Classic by dora", send.getStringExtra(Intent.EXTRA_SUBJECT));
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// One dcp and one png, each a non-empty file.
		assertEquals(2, files.size());
		for (Uri file : files) {
			assertTrue(file.getPath(), new File(file.getPath()).length() > 0);
		}
	}

	@Test
	public void aViewedDcpFileShowsAndSaves() throws Exception {
		ClockParameters face = ClockStorage.readClock(3, RuntimeEnvironment.getApplication(), AUTHORITY);
		face.setThemeName("Imported");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "imported.dcp");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// Written in the app's own dcp format, as a shared file would arrive.
		ClockFileIo.writeClock(RuntimeEnvironment.getApplication(), out, face);
		out.close();

		// ACTION_VIEW with the app's MIME type opens the file as a preview.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.galvotra.clock");
		DeskClock clock = Robolectric.buildActivity(DeskClock.class, view).setup().get();
		waitFor(() -> clock.lastClock != null && !clock.progressDialog.isShowing());
		assertEquals(View.VISIBLE, clock.newClockImage.getVisibility());
		assertNotNull(clock.newClockImage.getDrawable());

		shadowOf(clock).clickMenuItem(R.id.menu_save);
		waitFor(() -> clock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(clock).getResultCode());
		// The result action carries the new face's index as text; decode also accepts the 0x and #
		// forms.
		int index = Integer.decode(shadowOf(clock).getResultIntent().getAction());
		assertEquals("Imported", ClockStorage.readClock(index, clock, AUTHORITY).getThemeName());
	}

	@Test
	public void editorResultReloadsTheFace() {
		DeskClock clock = deskClock();
		shadowOf(clock).clickMenuItem(R.id.main_menu_edit);
		Intent edit = shadowOf(clock).getNextStartedActivityForResult().intent;
		assertEquals(WatchMaker.class.getName(), edit.getComponent().getClassName());
		// The editor gets the current face index as a string extra.
		assertEquals("1", edit.getStringExtra("value"));

		ClockParameters edited = ClockStorage.readClock(1, clock, AUTHORITY);
		edited.setThemeName("Edited");
		ClockStorage.saveClock(edited, clock, AUTHORITY);
		shadowOf(clock).receiveResult(edit, Activity.RESULT_OK, new Intent().setAction("1"));
		assertEquals("Edited", clock.clockView.getFaceParameters().getThemeName());
	}

	@Test
	public void resetRestoresTheSeedFaces() throws Exception {
		byte[] seed = contentOf(ClockStorage.readClock(2, RuntimeEnvironment.getApplication(), AUTHORITY));
		ClockParameters changed = ClockStorage.readClock(2, RuntimeEnvironment.getApplication(), AUTHORITY);
		changed.setThemeName("Changed");
		ClockStorage.saveClock(changed, RuntimeEnvironment.getApplication(), AUTHORITY);
		// Start on the changed face.
		prefs().edit().putInt("ClockID", 2).commit();

		DeskClock clock = deskClock();
		shadowOf(clock).clickMenuItem(R.id.main_menu_reset);
		confirmLatestDialog();
		assertTrue(clock.isFinishing());
		assertArrayEquals(seed, contentOf(ClockStorage.readClock(2, clock, AUTHORITY)));
		// Reset also forgets the chosen face.
		assertFalse(prefs().contains("ClockID"));
	}
}
