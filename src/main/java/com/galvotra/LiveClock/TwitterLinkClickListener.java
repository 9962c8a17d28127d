/*
 * Opens the link held in the twitter_link string resource with an ACTION_VIEW intent, letting the
 * system choose the app, then closes the About screen.
 */
package com.galvotra.LiveClock;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class TwitterLinkClickListener implements android.view.View.OnClickListener {
    
    final About about;
    
    TwitterLinkClickListener(About about) {
        this.about = about;
    }
    
    @Override
    public final void onClick(View v) {
        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( about.getResources().getString(R.string.twitter_link) ) );
        about.startActivity(browse);
        about.finish();
    }
}
