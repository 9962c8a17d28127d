/*
 * Location listener meant for a single use. It logs a fix and unregisters itself on a fix, when
 * the provider is disabled, or on any status change. The Location itself is neither stored nor
 * passed on.
 */
package com.galvotra.LiveClock.preferences;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

final class LocationUpdateListener implements LocationListener {
    final LocationManager manager;
    final MainPreferences preferences;

    LocationUpdateListener(MainPreferences mainpreferences, LocationManager locationmanager) {
        preferences = mainpreferences;
        manager = locationmanager;
    }

    @Override
    public final void onLocationChanged(Location location) {
        Log.d("WatchMaker", "Location Changed");
        // After this call no more fixes arrive, so a new fix needs a fresh registration.
        manager.removeUpdates(this);
    }

    @Override
    public final void onProviderDisabled(String s) {
        manager.removeUpdates(this);
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {
        manager.removeUpdates(this);
    }
    
}
