/*
 * Pager adapter with one page per OnlineGallery category, titled by the category name. Each page
 * is a freshly inflated online_gallery_inner layout added to the pager, after which showCategory
 * is called with its position. Destroyed pages are only removed.
 */
package com.galvotra.LiveClock;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

final class GalleryPagerAdapter extends PagerAdapter {
    
    final OnlineGallery gallery;
    
    GalleryPagerAdapter(OnlineGallery onlineGallery) {
        super();
        this.gallery = onlineGallery;
    }
    
    @Override
    public final int getCount() {
       // Counts categories when called; ClockListFetchThread finishes adding and sorting them
       // before the 100 message that sets up the pager, so pages appear in alphabetical order.
       return gallery.categories.size();
    }
    
    @Override
    public final Object instantiateItem(View container, int position){
        Log.d("LazyAdapter", "instantiateItem:"+position);
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.online_gallery_inner, null);
        ((ViewPager) container).addView(view, 1);
        gallery.showCategory(null, position);
        return view;
    }
    
    @Override
    public final CharSequence getPageTitle(final int position) {
        return gallery.categories.get(position);
    }
    
    @Override
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
    
    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        // The page object is the view itself, so an identity check is enough.
        return view == obj;
    }
}
