package com.galvotra.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.ClockStorage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.galvotra.clock.data.ClockStorageTest.contentOf;

/**
 * Native graphics mode makes Bitmap.compress write real PNG bytes, and the byte comparison below
 * relies on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockFileIoTest {
	/**
	 * Image paths are built as content URIs under this authority, so it must match the one the app
	 * resolves.
	 */
	private static final String AUTHORITY = "com.galvotra.LiveClock.clock";

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static File appDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "LiveClock");
		// mkdirs returns false when the folder already exists, so its result is ignored.
		dir.mkdirs();
		return dir;
	}

	private static ClockParameters load(File file, Handler handler) throws IOException {
		// The file reaches the loader as a VIEW intent holding a file: URI, the way an opened .dcp
		// file arrives.
		return ClockFileIo.loadClock(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)), context(), handler, AUTHORITY);
	}

	@Test
	public void writtenClockLoadsBackWithItsEmbeddedImage() throws IOException {
		Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.MAGENTA);
		File texture = new File(appDir(), "f0_3.png.pmd");
		FileOutputStream out = new FileOutputStream(texture);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ClockParameters face = ClockStorage.readClock(3, context(), AUTHORITY);
		// The writer has to resolve this content URI to the PNG written above in order to embed
		// its bytes.
		face.getBox(0).setImagePath("content://" + AUTHORITY + "/f0_3.png.pmd");

		File file = new File(appDir(), "clock3.dcp");
		DataOutputStream dcp = new DataOutputStream(new FileOutputStream(file));
		ClockFileIo.writeClock(context(), dcp, face);
		dcp.close();
		ClockParameters read = load(file, null);

		// A loaded face keeps its picture as f0_0.png.pmd, even though it was written from clock
		// 3, and the bytes must equal the source PNG.
		assertEquals("content://" + AUTHORITY + "/f0_0.png.pmd", read.getBox(0).getImagePath());
		assertArrayEquals(Files.readAllBytes(texture.toPath()), Files.readAllBytes(new File(appDir(), "f0_0.png.pmd").toPath()));
		// contentOf treats an empty sound list as no sounds, so both faces compare on their saved
		// fields alone.
		assertArrayEquals(contentOf(face), contentOf(read));
	}

	/** Writes one mark layer as files before version 4 hold it: its numbers 1 to count and no marks. */
	private static void legacyMarks(DataOutputStream out, int version, int count) throws IOException {
		out.writeInt(count);
		out.writeFloat(0.8f);
		out.writeFloat(1);
		out.writeFloat(0.01f);
		out.writeInt(Color.BLACK);
		out.writeBoolean(true);
		out.writeInt(Color.BLACK);
		out.writeBoolean(false);
		out.writeFloat(1);
		out.writeFloat(5);
		out.writeFloat(0);
		out.writeFloat(0);
		// Versions 2 and 3 differ only in these two flags per mark layer and in the flags on each
		// box and hand.
		if (version > 2) {
			out.writeBoolean(false);
			out.writeBoolean(false);
		}
		// The count is written twice: once as the layer's setting and once as the length of the
		// number list.
		out.writeInt(count);
		for (int i = 1; i <= count; i++) {
			out.writeInt(i);
		}
		// The layer has no marks, so the list is empty.
		out.writeInt(0);
		out.writeInt(0); // no sound frames
	}

	/** Loads a face written as a file of the given version below 4 holds it. */
	private static ClockParameters legacy(int version) throws IOException {
		File file = new File(appDir(), "old" + version + ".dcp");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeUTF("v" + version);
		out.writeUTF("Old face");
		out.writeBoolean(true); // weekday
		out.writeBoolean(false); // month
		out.writeInt(Color.BLACK);
		for (int i = 0; i < 4; i++) {
			out.writeFloat(0.5f);
		}
		// Two boxes come first, then three mark layers of 12, 60 and 60 numbers, then three hands.
		for (int box = 0; box < 2; box++) {
			out.writeInt(Color.WHITE);
			out.writeBoolean(false);
			out.writeInt(Color.BLACK);
			out.writeFloat(0.01f);
			out.writeFloat(1);
			out.writeShort(0); // no picture
			if (version > 2) {
				out.writeBoolean(false);
				out.writeBoolean(false);
			}
		}
		legacyMarks(out, version, 12);
		legacyMarks(out, version, 60);
		legacyMarks(out, version, 60);
		for (int hand = 0; hand < 3; hand++) {
			out.writeInt(1);
			out.writeFloat(0.5f);
			out.writeFloat(0.1f);
			out.writeFloat(0.05f);
			out.writeInt(Color.BLACK);
			out.writeBoolean(true);
			out.writeBoolean(false);
			out.writeFloat(0);
			out.writeFloat(0);
			out.writeShort(0); // no picture
			if (version > 2) {
				out.writeBoolean(false);
			}
		}
		out.close();
		return load(file, null);
	}

	@Test
	public void facesFromVersionsTwoAndThreeLoadWithTheirHands() throws IOException {
		for (int version = 2; version <= 3; version++) {
			ClockParameters read = legacy(version);
			assertEquals("Old face", read.getThemeName());
			// Old files have no element names, so the three hands get default names at element
			// indices 27, 31 and 35.
			assertEquals("Hour hand", read.getHand(27).getName());
			assertEquals("Minute hand", read.getHand(31).getName());
			assertEquals("Second hand", read.getHand(35).getName());
			assertEquals("as many divisions as hours", 12, read.getHand(27).getDivisions());
			assertEquals(60, read.getHand(31).getDivisions());
		}

		// A version 13 face keeps the size it gives its picture.
		File file = new File(appDir(), "old13.dcp");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeUTF("v13");
		out.writeUTF("Framed");
		out.writeChar('F');
		out.writeUTF("Frame");
		for (int i = 0; i < 5; i++) {
			out.writeInt(0); // layer, icon index, colour, style, effect
		}
		out.writeInt(Color.BLACK);
		out.writeFloat(0.01f);
		out.writeFloat(0.5f);
		// The picture is a chunk prefixed with its length: 4, then 4 bytes.
		out.writeShort(4);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.writeShort(-1);
		out.writeBoolean(false);
		out.writeBoolean(false);
		for (int i = 0; i < 4; i++) {
			out.writeFloat(0);
		}
		out.close();
		// The 0.5 written above must come back as the ring radius.
		assertEquals(0.5f, load(file, null).getBox(0).getRingRadius(), 0);
	}

	@Test
	public void newerOrDamagedFilesAreRefused() throws IOException {
		final List<Message> messages = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				// Message.obtain copies the message, because the looper recycles the one it hands
				// in once handleMessage returns.
				messages.add(Message.obtain(message));
			}
		};
		File newer = new File(appDir(), "newer.dcp");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(newer));
		// Version 22 is read further below, so v23 is the first version that is refused.
		out.writeUTF("v23");
		out.close();
		assertNull(load(newer, handler));
		// The refusal is posted, and only reaches handleMessage once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		Message last = messages.get(messages.size() - 1);
		// An arg1 of -1 marks the failure and carries its text in obj.
		assertEquals(-1, last.arg1);
		assertEquals("File version not supported.\nPlease install 1010ti.me lastest release!", last.obj);
		// Without a handler the refusal still gives null rather than an exception.
		assertNull("no handler, no crash", load(newer, null));

		File damaged = new File(appDir(), "damaged.dcp");
		out = new DataOutputStream(new FileOutputStream(damaged));
		out.writeUTF("v22");
		out.writeUTF("Broken");
		out.writeChar('F');
		out.writeUTF("Face");
		for (int i = 0; i < 4; i++) {
			out.writeInt(0);
		}
		out.writeInt(1);
		out.writeInt(0);
		out.writeFloat(0);
		out.writeFloat(1);
		out.writeShort(5000); // no image chunk is this long
		out.close();
		// An image length that runs past the file's end must come out as an IOException with this
		// message.
		try {
			load(damaged, null);
			fail("a damaged file was read");
		} catch (IOException e) {
			assertEquals("Invalid clock file", e.getMessage());
		}
	}
}
