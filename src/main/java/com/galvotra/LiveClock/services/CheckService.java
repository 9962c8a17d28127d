/*
 * Periodically asks a rating server for the newest online clock and posts a notification when its
 * ID is higher than the last one seen. onStart runs run on a background thread, guarded by the
 * static isChecking flag, and sets an elapsed-time alarm that starts this service again. run skips
 * the server unless enough time has passed since the stored lastClockCheck, saves the newest ID
 * and the check time in the preferences, and stops the service. Any change to those preferences
 * either schedules an immediate check or cancels the alarm, depending on the notify_newclock
 * setting.
 */
package com.galvotra.LiveClock.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.galvotra.LiveClock.OnlineGallery;
import com.galvotra.LiveClock.R;
import com.galvotra.rating.RatingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Service} that checks for new online clocks in six-hour intervals
 * and posts a {@link Notification} if it finds new ones.
 */
public class CheckService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, Runnable {

	// six hours
	private static final long NOTIFY_NEWCLOCK = 21600000L;
	/**
	 * Minimum elapsed time between two server queries in run, while NOTIFY_NEWCLOCK is the alarm
	 * delay set in onStart.
	 */
	private static final long RESTART_CHECKNEWCLOCK = 21600000L;

	private SharedPreferences prefs;
	/**
	 * Static, so every instance shares it; it stops a second onStart from launching another worker
	 * thread until run or the preference listener clears it.
	 */
	private static boolean isChecking = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		prefs = this.getSharedPreferences("1010timeSettings", Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (!isChecking) {
			isChecking = true;
			Thread checkThread = new Thread(this);
			checkThread.start();
			Log.d("WatchMaker", "Checking for new clocks!");
			
			// schedule next check in six hours
			if (prefs.getBoolean("notify_newclock", getResources().getBoolean(R.bool.notify_newclock))) {
				scheduleCheck(SystemClock.elapsedRealtime()+NOTIFY_NEWCLOCK);
			}
		}
	}

	public void run() {
		final int NEW_CLOCK_NOTIFY_ID = 1;
		// lastClockCheck holds SystemClock.elapsedRealtime at the last query, not wall-clock time,
		// and is 0 before any check.
		Long lastCheck = prefs.getLong("lastClockCheck", 0);
		String result="0";
		String tags="";
		JSONArray nodes;
		JSONObject node;
		// Math.abs makes a stored value larger than the current elapsed time, as when that clock
		// restarted at boot, count by its distance too. Example: lastCheck 0 and elapsed time
		// 30000000 ms give a gap above 21600000, so the server is queried, while lastCheck 0
		// within six hours of boot skips the query.
		if (Math.abs(SystemClock.elapsedRealtime() - lastCheck) > RESTART_CHECKNEWCLOCK) {
			try {
        		RatingService p_content = new RatingService(getBaseContext(),"1010timeSettings",getString(R.string.SERVER),getString(R.string.API_KEY),
        				getString(R.string.DOMAIN),getString(R.string.ALGORITHM),Long.parseLong(getString(R.string.SESSION_LIFETIME)));	
         		String response=p_content.fetchView(getString(R.string.VIEW_NAME_LAST),tags,"",1);
        		
        		if (response!=null){
					JSONObject json;
					try {
						json = new JSONObject(response);
	
						nodes=json.optJSONArray("nodes");
						if(nodes!=null){
							// Only the first entry is read; an empty array makes optJSONObject
							// return null and the call throws, leaving result at "0".
							node=nodes.optJSONObject(0).getJSONObject("node");
							if(node!=null){
								result=node.getString("Nid");
								}
							else{
								result="0";
							}
						}
						else{
							result="0";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
        		}
        		else
        			result="0";
        		}
        		 catch (Exception e) {
						e.printStackTrace();
					}
			
			// If there are some clocks available
			try{
				// A non-numeric Nid throws here, the empty catch skips the notification, and the
				// check time below is still stored. Example: stored lastClock 41 and Nid "42" save
				// 42 and notify; a result of "0" never exceeds the stored value, which starts at 0
				// and only grows.
				int intLast=	Integer.decode(result).intValue();
				if (intLast > prefs.getInt("lastClock", 0)) {
					// New clocks, post a notification
					prefs.edit().putInt("lastClock", Integer.decode(result)).commit();
					final NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
					final int icon = R.drawable.ic_stat_1010time;
					final CharSequence caption = getString(R.string.CheckServiceTitle);
					final CharSequence text = getString(R.string.CheckServiceMessage);
					final long when = System.currentTimeMillis();
					final Context context = getApplicationContext();
		
					Notification notification = new Notification(icon, caption, when);
					Intent notificationIntent = new Intent().setClass(getApplicationContext(), OnlineGallery.class);
					notificationIntent.setAction("com.galvotra.1010time.ACTION_ONLINEGALLERY_VIEW");
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
					notification.setLatestEventInfo(context, caption, text, contentIntent);
		
					notificationMgr.notify(NEW_CLOCK_NOTIFY_ID, notification);
				}
			} catch (Exception c){
			}
			// Store time of last clock check
			prefs.edit().putLong("lastClockCheck", SystemClock.elapsedRealtime()).commit();
		}		

		// Reached whether or not the server was queried, so each start stops the service once run
		// ends and reopens the guard for the next alarm.
		this.stopSelf();
		isChecking = false;
		Log.d("WatchMaker", "Done checking for new clocks!");
	}
	
	private void scheduleCheck(long startAt) {
		final Intent intent = new Intent();
		intent.setClass(getApplicationContext(), CheckService.class);
		final PendingIntent operation = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
		final AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(operation);
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME, startAt, operation);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (prefs.getBoolean("notify_newclock", getResources().getBoolean(R.bool.notify_newclock))) {
			// Elapsed time 1 ms is already past, so the alarm fires at once and starts a fresh
			// check, which run still throttles by lastClockCheck.
			scheduleCheck(1);
		} else {
			final Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CheckService.class);
			final PendingIntent operation = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
			final AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmMgr.cancel(operation);
			this.stopSelf();
			isChecking = false;
		}
	}
}
