/*
 * Click handler for the description panel that opens the rating screen for one clock; position is
 * the clockEntries index from the long press, not a list row.
 */
package com.galvotra.LiveClock;

import android.view.View;

final class DescriptionClickListener implements View.OnClickListener  {
    
    final GalleryItemLongClickListener parent;
    final int position;
    
    DescriptionClickListener(GalleryItemLongClickListener parent, int position) {
        this.parent   = parent;
        this.position = position;
    }
    @Override
    public final void onClick (View v) {
        OnlineGallery.openClockRating(this.parent.gallery, position);
    }
}
