/*
 * Handles a tap on a gallery clock: reads the clock URL from the row's image tag, then either
 * opens it in DeskClock or hands it back to the caller, and closes the gallery in both cases.
 */
package com.galvotra.LiveClock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    
    final OnlineGallery gallery;
    
    GalleryItemClickListener(OnlineGallery onlineGallery) {
        this.gallery = onlineGallery;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        final RelativeLayout rl = (RelativeLayout) view;
        // Child 4 of the row layout is the image view, and its lazyCDP tag holds the clock URL.
        final View imgView = rl.getChildAt(4);
        String clockURL = (String) imgView.getTag(R.string.lazyCDP);
        if ("com.galvotra.1010time.ACTION_ONLINEGALLERY_VIEW".equals(OnlineGallery.savedTitle)) {
            Intent intent = new Intent(gallery.getApplicationContext(), DeskClock.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(clockURL));
            gallery.startActivity(intent);
        } else {
            // The URL travels as the result intent's action string, not as its data.
            Intent intent = new Intent().setAction(clockURL);
            gallery.setResult(Activity.RESULT_OK, intent);
        }
        gallery.finish();
    }
}
