/*
 * Ad listener whose only active callback, b, records a day pass through AdGate using the context
 * and preferences it was given. The failure callback and the other overridden callbacks have empty
 * bodies.
 */
package com.galvotra.LiveClock;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class AdStatusListener extends AdListener {
    
    private final SharedPreferences prefs;
    private final AdView adView;
    private final Context context;
    
    public AdStatusListener(Context cntxt, SharedPreferences prefs, AdView adView) {
        this.context = cntxt;
        this.prefs = prefs;
        this.adView = adView;
    }
    
    @Override
    public void b() {
        // Runs on every b callback, so each repeat calls updateDayPass again with the same
        // preferences object and the literal 3.
        AdGate.updateDayPass(this.context, prefs, 3);
    }
    
    @Override
    public final void onAdFailedToLoad(int params) {
    }
    
    @Override
    public final void a() {
    }
    
    @Override
    public final void c() {
    }
    
    @Override
    public final void d() {
    }
}
