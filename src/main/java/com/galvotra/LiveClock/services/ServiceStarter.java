/*
 * Starts CheckService when a broadcast arrives and the notify_newclock preference, defaulting to a
 * boolean resource, is on.
 */
package com.galvotra.LiveClock.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.galvotra.LiveClock.R;

public class ServiceStarter extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences("1010timeSettings", Context.MODE_PRIVATE);

		if (prefs.getBoolean("notify_newclock", context.getResources().getBoolean(R.bool.notify_newclock))) {

			context.startService(new Intent(context, CheckService.class));

		}
		// The log line is written whether or not the service was started.
		Log.d("BootReceiver", "onReceive started UpdaterService");
	}
}
