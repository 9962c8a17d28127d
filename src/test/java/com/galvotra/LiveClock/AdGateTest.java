package com.galvotra.LiveClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.galvotra.LiveClock.provider.ClockProvider;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdGateTest {
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private static final long DAY = 86400000L;

	/** Whether a DeskClock started now hides its banner. */
	private static boolean adsHidden() {
		// A fresh activity on each call, so it reads the preferences as they are now.
		DeskClock clock = Robolectric.buildActivity(DeskClock.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		return clock.findViewById(R.id.ad).getVisibility() == View.GONE;
	}

	@Test
	public void onlyAnAdCallbackGrantsAPassUpToNineDays() {
		// DeskClock reads faces from this provider, which Android would register when the app
		// starts.
		Robolectric.setupContentProvider(ClockProvider.class, "com.galvotra.LiveClock.clock");
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("1010timeSettings", 0);
		// disableAds alone must not hide ads; it counts only together with a pass.
		prefs.edit().putBoolean("disableAds", true).commit();
		assertFalse("not licensed under the stand-ins", AdGate.isGoldVersion(app));
		assertFalse("no pass, so ads show", adsHidden());

		AdGate.resetAdState(prefs);
		// A value of 0 starts no pass.
		AdGate.updateDayPass(app, prefs, 0); // what saving in the editor does
		assertFalse(AdGate.isDayPassActive(prefs));
		assertFalse(adsHidden());

		AdStatusListener callback = new AdStatusListener(app, prefs, new AdView(app));
		long now = System.currentTimeMillis();
		callback.b();
		// One callback gives now + 3 * DAY. The 5000 ms slack covers the time between reading now
		// and the write.
		assertEquals(now + 3 * DAY, prefs.getLong("DayPassEnd", 0), 5000);
		assertTrue("a pass plus disableAds hides ads", adsHidden());
		prefs.edit().putBoolean("disableAds", false).commit();
		assertFalse(adsHidden());

		// Six callbacks in all, yet the expected end stays at now + 9 * DAY.
		for (int i = 0; i < 5; i++) {
			callback.b();
		}
		assertEquals(now + 9 * DAY, prefs.getLong("DayPassEnd", 0), 5000);

		// An end 1 ms in the past.
		prefs.edit().putLong("DayPassEnd", System.currentTimeMillis() - 1).commit();
		assertFalse("the pass ends at its end time", AdGate.isDayPassActive(prefs));
		callback.b();
		// The new end counts from the current time, not from the expired end.
		assertEquals("an expired pass starts again from now", System.currentTimeMillis() + 3 * DAY,
				prefs.getLong("DayPassEnd", 0), 5000);
	}

	@Test
	public void firstRunIsTrueOnceAndResetForgetsFacesButNotThePass() {
		// Robolectric gives each test a fresh application, so these preferences start empty.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("1010timeSettings", 0);
		assertTrue(AdGate.isFirstRun(prefs, "DeskClock"));
		assertFalse(AdGate.isFirstRun(prefs, "DeskClock"));
		assertTrue(AdGate.isFirstRun(prefs, "WatchMaker"));

		// Reset drops the chosen face and the first-run marks but keeps the pass end.
		prefs.edit().putInt("ClockID", 3).putLong("DayPassEnd", 1234L).commit();
		AdGate.resetAdState(prefs);
		assertFalse(prefs.contains("ClockID"));
		assertEquals(1234L, prefs.getLong("DayPassEnd", 0));
		assertTrue(AdGate.isFirstRun(prefs, "DeskClock"));
	}

	@Test
	public void nagComesAtMostOnceADayWithoutAPass() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("1010timeSettings", 0);
		assertTrue(AdGate.shouldNotifyDayPass(app, prefs));
		assertFalse(AdGate.shouldNotifyDayPass(app, prefs));
		AdGate.showNagNotification(app);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());

		// Reopens the once-a-day gate, so the false below comes from the pass alone.
		prefs.edit().putLong("lastDayPassNag", 0).commit();
		// 3, unlike 0 above, starts a pass.
		AdGate.updateDayPass(app, prefs, 3);
		assertFalse("no nag while a pass runs", AdGate.shouldNotifyDayPass(app, prefs));
	}

	@Test
	public void everySliderScaleRoundTrips() {
		int max = 200;
		for (int p = 0; p <= max; p++) {
			assertEquals(p, AdGate.rotationToProgress(AdGate.progressToAngle(p, max), max));
			assertEquals(p, AdGate.widthToProgress(AdGate.progressToWidth(p, max), max));
			// Float scales compare within 1e-3; the others must return p exactly.
			assertEquals(p, AdGate.positionToProgress(AdGate.progressToPosition(p, max), max), 1e-3);
			assertEquals(p, AdGate.radiusToProgress(AdGate.progressToRadius(p, max), max));
			assertEquals(p, AdGate.dialRadiusToProgress(AdGate.progressToDialRadius(p, max, 2), max, 2));
			assertEquals(p, AdGate.dialRadiusToProgress(AdGate.progressToDialRadius(p, max, 1), max, 1));
			if (p >= 5) { // sizes below 0.5 are raised to 0.5
				assertEquals(p, AdGate.sizeToProgress(AdGate.progressToSize(p, max), max), 1e-3);
			}
		}
		assertEquals(0.5f, AdGate.progressToSize(0, max), 0);
	}
}
