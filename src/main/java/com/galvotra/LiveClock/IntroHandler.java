/*
 * Ends the intro screen: on any message, if the Intro activity still exists, it starts DeskClock
 * with ACTION_MAIN and finishes Intro. The weak reference keeps a pending message from holding a
 * closed Intro.
 */
package com.galvotra.LiveClock;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class IntroHandler extends Handler {
    
    private final WeakReference introRef;
    
    public IntroHandler(Intro witch) {
        introRef = new WeakReference(witch);
    }
    
    @Override
    public final void handleMessage(Message msg) {
        Intro parent = (Intro) introRef.get();
        if (parent != null) {
            Intent intent = new Intent().setClass(parent.getApplicationContext(), DeskClock.class);
            intent.setAction(Intent.ACTION_MAIN);
            parent.startActivity(intent);
            parent.finish();
        }
    }
}
