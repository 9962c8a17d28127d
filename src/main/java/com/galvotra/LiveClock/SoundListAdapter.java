package com.galvotra.LiveClock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvotra.clock.data.HandParameters;

/**
 * One row per sound slot of a hand: the division and a button tagged "S" plus the slot, which
 * plays the sound on a tap and picks one on a long press. An empty slot shows the silent icon.
 */
final class SoundListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final HandParameters hand;
	private final View.OnClickListener clickListener;
	private final View.OnLongClickListener longClickListener;

	SoundListAdapter(Context context, HandParameters hand, View.OnClickListener clickListener,
			View.OnLongClickListener longClickListener) {
		this.inflater = LayoutInflater.from(context);
		this.hand = hand;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
	}

	@Override
	public int getCount() {
		// A hand without a sounds array shows no rows, so getItem and getView are never called
		// while it is null.
		return hand.getSounds() == null ? 0 : hand.getSounds().length;
	}

	@Override
	public Object getItem(int position) {
		return hand.getSounds()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old label, tag and icon, so all three are set again below.
		// Slots under ten are padded, so 7 shows as "Pos 07".
		View row = convertView != null ? convertView : inflater.inflate(R.layout.sound_row, parent, false);
		((TextView) row.findViewById(R.id.tvSOUNDPOS)).setText("Pos " + (position < 10 ? "0" : "") + position);
		ImageButton sound = (ImageButton) row.findViewById(R.id.ibSOUND);
		// The tag is "S" followed by the position, so slot 3 is tagged "S3".
		sound.setTag("S" + position);
		String path = hand.getSounds()[position];
		// Null, empty and "E" all mean no sound and get the silent icon. Any other value shows
		// play.
		sound.setImageResource(path == null || "".equals(path) || "E".equals(path) ? R.drawable.ic_lock_silent_mode
				: android.R.drawable.ic_media_play);
		sound.setOnClickListener(clickListener);
		sound.setOnLongClickListener(longClickListener);
		return row;
	}
}
