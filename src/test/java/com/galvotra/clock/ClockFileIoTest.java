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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockFileIoTest {
	private static final String AUTHORITY = "com.galvotra.LiveClock.clock";

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static File appDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "LiveClock");
		dir.mkdirs();
		return dir;
	}

	private static ClockParameters load(File file, Handler handler) throws IOException {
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
		face.getBox(0).setLabel("content://" + AUTHORITY + "/f0_3.png.pmd");

		File file = new File(appDir(), "clock3.dcp");
		DataOutputStream dcp = new DataOutputStream(new FileOutputStream(file));
		ClockFileIo.writeClock(context(), dcp, face);
		dcp.close();
		ClockParameters read = load(file, null);

		assertEquals("content://" + AUTHORITY + "/f0_0.png.pmd", read.getBox(0).getLabel());
		assertArrayEquals(Files.readAllBytes(texture.toPath()), Files.readAllBytes(new File(appDir(), "f0_0.png.pmd").toPath()));
		assertArrayEquals(contentOf(face), contentOf(read));
	}

	@Test
	public void newerOrDamagedFilesAreRefused() throws IOException {
		final List<Message> messages = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				messages.add(Message.obtain(message));
			}
		};
		File newer = new File(appDir(), "newer.dcp");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(newer));
		out.writeUTF("v23");
		out.close();
		assertNull(load(newer, handler));
		shadowOf(Looper.getMainLooper()).idle();
		Message last = messages.get(messages.size() - 1);
		assertEquals(-1, last.arg1);
		assertEquals("File version not supported.\nPlease install 1010ti.me lastest release!", last.obj);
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
		try {
			load(damaged, null);
			fail("a damaged file was read");
		} catch (IOException e) {
			assertEquals("Invalid clock file", e.getMessage());
		}
	}
}
