package com.galvotra.LiveClock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galvotra.LiveClock.provider.ClockProvider;
import com.galvotra.LiveClock.provider.CityProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.GalleryServer;
import standin.WeatherServer;

/**
 * Starts the app under Robolectric as Android would: the stand-in servers on 127.0.0.1, then the
 * activity of the launcher intent, which hands on to DeskClock; a screenshot of DeskClock's window
 * goes to target/deskclock.png. Run it with the start command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer weather = WeatherServer.start(WeatherServer.PORT, new File(WeatherServer.DATA));
		GalleryServer gallery = GalleryServer.start(GalleryServer.PORT, new File(GalleryServer.DATA));
		try {
			// Both providers are registered under these authorities before any activity is built.
			Robolectric.setupContentProvider(ClockProvider.class, "com.galvotra.LiveClock.clock");
			Robolectric.setupContentProvider(CityProvider.class, "com.galvotra.LiveClock.city");
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Intro intro = Robolectric.buildActivity(Intro.class, launch).setup().get();
			Intent next = null;
			// Intro hands on asynchronously; drain the main looper for up to 5 s until it starts
			// the next activity.
			for (int i = 0; i < 200 && next == null; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(intro).getNextStartedActivity();
			}
			// visible() attaches the window so the decor view gets a size; at width or height 0,
			// createBitmap would throw.
			DeskClock clock = Robolectric.buildActivity(DeskClock.class, next).setup().visible().get();
			// Runs pending layout and posted work before the window is drawn.
			shadowOf(Looper.getMainLooper()).idle();

			View window = clock.getWindow().getDecorView();
			Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(screen));
			// The path is relative to the working directory, and the target directory must exist
			// or the stream cannot be opened.
			File png = new File("target/deskclock.png");
			FileOutputStream out = new FileOutputStream(png);
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("DeskClock shows " + clock.currentClock.getThemeName() + "; screenshot in " + png.getPath());
		} finally {
			// A delay of 0 stops the server without waiting for open exchanges.
			weather.stop(0);
			gallery.stop();
		}
	}
}
