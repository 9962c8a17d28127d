/*
 * Supplies a grid with one icon per entry of the selector's launcherApps list, where each entry is
 * a ResolveInfo. getCount and getItem read that list directly each time they are called. getView
 * tags each icon with the package name and the activity class name joined by "|", and the click
 * listener later hands that tag back as the selection result.
 */
package com.galvotra.LiveClock.preferences;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Adapter that shows the launcher apps of an AppSelector as icons.
 */
public final class AppAdapter extends BaseAdapter {
	public AppAdapter(final AppSelector appSelector) {
		super();
		this.selector = appSelector;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		// A recycled view is reused as it is. Only a newly made view gets fit-center scaling and
		// the fixed 50 by 50 pixel cell size.
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(this.selector);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new AbsListView.LayoutParams(50, 50));
		} else {
			imageView = (ImageView) convertView;
		}
		final ResolveInfo appInfo = (ResolveInfo) this.selector.launcherApps.get(position);
		imageView.setImageDrawable(appInfo.activityInfo.loadIcon(this.selector.getPackageManager()));
		imageView.setTag(appInfo.activityInfo.packageName+"|"+appInfo.activityInfo.name); 
		return imageView;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public final int getCount() {
		return this.selector.launcherApps.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public final Object getItem(final int position) {
		return this.selector.launcherApps.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public final long getItemId(final int position) {
		return position;
	}
	
	/** The selector context. */
	private final AppSelector selector;
}
