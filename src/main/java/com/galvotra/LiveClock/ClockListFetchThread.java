/*
 * Downloads the online clock list on a background thread and fills OnlineGallery's clockEntries,
 * categories and categoryClocks. Progress goes to the handler with a percentage in arg1 and
 * optional text in obj; -1 marks failure and 100 marks completion, which GalleryHandler acts on.
 * Each JSON object becomes an eight-string entry, is listed under every category it names, and may
 * raise the highest clock id kept in preferences. At the end the "All" list is sorted newest first
 * and the category names alphabetically.
 */
package com.galvotra.LiveClock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.galvotra.rating.RatingService;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ClockListFetchThread extends Thread {
    
    final OnlineGallery gallery;
    final Handler handler;
    
    ClockListFetchThread(OnlineGallery gallery, Handler handler) {
        this.gallery = gallery;
        this.handler = handler;
    }
    
    private void sendProgress(int percentage, Object data) {
        Message msg = handler.obtainMessage();
        msg.arg1 = percentage;
        msg.obj  = data;
        handler.sendMessage(msg);
    }
    
    @Override
    public final void run() {
        sendProgress(20, "Connecting clockgallery.example...");
        RatingService rs = null;
        try {
            // Any exception while building the service or fetching, including a SESSION_LIFETIME
            // that is not a number, ends in the outer catch as a connection error, as does a null
            // reply.
            rs = new RatingService(gallery.getBaseContext(), "1010timeSettings", 
                    gallery.getString(R.string.SERVER), 
                    gallery.getString(R.string.API_KEY), 
                    gallery.getString(R.string.DOMAIN), 
                    gallery.getString(R.string.ALGORITHM), 
                    Long.parseLong(gallery.getString(R.string.SESSION_LIFETIME)));
            sendProgress(25, "Fetching clock list...");
            String jsonString = rs.getClockList(OnlineGallery.allClocksTitle, "", "", 10);
            if (jsonString != null) {
                try {
                    sendProgress(50, "Decoding clock list...");
                    JSONArray jArray = new JSONArray(jsonString);
                    for(int i = 0; i < jArray.length(); i++) {
                        JSONObject curObj = jArray.getJSONObject(i);
                        if (curObj == null) {
                            sendProgress(100, null);
                            i = 100;
                            continue;
                        }
                        // Entry layout: 0 nid, 1 title, 2 preview image URL, 3 clock file URL, 4
                        // name, 5 value, 6 body, 7 created; the gallery listeners and
                        // ClockDateComparator read these positions.
                        String[] e = new String[8];
                        JSONObject field = curObj.getJSONObject("nid");
                        e[0] = (field == null ? "" : field.getString("content"));
                        field = curObj.getJSONObject("title");
                        e[1] = (field == null ? "" : field.getString("content"));
                        field = curObj.getJSONObject("filepath_1");
                        // Spaces become %20 and "/files/" gains "imagecache/preview/", so
                        // "/files/my clock.png" becomes SITE +
                        // "/files/imagecache/preview/my%20clock.png".
                        e[2] = gallery.getString(R.string.SITE) + field.getString("content").replace(" ", "%20").replace("/files/", "/files/imagecache/preview/");
                        field = curObj.getJSONObject("filepath");
                        e[3] = gallery.getString(R.string.SITE) + field.getString("content").replace(" ", "%20");
                        // These four fields are optional: optJSONObject returns null and the entry
                        // stores "". A missing nid, title, filepath_1, filepath or tid throws
                        // instead and ends decoding with an error.
                        field = curObj.optJSONObject("name");
                        e[4] = (field == null ? "" : field.getString("content"));
                        field = curObj.optJSONObject("value");
                        e[5] = (field == null ? "" : field.getString("content"));
                        field = curObj.optJSONObject("body");
                        e[6] = (field == null ? "" : field.getString("content"));
                        field = curObj.optJSONObject("created");
                        e[7] = (field == null ? "" : field.getString("content"));
                        
                        gallery.clockEntries.add(e);
                        
                        field = curObj.getJSONObject("tid");
                        String cats = field.getString("content");
                        // Categories arrive as one string split on comma-plus-space, so "All,
                        // Sport" gives two; each name is added once and gets its own index list.
                        String[] clockCategories = cats.split(", ");
                        for (String category: clockCategories) {
                            if (!gallery.categories.contains(category)) {
                                gallery.categories.add(category);
                            }
                            if (!gallery.categoryClocks.containsKey(category)) {
                                gallery.categoryClocks.put(category, new ArrayList<Integer>());
                            }
                            // indexOf compares arrays by identity, so it finds the entry just
                            // added, which is the last one in clockEntries.
                            gallery.categoryClocks.get(category).add(gallery.clockEntries.indexOf(e));
                        }
                        
                        try {
                            SharedPreferences prefs = gallery.getSharedPreferences("1010timeSettings", Context.MODE_PRIVATE);
                            // A nid that is not a number throws, and the exception is swallowed,
                            // leaving lastClock unchanged; otherwise only a larger id is written,
                            // so the highest one seen is kept.
                            int nid = Integer.decode(e[0]);
                            if(nid > prefs.getInt("lastClock", 0)) {
                                prefs.edit().putInt("lastClock", nid).commit();
                            }
                        } catch (Exception ex) {}
                        
                        // Maps the loop into the 50–100 range with integer math: with 4 entries, i
                        // = 2 gives 50 + 100/4 = 75. The text is the clock's title.
                        sendProgress(50 + (i*50/jArray.length()), e[1]);
                    }
                    ClockDateComparator ccd = new ClockDateComparator(this);
                    // Needs at least one clock in category "All"; otherwise get returns null and
                    // the outer catch reports a connection error.
                    Collections.sort(gallery.categoryClocks.get("All"), ccd);
                    Collections.sort(gallery.categories);
                    sendProgress(100, null);
                }catch ( JSONException e ){
                    // Malformed JSON or a missing required field is reported as a decoding error
                    // rather than a connection error.
                    e.printStackTrace();
                    sendProgress(-1, gallery.getResources().getString(R.string.error_decoding));
                }
            } else {
                sendProgress(-1, gallery.getResources().getString(R.string.error_connection));
            }
        }catch ( Exception e ){
            e.printStackTrace();
            sendProgress(-1, gallery.getResources().getString(R.string.error_connection));
        }
    }
}
