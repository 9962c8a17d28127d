/*
 * Gives clock elements shared device readings: battery, available and total memory, CPU load,
 * wifi, signal strength and last known location. A subclass calls init first, which loads its
 * parameters and sets the storage and location manager. It then makes only the initWifi,
 * initTelephony, startSignalListener and initActivityManager calls its readings need. CPU load,
 * signal strength, operator name, storage and preferences are static, so every element shares one
 * set of values, and the most recent init decides the storage.
 */
package com.galvotra.clock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galvotra.clock.data.ElementParameters;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import storage.AppStorage;

public abstract class DeviceStatusElement extends ClockElement {

    protected ActivityManager activityManager;
    protected LocationManager locationManager;
    protected TelephonyManager telephonyManager;
    protected WifiManager wifiManager;
    protected SignalListener signalListener;
    protected Location location;
    private static SharedPreferences preferences;
    protected static AppStorage storage;
    /**
     * Last computed CPU load in percent, handed out again until a second has passed since the
     * stored sample.
     */
    private static int cpuUsage = 0;
    protected static int signalStrength = 0;
    protected static String operatorName = "";

    protected static long memoryDivisor = 1;

    DeviceStatusElement() {
    }

    protected final void init(final Context context,
            final ElementParameters params) {
        super.loadParameters(params);
        storage = AppStorage.getInstance(context);
        locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);

        preferences = context.getSharedPreferences("celestialBodies", Context.MODE_PRIVATE);
    }


    /**
     * Walks the enabled providers from last to first and returns the first non-null cached fix, or
     * null when none has one; no new fix is requested.
     */
    protected final Location getLastLocation() {
        List<String> providers = locationManager.getProviders(true);
        Location lastLocation = null;
        for (int i = providers.size() - 1; i >= 0; i--) {
            lastLocation = locationManager.getLastKnownLocation(providers
                    .get(i));
            if (lastLocation != null) {
                break;
            }
        }
        return lastLocation;
    }

    protected final void initWifi(final Context context) {
        wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
    }

    protected final void initTelephony(final Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
    }

    /**
     * Needs initTelephony first; any exception while creating or registering the listener is
     * dropped, and the static signal values keep their last state.
     */
    protected final void startSignalListener() {
        try {
            signalListener = new SignalListener(this);
            telephonyManager.listen(
                    signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
        }
    }

    protected final void initActivityManager(final Context c) {
        activityManager = (ActivityManager) c.getSystemService(
                Context.ACTIVITY_SERVICE);
    }

    protected static int[] getBatteryInfo(final Context context) {
        int[] readings = { 0, 0, 0 };
        // A null receiver returns the sticky battery intent without subscribing; if that intent is
        // null, every reading keeps its default.
        Intent batteryIntent = context.registerReceiver(
                null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent != null ? batteryIntent.getIntExtra(
                 BatteryManager.EXTRA_LEVEL, -1) : -1;
        int maxLevel = batteryIntent != null ? batteryIntent.getIntExtra(
                 BatteryManager.EXTRA_SCALE, -1) : -1;
        if (level >= 0 & maxLevel > 0) {
            // For example, level 180 with scale 200 gives 90; without a valid level and a positive
            // scale the percentage stays 0.
            readings[0] = (100 * level) / maxLevel;
        }
        readings[1] = batteryIntent != null ? batteryIntent.getIntExtra(
                BatteryManager.EXTRA_VOLTAGE, 0) : 0;
        readings[2] = batteryIntent != null ? batteryIntent.getIntExtra(
                BatteryManager.EXTRA_TEMPERATURE, 0) : 0;
        return readings;
    }

    protected final long getAvailableMemoryMb() {
        if (activityManager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        // availMem is in bytes, so 1,610,612,736 gives 1536.
        return info.availMem / 1024 / 1024;
    }

    protected final long getAvailableMemoryPercent() {
        if (activityManager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        // Bytes over 1024 give kB, so this is a percentage when memoryDivisor holds the total in
        // kB as getTotalMemory reads it; for example, 1,048,576 kB free of 4,194,304 gives 25.
        return info.availMem * 100L / memoryDivisor / 1024;
    }

    protected static int getCpuUsage(final Context context) {
        SharedPreferences settings = context.getSharedPreferences("Clock", Context.MODE_PRIVATE);
        long lastCPU = settings.getLong("lastCPU", 0);
        // A stored time ahead of elapsed realtime means the device restarted since the sample, so
        // it counts as 0 and a new sample is taken.
        lastCPU = lastCPU > SystemClock.elapsedRealtime() ? 0 : lastCPU;
        if (SystemClock.elapsedRealtime() - lastCPU < 1000) {
            return cpuUsage;
        }
        RandomAccessFile reader;
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            long idle0 = settings.getLong("idle", 1);
            long cpu0 = settings.getLong("cpu", 1);
            String line = reader.readLine();
            reader.close();
            // The first /proc/stat line has two spaces after 'cpu', so token 1 is empty and tokens
            // 2 to 8 are user, nice, system, idle, iowait, irq and softirq.
            String[] toks = line.split(" ");

            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[4]) + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            // Busy share since the stored sample: for example, busy 1000 to 1100 and idle 3000 to
            // 3300 give 100*100/400 = 25. The first call compares against the defaults of 1.
            cpuUsage = (int) ((cpu1 - cpu0) * 100l / (cpu1 + idle1 - cpu0 - idle0));
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("idle", idle1);
            editor.putLong("cpu", cpu1);
            editor.putLong("lastCPU", SystemClock.elapsedRealtime());
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return cpuUsage;
    }

    protected static long getTotalMemory() {
        long memory = 0;
        RandomAccessFile reader;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            reader.close();
            // The first /proc/meminfo line is MemTotal, so token 1 is the total in kB; 0 is
            // returned if the file can't be read.
            String[] toks = load.split("\\s+");
            memory =  Long.parseLong(toks[1]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return memory;
    }
}
