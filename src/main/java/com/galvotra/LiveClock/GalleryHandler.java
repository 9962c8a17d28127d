/*
 * Receives ClockListFetchThread progress and drives OnlineGallery's progress dialog. A negative
 * arg1 ends the gallery with a cancelled result. At 100 it closes the dialog, may show a first-run
 * tip and builds the category pager. Every message then also sets the dialog's progress and, when
 * obj is not null, its text.
 */
package com.galvotra.LiveClock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

final class GalleryHandler extends Handler {
    
    /**
     * A weak reference, so a pending message does not keep a closed gallery alive; once the
     * gallery is collected, messages are dropped.
     */
    private final WeakReference galleryRef;
    
    public GalleryHandler(OnlineGallery witch) {
        galleryRef = new WeakReference(witch);
    }
    
    @Override
    public final void handleMessage(Message msg) {
        final OnlineGallery parent = (OnlineGallery) galleryRef.get();
        if (parent != null) {
            final int progress = msg.arg1;
            final String message = (String) msg.obj;
            if (progress < 0) {
                try {
                    // dismissDialog throws if dialog 0 was never shown, so that error is ignored
                    // and the toast, result and finish in finally still run.
                    parent.dismissDialog(0);
                } catch (Exception ex) {
                } finally {
                    // The toast text is fixed; the error string in obj reaches only the progress
                    // dialog below.
                    Toast.makeText(parent.getBaseContext(), "Online Gallery unavailable!", Toast.LENGTH_LONG).show();
                    parent.setResult(Activity.RESULT_CANCELED, new Intent());
                    parent.finish();
                }
            } else if(progress == 100){
                try {
                    parent.dismissDialog(0);
                } catch (Exception ex) {
                }
                SharedPreferences prefs = parent.getSharedPreferences("1010timeSettings", Context.MODE_PRIVATE);
                // The first-run check is keyed by "OnlineGallery" in the 1010timeSettings
                // preferences that the fetch thread also writes.
                if (AdGate.isFirstRun(prefs, "OnlineGallery")) {
                    Intent intent = new Intent( parent.getApplicationContext() , CustomMessage.class);
                    intent.putExtra("msg", parent.getString(R.string.onlinegallery_first_tip));
                    parent.startActivity(intent);                   
                }                
                // The pager fills each category's page as it builds it.
                OnlineGallery.setupTermsPager(parent);
            }
            // Runs for every message, even after an error has finished the gallery; failures here
            // are swallowed.
            try {
                parent.progressDialog.setProgress(progress);
                if(message != null) {
                    parent.progressDialog.setMessage(message);
                }
            } catch (Exception ex) {}
        }
    }
}
