/*
 * Feeds a ListView with one row per dial position, each row showing a padded position label, an
 * enabled checkbox and an editable number taken from DialParameters. Rows are recycled through a
 * DialRowViewHolder kept in the row's tag. Every bind rewrites the child tags to "P" plus position
 * and "N" plus position, so the shared check and focus listeners, and onEditorAction, can tell
 * which position a widget belongs to.
 */
package com.galvotra.LiveClock;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvotra.clock.data.DialParameters;

final class DialRowAdapter extends BaseAdapter implements TextView.OnEditorActionListener
{
	public DialRowAdapter(Context context, DialParameters dialparameters, android.widget.CompoundButton.OnCheckedChangeListener oncheckedchangelistener, android.view.View.OnFocusChangeListener onfocuschangelistener)
	{
		super();
		inflater = LayoutInflater.from(context);
		dial = dialparameters;
		onCheckChangedListener = oncheckedchangelistener;
		onFocusChangedListener = onfocuschangelistener;
	}

	/**
	 * Items are just the positions themselves; the row data is read from the dial inside getView.
	 */
	@Override
	public final Object getItem(int i)
	{
		return Integer.valueOf(i);
	}

	@Override
	public final long getItemId(int i)
	{
		return (long)i;
	}

	@Override
	public final int getCount()
	{
		// The row count follows the positions array, not the numbers array.
		return dial.getPositions().length;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		View row;
		DialRowViewHolder holder;
		// A new row has its three children looked up once and its listeners attached here;
		// recycled rows keep both.
		if(view == null)
		{
			row = inflater.inflate(R.layout.numbers_and_positions_row, null);
			holder = new DialRowViewHolder();
			holder.tvPos = (TextView)row.findViewById(R.id.tvPOS);
			holder.cbEnabled = (CheckBox)row.findViewById(R.id.cbPOSENABLED);
			holder.cbEnabled.setOnCheckedChangeListener(onCheckChangedListener);
			holder.etNumber = (EditText)row.findViewById(R.id.etNUMBER);
			holder.etNumber.setOnFocusChangeListener(onFocusChangedListener);
			holder.etNumber.setOnEditorActionListener(this);
			row.setTag(holder);
		} else
		{
			row = view;
			holder = (DialRowViewHolder)row.getTag();
			// Focus is cleared before the tags are rewritten, so a focus-change callback fired
			// here still reads the tag of the position this row showed before.
			holder.etNumber.clearFocus();
		}
		// The tags are set before setChecked so that, if the checkbox listener fires on a state
		// change, it sees this row's position.
		holder.cbEnabled.setTag("P" + i);
		holder.etNumber.setTag("N" + i);
		if(i > dial.getPositions().length)
		{
			holder.tvPos.setText("");
			holder.cbEnabled.setChecked(false);
		} else
		{
			// Position 7 shows as "Pos 07" and position 12 as "Pos 12"; the box is checked unless
			// the stored position string is "E".
			holder.tvPos.setText("Pos " + (i >= 10 ? "" : "0") + i);
			holder.cbEnabled.setChecked(!"E".equals(dial.getPositions()[i]));
			if(dial.getNumbers() != null)
			{
				// Numbers may be shorter than positions; missing entries show as empty text.
				if(i < dial.getNumbers().length)
					holder.etNumber.setText(dial.getNumbers()[i]);
				else
					holder.etNumber.setText("");
				return row;
			}
		}
		// Reached when there is no numbers array at all, so the field is blanked.
		holder.etNumber.setText("");
		return row;
	}

	@Override
	public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
	{
		// moves the focus to the number field of the next row
		int j = getCount();
		// The tag "N5" yields 5, so the field tagged "N6" in the ListView two parents up gets
		// focus; it is null when that row is not built, and setSelection(6) scrolls the list to
		// it.
		int k = Integer.decode(((String)textview.getTag()).substring(1)).intValue();
		if(k < j)
		{
			View view = (View)textview.getParent().getParent();
			EditText edittext = (EditText)view.findViewWithTag("N" + (k + 1));
			if(edittext != null)
				edittext.requestFocus();
			((ListView)textview.getParent().getParent()).setSelection(k + 1);
		}
		// Returning true consumes the editor action, so the keyboard's default action does not
		// run.
		return true;
	}

	/**
	 * Attached to every inflated row's checkbox; rows are told apart by their "P" tags.
	 */
	private final CompoundButton.OnCheckedChangeListener onCheckChangedListener;
	/**
	 * Attached to every inflated row's number field; rows are told apart by their "N" tags.
	 */
	private final View.OnFocusChangeListener onFocusChangedListener;
	private final LayoutInflater inflater;
	private final DialParameters dial;
}
