package com.galvotra.LiveClock.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galvotra.LiveClock.CustomMessage;
import com.galvotra.LiveClock.R;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GalleryServer;

/**
 * Registration and login run against a local gallery server, which keeps the password it mails so
 * the test can read it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
	private static GalleryServer gallery;

	@BeforeClass
	public static void startBackend() throws Exception {
		gallery = GalleryServer.start(GalleryServer.PORT, new File(GalleryServer.DATA));
	}

	@AfterClass
	public static void stopBackend() {
		gallery.stop();
	}

	/** Presses the button and waits for the login thread to report; returns the message shown. */
	private static String press(UserLogin screen, int button) throws InterruptedException {
		screen.findViewById(button).performClick();
		// The login thread reports back off the main thread. This waits up to 200 x 25 ms = 5 s
		// while the progress dialog shows.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Every outcome is shown through a CustomMessage screen, whose "msg" extra is the text
		// returned.
		Intent shown = shadowOf(screen).getNextStartedActivity();
		assertEquals(CustomMessage.class.getName(), shown.getComponent().getClassName());
		return shown.getStringExtra("msg");
	}

	private static UserLogin register(String name) throws InterruptedException {
		UserLogin screen = Robolectric.buildActivity(UserLogin.class).setup().get();
		screen.findViewById(R.id.bNewRegister).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llRegister).getVisibility());
		((EditText) screen.findViewById(R.id.etRegisterUsername)).setText(name);
		((EditText) screen.findViewById(R.id.etRegisterEmail)).setText(name + "@example.org");
		assertEquals(screen.getString(R.string.user_registered), press(screen, R.id.bRegister));
		return screen;
	}

	private static String logIn(String name, String password) throws InterruptedException {
		UserLogin screen = Robolectric.buildActivity(UserLogin.class).setup().get();
		((EditText) screen.findViewById(R.id.etUsername)).setText(name);
		((EditText) screen.findViewById(R.id.etPassword)).setText(password);
		return press(screen, R.id.bCheck);
	}

	@Test
	public void registrationThenLoginStoresTheUser() throws Exception {
		UserLogin registration = register("dora");
		SharedPreferences prefs = registration.getSharedPreferences("1010timeSettings", 0);
		assertTrue(registration.isFinishing());
		assertEquals("dora", prefs.getString("username", ""));
		// The "x" default shows that the key is present and holds an empty string.
		assertEquals("", prefs.getString("password", "x"));

		String password = gallery.mailedPassword("dora");
		// Four groups of lowercase letter, uppercase letter and digit make 12 characters.
		assertTrue("the generated password follows its template", password.matches("([a-z][A-Z][0-9]){4}"));
		assertEquals(registration.getString(R.string.user_loginok), logIn("dora", password));
		assertEquals(password, prefs.getString("password", ""));
		assertEquals("an escape at the very end is decoded too", "Hi A", UserLogin.decodeHexEscapes("Hi \\x41"));
	}

	@Test
	public void aWrongPasswordShowsTheError() throws Exception {
		register("emil");
		assertEquals("Sorry, unrecognized username or password.", logIn("emil", "wrong1"));
		// A failed login stores no password.
		assertEquals("", Robolectric.buildActivity(UserLogin.class).get().getApplicationContext()
				.getSharedPreferences("1010timeSettings", 0).getString("password", ""));
	}
}
