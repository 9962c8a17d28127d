package com.galvotra.LiveClock;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * On a long press, fills the description panel with one clock's title, body, author and rating
 * from its clockEntries row. It also copies the row's image and sets the panel to open the rating
 * screen when tapped.
 */
final class GalleryItemLongClickListener implements AdapterView.OnItemLongClickListener {
    
    final OnlineGallery gallery;
    
    GalleryItemLongClickListener(OnlineGallery onlineGallery) {
        this.gallery = onlineGallery;
    }
    
    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        RelativeLayout rl = (RelativeLayout) view;
        ImageView imageView = (ImageView) rl.getChildAt(4);
        // lazyID holds the clockEntries index, which can differ from the row position inside the
        // current category.
        int clockNumber = (Integer) imageView.getTag(R.string.lazyID);
        View llDescription = this.gallery.findViewById(R.id.llDescription);
        llDescription.setVisibility(View.VISIBLE);
        ((TextView)this.gallery.findViewById(R.id.tvTitle)).setText(this.gallery.clockEntries.get(clockNumber)[1]);
        ((TextView)this.gallery.findViewById(R.id.tvDescription)).setText(this.gallery.clockEntries.get(clockNumber)[6]);
        ((TextView)this.gallery.findViewById(R.id.tvAuthor)).setText("By " + this.gallery.clockEntries.get(clockNumber)[4]);
        // The value is divided by 100 and multiplied by 5 for the star bar, so "80" gives 4.0
        // stars; an empty or non-numeric value gives 0.
        final String clkRating = this.gallery.clockEntries.get(clockNumber)[5];
        try {
            ((RatingBar)this.gallery.findViewById(R.id.rbClockRating)).setRating(Float.parseFloat(clkRating) / 100 * 5 );
        } catch (NumberFormatException ex) {
            ((RatingBar)this.gallery.findViewById(R.id.rbClockRating)).setRating(0);
        }
        ((ImageView)this.gallery.findViewById(R.id.ivClockImage)).setImageDrawable(imageView.getDrawable());
        llDescription.setOnClickListener(new DescriptionClickListener(this, clockNumber));
        // Returning true consumes the long press, so the tap listener does not also fire and close
        // the gallery.
        return true;
    }
}
