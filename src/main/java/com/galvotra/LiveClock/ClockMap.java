package com.galvotra.LiveClock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.ElementParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a face's layers, top first. Picking one hands back the face ("cp") and the picked
 * element as "type_layer" ("obj"); leaving with Back hands back the face and an empty "obj".
 */
public class ClockMap extends Activity implements AdapterView.OnItemClickListener {
	private static final String[] KINDS = { "Hand", "Dial", "Text", "Box" };
	private ClockParameters clock;
	private final List<ElementParameters> layers = new ArrayList<ElementParameters>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_map);
		clock = getIntent().getParcelableExtra("cp");
		int selected = getIntent().getIntExtra("layer", -1);
		List<String> rows = new ArrayList<String>();
		// Walks from the top layer down. Null slots are skipped, so layers keeps list positions in
		// step with rows.
		for (int i = clock.getElements().length - 1; i >= 0; i--) {
			ElementParameters element = clock.getElement(i);
			if (element != null) {
				layers.add(element);
				// KINDS is indexed by getType, so the type must be 0 to 3. The arrow marks the
				// layer passed in.
				rows.add((i == selected ? "\u25B6 " : "") + i + ": " + KINDS[element.getType()] + " " + element.getName());
			}
		}
		ListView list = (ListView) findViewById(R.id.lvLayers);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(this);
		// Set up front, so leaving any way returns the face with an empty "obj".
		setResult(RESULT_OK, result(""));
	}

	private Intent result(String picked) {
		return new Intent().putExtra("cp", clock).putExtra("obj", picked);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ElementParameters element = layers.get(position);
		// For example, "1_3" is a dial on layer 3.
		setResult(RESULT_OK, result(element.getType() + "_" + element.getLayer()));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Set before super handles Back and finishes.
			setResult(RESULT_OK, result(""));
		}
		return super.onKeyDown(keyCode, event);
	}
}
