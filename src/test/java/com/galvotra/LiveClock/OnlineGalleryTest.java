package com.galvotra.LiveClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galvotra.LiveClock.preferences.UserLogin;
import com.galvotra.LiveClock.services.CheckService;
import com.galvotra.rating.RatingService;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import standin.GalleryServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineGalleryTest {
	/**
	 * One server serves every test in the class; it is started before the first test and stopped
	 * after the last.
	 */
	private static GalleryServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = GalleryServer.start(GalleryServer.PORT, new File(GalleryServer.DATA));
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	/** Opens the gallery as DeskClock's Load does and waits for the list. */
	private static OnlineGallery gallery() throws InterruptedException {
		OnlineGallery gallery = Robolectric.buildActivity(OnlineGallery.class, new Intent()).setup().get();
		// The list loads off the main thread, so this sleeps and drains the main looper up to 200
		// × 25 ms = 5 s until the progress dialog goes.
		for (int i = 0; i < 200 && gallery.progressDialog.isShowing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return gallery;
	}

	/** The grid of the first page, "All": the pager's page with every face. */
	private static GridView allFaces(OnlineGallery gallery) {
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.TermsPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages are matched by how many faces they show, not by child index, so this finds the
			// page whose count equals every entry.
			if (pager.getChildAt(i) instanceof GridView
					&& ((GridView) pager.getChildAt(i)).getAdapter().getCount() == gallery.clockEntries.size()) {
				return (GridView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shows all faces");
	}

	private static View row(OnlineGallery gallery, int position) {
		GridView grid = allFaces(gallery);
		// A null convertView makes the adapter build a fresh row each time.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void galleryShowsTheServedCategoriesAndFaces() throws Exception {
		OnlineGallery gallery = gallery();
		// "All" comes first, ahead of the served categories.
		assertEquals(Arrays.asList("All", "Analog", "Astronomy", "Dark"), gallery.categories);
		assertEquals(4, ((ViewPager) gallery.findViewById(R.id.TermsPager)).getAdapter().getCount());
		assertEquals(4, allFaces(gallery).getAdapter().getCount());
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.TermsPager);
		int analog = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only the Analog page may show exactly two faces; the served data must keep the other
			// counts different.
			if (pager.getChildAt(i) instanceof GridView && ((GridView) pager.getChildAt(i)).getAdapter().getCount() == 2) {
				analog++;
			}
		}
		assertEquals("the second page shows its own category", 1, analog);
		assertEquals("newest first", "Moon Watch", ((TextView) row(gallery, 0).findViewById(R.id.tvItemTitle)).getText().toString());
		// Opening the gallery stores the newest face's id (21) under "lastClock", the key the
		// check service also reads.
		assertEquals(21, gallery.getSharedPreferences("1010timeSettings", 0).getInt("lastClock", 0));
	}

	@Test
	public void pickingAFaceReturnsItsDcpAddress() throws Exception {
		OnlineGallery gallery = gallery();
		GridView grid = allFaces(gallery);
		// Position 2 of the newest-first list is the face whose file is blue_sky.dcp.
		grid.performItemClick(row(gallery, 2), 2, 2);
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		// The picked face's address is returned as the result intent's action: SITE + "/files/" +
		// its file name.
		assertEquals(gallery.getString(R.string.SITE) + "/files/blue_sky.dcp", shadowOf(gallery).getResultIntent().getAction());
	}

	@Test
	public void aLongPressShowsTheDetailsAndATapAsksForALogin() throws Exception {
		OnlineGallery gallery = gallery();
		GridView grid = allFaces(gallery);
		// The listener is called directly, giving the row view, position and id of the second
		// face.
		grid.getOnItemLongClickListener().onItemLongClick(grid, row(gallery, 1), 1, 1);
		View details = gallery.findViewById(R.id.llDescription);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("Midnight", ((TextView) gallery.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("By ben", ((TextView) gallery.findViewById(R.id.tvAuthor)).getText().toString());
		assertEquals(3f, ((RatingBar) gallery.findViewById(R.id.rbClockRating)).getRating(), 0.01);

		// With no stored password the tap opens the login screen, not the rating.
		details.performClick();
		assertEquals(UserLogin.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		// Once a password is stored, the same tap opens the rating screen for the face's nid.
		gallery.getSharedPreferences("1010timeSettings", 0).edit().putString("password", "abcd1").commit();
		details.performClick();
		Intent rating = shadowOf(gallery).getNextStartedActivity();
		assertEquals("15", rating.getStringExtra("nid"));
		ClockRating screen = Robolectric.buildActivity(ClockRating.class, rating).setup().get();
		TextView comments = (TextView) screen.findViewById(R.id.tvComments);
		// Comments come from the server off the main thread; poll up to 5 s until some text
		// arrives.
		for (int i = 0; i < 200 && comments.getText().length() == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("ana: Good for the bedside.", comments.getText().toString().trim());
	}

	@Test
	public void aLoggedInUserRatesAFaceAndARefusalIsShown() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		RatingService service = new RatingService(app, "1010timeSettings", app.getString(R.string.SERVER),
				app.getString(R.string.API_KEY), app.getString(R.string.DOMAIN), app.getString(R.string.ALGORITHM),
				Long.parseLong(app.getString(R.string.SESSION_LIFETIME)));
		// Registers the user with user.save, then logs in, so the session lands in the
		// "1010timeSettings" preferences that ClockRating reads.
		service.callMethod("user.save", new BasicNameValuePair[] {
				new BasicNameValuePair("account", "{\"name\":\"fay\",\"pass\":\"abcd1\",\"mail\":\"fay@example.org\"}") });
		service.login("fay", "abcd1");

		ClockRating screen = Robolectric.buildActivity(ClockRating.class, new Intent().putExtra("nid", "17")).setup().get();
		RatingBar stars = (RatingBar) screen.findViewById(R.id.rbRating);
		TextView comments = (TextView) screen.findViewById(R.id.tvComments);
		// Face 17 already holds a two-star rating on the server.
		DeskClockTest.waitFor(() -> stars.getRating() == 2);
		stars.setRating(4);
		((EditText) screen.findViewById(R.id.etComment)).setText("Fresh and green.");
		screen.findViewById(R.id.bSendRating).performClick();
		DeskClockTest.waitFor(() -> comments.getText().length() > 0);
		assertEquals("fay: Fresh and green.", comments.getText().toString().trim());
		// Two stars are 40 percent and four are 80; their mean of 60 percent shows as 3 of 5
		// stars.
		assertEquals("(40 + 80) / 2 percent", 3f, stars.getRating(), 0.01);

		// An unknown session id makes the server refuse, and the refusal is shown as a toast.
		app.getSharedPreferences("1010timeSettings", 0).edit().putString("sessid", "gone").commit();
		screen.findViewById(R.id.bSendRating).performClick();
		DeskClockTest.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Access denied: log in again to rate a face.", ShadowToast.getTextOfLatestToast());
	}

	/** Runs one check, as its alarm would, and waits for it. */
	private static void check() throws InterruptedException {
		// Moving the clock seven hours on leaves the stored "lastClockCheck" far behind, so the
		// wait below ends only once the service writes a new one.
		ShadowSystemClock.advanceBy(Duration.ofHours(7));
		Robolectric.buildService(CheckService.class).create().startCommand(0, 1);
		Thread.sleep(100);
		// The service works off the main thread: poll up to 200 × 25 ms until the stored check
		// time is within 1000 ms of now.
		for (int i = 0; i < 200 && SystemClock.elapsedRealtime() - RuntimeEnvironment.getApplication()
				.getSharedPreferences("1010timeSettings", 0).getLong("lastClockCheck", 0) > 1000; i++) {
			Thread.sleep(25);
		}
	}

	@Test
	public void checkServiceNotifiesOnceForANewerFace() throws Exception {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		check();
		// The served face 21 is newer than the stored 0, so exactly one notification is posted.
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(21, RuntimeEnvironment.getApplication().getSharedPreferences("1010timeSettings", 0).getInt("lastClock", 0));
		// Clears the first notification so the second count sees only new ones.
		notifications.cancelAll();
		check();
		// "lastClock" is already 21, so a second check finds nothing newer.
		assertEquals("no news the second time", 0, shadowOf(notifications).size());
	}
}
