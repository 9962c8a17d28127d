/*
 * Activity for picking a launcher app. onCreate shows a progress dialog and hands the work to a
 * background thread that receives this activity. Static helpers take the activity as an argument,
 * filling the launcherApps list and dropping the dialog reference.
 */
package com.galvotra.LiveClock.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.galvotra.LiveClock.R;

import java.util.List;

/**
 * Choose launcher apps
 */
public class AppSelector extends Activity {

    List launcherApps;
    ProgressDialog progressDialog = null;

    GridView gridView;

    /**
     * Query all activities shown in the launcher.
     */
    static void loadLauncherApps(AppSelector selector) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Matches every activity with ACTION_MAIN and CATEGORY_LAUNCHER; flags 0 adds no extra
        // filtering.
        selector.launcherApps = selector.getPackageManager().queryIntentActivities(launcherIntent, 0);
    }

    /**
     * Clears the field without dismissing the dialog and always returns null.
     */
    static ProgressDialog clearProgressDialog(AppSelector selector) {
        selector.progressDialog = null;
        return null;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = ProgressDialog.show(this, "Save",
                getResources().getString(R.string.save_clock_msg), true);
        Thread newThread = new Thread(new AppSelectorRunnable(this));
        newThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen dismisses a dialog that is still showing, so it is not leaked with
        // the window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
