/*
 * Opens the ClockElement editor for the selected layer with a null element. It uses the same
 * request code, 65302, as the edit path in LayerSelectClickListener, which passes that layer's
 * existing element instead.
 */
package com.galvotra.LiveClock;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

final class OpenElementEditorClickListener implements android.view.View.OnClickListener
{
	final WatchMaker owner;

	OpenElementEditorClickListener(WatchMaker watchmaker)
	{
		owner = watchmaker;
	}

	@Override
	public final void onClick(View view)
	{
		Intent intent = new Intent();
		intent.setClass(owner.getBaseContext(), ClockElement.class);
		intent.putExtra("layer", owner.selectedLayer);
		intent.putExtra("element", (Parcelable)null);
		owner.startActivityForResult(intent, 65302);
	}
}
