package com.galvotra.LiveClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	/**
	 * Reads a TextView's text as a plain String; the id must name a TextView or the cast fails.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * setClass keeps the given extras and only fills in the target, so callers pass just the
	 * extras; setup() runs the activity through create, start and resume.
	 */
	private static CustomMessage message(Intent intent) {
		return Robolectric.buildActivity(CustomMessage.class,
				intent.setClass(RuntimeEnvironment.getApplication(), CustomMessage.class)).setup().get();
	}

	@Test
	public void eachScreenShowsTheTextItWasGiven() {
		CustomMessage message = message(new Intent().putExtra("msg", "Sync <b>started</b>"));
		// The markup is applied, not shown: "<b>" and "</b>" vanish from the visible text.
		assertEquals("Sync started", text(message, R.id.tvMessage));
		message.findViewById(R.id.tvMessage).performClick();
		assertTrue("a tap closes it", message.isFinishing());

		Application app = RuntimeEnvironment.getApplication();
		// showRandomTip starts the Tip screen instead of returning it, so the test takes the
		// started intent and builds that activity from it.
		Tip.showRandomTip(R.array.tips_intro, app, app.getSharedPreferences("1010timeSettings", 0));
		Intent sent = shadowOf(app).getNextStartedActivity();
		Tip tip = Robolectric.buildActivity(Tip.class, sent).setup().get();
		// The tip is drawn at random, so the test checks only that it comes from the intro array.
		assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.tips_intro)).contains(text(tip, R.id.tvTip)));

		Help.HelpMain helpMain = Robolectric.buildActivity(Help.HelpMain.class).setup().get();
		assertEquals(app.getString(R.string.help_main), text(helpMain, R.id.tvHelp));
		Help.HelpWatchmaker helpEditor = Robolectric.buildActivity(Help.HelpWatchmaker.class).setup().get();
		assertEquals(app.getString(R.string.help_watchmaker), text(helpEditor, R.id.tvHelp));

		About about = Robolectric.buildActivity(About.class).setup().get();
		about.findViewById(R.id.bAboutTwitter).performClick();
		assertEquals(app.getString(R.string.twitter_link), shadowOf(about).getNextStartedActivity().getDataString());
		assertTrue(about.isFinishing());
	}

	@Test
	public void customMessageHonoursItsGravity() {
		// With no "gravity" extra the message is centred.
		assertEquals(Gravity.CENTER, ((TextView) message(new Intent().putExtra("msg", "a"))
				.findViewById(R.id.tvMessage)).getGravity());
		// The mask keeps only the horizontal bits, so any vertical gravity on the view does not
		// break the check.
		assertEquals(Gravity.LEFT, ((TextView) message(new Intent().putExtra("msg", "a").putExtra("gravity", Gravity.LEFT))
				.findViewById(R.id.tvMessage)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	@Test
	public void tipClosesAfterItsDelay() {
		Tip tip = Robolectric.buildActivity(Tip.class, new Intent().putExtra("Tip", "A tip")).setup().get();
		// Still open after 9 s and closed by 11 s, so the close delay lies between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertFalse(tip.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(tip.isFinishing());
	}

	private static String sharedLink() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		about.findViewById(R.id.bAboutShare).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		// Sharing goes through a chooser, so the link is in the wrapped intent under EXTRA_INTENT.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void sharedStoreLinkFollowsTheLicenceCheck() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With no gold package installed, the free edition's link is shared.
		assertEquals(app.getString(R.string.dwatchmakerfree_market_link), sharedLink());

		// The gold edition, installed and signed with the same key.
		Signature key = new Signature("0102030405");
		PackageManager pm = app.getPackageManager();
		PackageInfo self = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
		// The app's own package gets the same key as the gold one, so both sides of a signature
		// comparison match.
		self.signatures = new Signature[] { key };
		shadowOf(pm).installPackage(self);
		PackageInfo gold = new PackageInfo();
		gold.packageName = "com.galvotra.LiveClockGold";
		gold.signatures = new Signature[] { key };
		shadowOf(pm).installPackage(gold);
		assertEquals(app.getString(R.string.dwatchmakergold_market_link), sharedLink());
	}
}
