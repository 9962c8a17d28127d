package com.galvotra.LiveClock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galvotra.clock.data.BoxParameters;
import com.galvotra.clock.data.DialParameters;
import com.galvotra.clock.data.ElementParameters;
import com.galvotra.clock.data.ExtraParameters;
import com.galvotra.clock.data.HandParameters;

/**
 * Picks the kind of a layer from the icons of hands, dials, texts and boxes. Given no "element" it
 * makes a new one (type 'X'); given one it replaces it (type 'E'), or deletes it with the delete
 * button (action 2, no element). The result carries "type", "layer", "element" and "action".
 */
public class ClockElement extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private int layer;
	private ElementParameters current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_element);
		// -1 when no layer is passed.
		layer = getIntent().getIntExtra("layer", -1);
		// Null means a new element is being made, not a replacement.
		current = getIntent().getParcelableExtra("element");
		GridView grid = (GridView) findViewById(R.id.gvElements);
		grid.setAdapter(new KindAdapter());
		grid.setOnItemClickListener(this);
		View delete = findViewById(R.id.bDeleteElement);
		// Delete is offered only when there is an element to replace.
		delete.setVisibility(current == null ? View.GONE : View.VISIBLE);
		delete.setOnClickListener(this);
	}

	/** The element for a grid position: hands, then dials, texts and boxes, in IconResources order. */
	private ElementParameters elementAt(int position) {
		// This order must match KindAdapter.getView and getCount.
		int hands = IconResources.handIndexes.length;
		int dials = IconResources.markIndexes.length;
		int texts = IconResources.extraIndexes.length;
		if (position < hands) {
			HandParameters hand = new HandParameters();
			hand.setFunction(IconResources.handIndexes[position]);
			// hand_functions must list names in the same order as handIndexes.
			hand.setName(getResources().getStringArray(R.array.hand_functions)[position]);
			return hand;
		} else if (position < hands + dials) {
			DialParameters dial = new DialParameters();
			dial.setIconIndex(IconResources.markIndexes[position - hands]);
			return dial.setName("Dial");
		} else if (position < hands + dials + texts) {
			ExtraParameters text = new ExtraParameters();
			text.setFunction(IconResources.extraIndexes[position - hands - dials]);
			// extra_functions is indexed by the position among texts, parallel to extraIndexes.
			text.setName(getResources().getStringArray(R.array.extra_functions)[position - hands - dials]);
			return text;
		}
		// Every position after the texts is a box, so positions must stay below getCount.
		BoxParameters box = new BoxParameters();
		box.setIconIndex(IconResources.faceIndexes[position - hands - dials - texts]);
		return box.setName("Box");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ElementParameters element = elementAt(position);
		element.setLayer(layer);
		element.setEndAngle(1);
		if (current != null) {
			// The replaced element's radius and theta are copied before WatchMaker.resetToDefaults
			// runs.
			element.setRadius(current.getRadius());
			element.setTheta(current.getTheta());
			WatchMaker.resetToDefaults(element);
		}
		// 'X' adds and 'E' replaces; action 1 means the element is set.
		finishWith(current == null ? 'X' : 'E', element, 1);
	}

	/** The delete button. */
	@Override
	public void onClick(View view) {
		// A null element with action 2 tells the caller to delete the layer.
		finishWith('E', null, 2);
	}

	private void finishWith(char type, ElementParameters element, int action) {
		setResult(RESULT_OK, new Intent().putExtra("type", type).putExtra("layer", layer)
				.putExtra("element", element).putExtra("action", action));
		finish();
	}

	private final class KindAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return IconResources.handIndexes.length + IconResources.markIndexes.length
					+ IconResources.extraIndexes.length + IconResources.faceIndexes.length;
		}

		@Override
		public Object getItem(int position) {
			return Integer.valueOf(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The kind's name stands under its icon.
			TextView icon = convertView != null ? (TextView) convertView : new TextView(ClockElement.this);
			icon.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
			icon.setGravity(Gravity.CENTER_HORIZONTAL);
			icon.setTextSize(12);
			icon.setLines(2);
			// A fresh element is built on each bind only for its name.
			icon.setText(elementAt(position).getName());
			int hands = IconResources.handIndexes.length;
			int dials = IconResources.markIndexes.length;
			int texts = IconResources.extraIndexes.length;
			if (position < hands) {
				// Icon arrays are indexed by the kind's index value, not by the grid position.
				icon.setCompoundDrawablesWithIntrinsicBounds(0, IconResources.handIcons[IconResources.handIndexes[position]], 0, 0);
			} else if (position < hands + dials) {
				icon.setCompoundDrawablesWithIntrinsicBounds(0, IconResources.markIcons[IconResources.markIndexes[position - hands]], 0, 0);
			} else if (position < hands + dials + texts) {
				icon.setCompoundDrawablesWithIntrinsicBounds(0, IconResources.extraIcons[IconResources.extraIndexes[position - hands - dials]], 0, 0);
			} else {
				icon.setCompoundDrawablesWithIntrinsicBounds(0, IconResources.faceIcons[IconResources.faceIndexes[position - hands - dials - texts]], 0, 0);
			}
			return icon;
		}
	}
}
