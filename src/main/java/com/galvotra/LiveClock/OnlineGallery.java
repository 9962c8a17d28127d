/*
 * Activity that shows online clocks in a grid, one category at a time. onCreate sets up the window
 * and an ad slot and shows dialog 0; preparing that dialog resets its progress and starts a
 * ClockListFetchThread that reports to a GalleryHandler holding this activity. clockEntries,
 * categoryClocks and categories are shared state read by showCategory and openClockRating, with
 * each category name mapping to a list of integers that LazyAdapter shows against clockEntries.
 * onDestroy tears down the adapter, fetch thread and dialog.
 */
package com.galvotra.LiveClock;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.galvotra.LiveClock.preferences.UserLogin;
import com.galvotra.adapter.LazyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineGallery extends FragmentActivity {
    /**
     * Each entry is a string array whose first element is passed as the nid extra when rating.
     */
    final List<String[]> clockEntries = new ArrayList<String[]>();
    final Map<String, List<Integer>> categoryClocks = new HashMap<String, List<Integer>>();
    List<String> categories;
    ProgressDialog progressDialog;
    private final Handler handler = new GalleryHandler(this);
    private GridView clockGrid;
    private LazyAdapter adapter;
    private ClockListFetchThread loaderThread;

    /**
     * Both titles are static, so every instance shares them and each onCreate overwrites them;
     * savedTitle is the launching intent's action.
     */
    static String allClocksTitle;

    static String savedTitle;

    // Opens the rating screen for the clock, or the login screen if no password is stored.
    static void openClockRating(final OnlineGallery gallery, final int position) {
        final SharedPreferences settings = gallery.getSharedPreferences("1010timeSettings", Context.MODE_PRIVATE);
        final Intent intent = new Intent();
        // A missing password and an empty one are treated alike: either sends the user to
        // UserLogin, and the chosen clock is not passed on.
        if (settings.getString("password", "").equals("")) {
            intent.setClass(gallery, UserLogin.class);
            gallery.startActivity(intent);
        } else {
            intent.setClass(gallery, ClockRating.class);
            // position is used as an index into clockEntries itself.
            intent.putExtra("nid", gallery.clockEntries.get(position)[0]);
            gallery.startActivity(intent);
        }
    }

    static void setupTermsPager(final OnlineGallery gallery) {
        final GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(gallery);
        ((ViewPager) gallery.findViewById(R.id.TermsPager)).setAdapter(pagerAdapter);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categories = new ArrayList<String>();
        savedTitle = getIntent().getAction();
        allClocksTitle = getString(R.string.VIEW_CLOCKS_ALL);
        // hide the title bar
        if (Build.VERSION.SDK_INT < 11) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            final ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        setContentView(R.layout.online_gallery);
        final SharedPreferences settings = getSharedPreferences("1010timeSettings", Context.MODE_PRIVATE);
        // Full screen is on unless the full_screen setting is explicitly false.
        if (settings.getBoolean("full_screen", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        // Display the ad, or not.
        if (AdGate.hasMoreThanDayLeft(settings) && settings.getBoolean("disableAds", getResources().getBoolean(
                R.bool.disableAds_default))) {
            findViewById(R.id.rlTopAd).setVisibility(View.GONE);
            findViewById(R.id.rlBottomAd).setVisibility(View.GONE);
        } else if (Math.random() > .5) {
            findViewById(R.id.rlTopAd).setVisibility(View.VISIBLE);
            final AdView mAdView = (AdView) findViewById(R.id.topAd);
            mAdView.a(new c_2().a());
            mAdView.a(new AdStatusListener(getApplicationContext(), settings, mAdView));
        } else {
            findViewById(R.id.rlBottomAd).setVisibility(View.VISIBLE);
            final AdView mAdView = (AdView) findViewById(R.id.bottomAd);
            mAdView.a(new c_2().a());
            mAdView.a(new AdStatusListener(getApplicationContext(), settings, mAdView));
        }
        // Showing dialog 0 is what starts the fetch, through onPrepareDialog.
        showDialog(0);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        // The layout is inflated again, so every view reference, including clockGrid and the ads,
        // has to be set up anew; here both ad slots get a request unless AdGate.isGoldVersion
        // holds.
        setContentView(R.layout.online_gallery);
        if (AdGate.isGoldVersion(this)) {
            ((AdView) findViewById(R.id.topAd)).setVisibility(View.GONE);
            ((AdView) findViewById(R.id.bottomAd)).setVisibility(View.GONE);
        } else {
            AdView mAdView = (AdView) findViewById(R.id.topAd);
            mAdView.setVisibility(View.VISIBLE);
            mAdView.a(new c_2().a());
            mAdView = (AdView) findViewById(R.id.bottomAd);
            mAdView.setVisibility(View.VISIBLE);
            mAdView.a(new c_2().a());
        }

        // After a configuration change the grid is rebuilt with the first category, whichever one
        // was showing before; while the list still loads there is none yet.
        if (!categories.isEmpty())
            showCategory(null, 0);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first down event of the back key is intercepted; held-key repeats go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // the back key closes the description box first
            final View descBox = findViewById(R.id.llDescription);
            if ((descBox != null) && (descBox.getVisibility() != View.GONE)) {
                descBox.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each cleanup step has its own try so that one failing, such as a null adapter or thread
        // when nothing was loaded, or dismissDialog on a dialog never shown, does not skip the
        // rest.
        try {
            adapter.loader.clear();
            clockGrid.setAdapter(null);
        } catch (final Exception e) {
            // who cares?
        }
        try {
            loaderThread.stop();
        } catch (final Exception e) {
            // who cares?
        }
        try {
            dismissDialog(0);
        } catch (final Exception e) {
            // some error, but we don't care
        }
    }

    /**
     * A non-null error ends the activity.
     */
    final void showCategory(final String error, final int position) {
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        // position indexes categories, and that name selects the integer list handed to
        // LazyAdapter along with all entries and the app_cache string; a name missing from
        // categoryClocks passes null.
        clockGrid = (GridView) findViewById(R.id.gvClocks);
        adapter = new LazyAdapter(this, (List) categoryClocks.get(categories.get(position)),
                clockEntries, getString(R.string.app_cache));
        try {
            clockGrid.setAdapter(adapter);
        } catch (final Exception e) {
            finish();
        }
        if (clockGrid == null) {
            finish();
        }
        Log.d("LazyAdapter", "new LA:" + categories.get(position));
        // Listeners are installed anew on every call, replacing those of the previous category.
        clockGrid.setOnItemLongClickListener(new GalleryItemLongClickListener(this));
        clockGrid.setOnItemClickListener(new GalleryItemClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                // Only id 0 yields a dialog, a horizontal progress dialog kept in progressDialog;
                // any other id returns null.
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("Initializing...");
                dialog = progressDialog;
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        switch (id) {
            case 0:
                // This runs each time dialog 0 is shown, not only on creation, so every showing
                // resets progress to 0 and starts a new fetch thread, replacing the reference kept
                // in loaderThread.
                progressDialog.setProgress(0);
                loaderThread = new ClockListFetchThread(this, handler);
                loaderThread.start();
                break;
            default:
                break;
        }
    }

}
