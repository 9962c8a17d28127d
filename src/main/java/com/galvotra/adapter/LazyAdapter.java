package com.galvotra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galvotra.LiveClock.R;

import java.util.List;

/**
 * The faces of one gallery category. Each row shows a face's title, author, rating and date over
 * its preview, which the loader fetches off the UI thread. Entries are the gallery's arrays: 1
 * title, 2 preview address, 3 .dcp address, 4 author, 5 rating 0 to 100, 7 created.
 */
public class LazyAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * Positions map to entry indexes, so a category shows its own subset of the shared entries in
	 * its own order.
	 */
	private final List<Integer> indexes;
	private final List<String[]> entries;
	public final ImageLoader loader;

	public LazyAdapter(Activity activity, List<Integer> indexes, List<String[]> entries, String cacheDir) {
		this.activity = activity;
		this.indexes = indexes;
		this.entries = entries;
		this.loader = new ImageLoader(activity, cacheDir);
	}

	@Override
	public int getCount() {
		return indexes.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(indexes.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's index, not the position, so it stays fixed for an entry in any
		// category.
		return indexes.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.gallery_item, parent, false);
		int index = indexes.get(position);
		String[] entry = entries.get(index);
		((TextView) row.findViewById(R.id.tvItemTitle)).setText(entry[1]);
		((TextView) row.findViewById(R.id.tvItemAuthor)).setText(entry[4]);
		// The 0 to 100 rating becomes 0 to 5 stars, so 80 gives 4. A non-number shows no stars.
		try {
			((RatingBar) row.findViewById(R.id.rbItemRating)).setRating(Float.parseFloat(entry[5]) / 100 * 5);
		} catch (NumberFormatException e) {
			((RatingBar) row.findViewById(R.id.rbItemRating)).setRating(0);
		}
		((TextView) row.findViewById(R.id.tvItemCreated)).setText(entry[7]);
		// The gallery's listeners read these tags from the preview, the row's fifth child.
		ImageView preview = (ImageView) row.findViewById(R.id.ivItemPreview);
		// Both tags are keyed by resource ids, as setTag(int, Object) requires, so they never
		// clash with the loader's plain tag.
		preview.setTag(R.string.lazyID, index);
		preview.setTag(R.string.lazyCDP, entry[3]);
		// This comes last, because display sets the view's plain tag and may set a cached image at
		// once.
		loader.display(entry[2], preview);
		return row;
	}
}
