/*
 * Receives loading progress on the UI thread and updates the DeskClock progress dialog. arg1
 * carries a percentage, or -1 for a failure whose text is in obj. At 100 it shows a preview of the
 * last loaded clock, takes the displayed face as current, closes the dialog and refreshes the
 * list. The activity is held weakly so queued messages do not keep a destroyed activity alive, and
 * messages are dropped once it is gone or has no dialog.
 */
package com.galvotra.LiveClock;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galvotra.clock.ClockFileIo;

import java.lang.ref.WeakReference;

final class ClockHandler extends Handler {
	public ClockHandler(final DeskClock clock) {
		this.clockRef = new WeakReference(clock);
	}

	@Override
	public final void handleMessage(final Message msg) {
		final DeskClock clock = (DeskClock) this.clockRef
				.get();
		if ((clock != null) && (clock.progressDialog != null)) {
			final int progress = msg.arg1;
			final String rm = (String) msg.obj;
			if (progress == -1) {
				Toast.makeText(clock.getBaseContext(), rm,
						Toast.LENGTH_LONG).show();
				clock.setResult(Activity.RESULT_CANCELED,
						new Intent());
				clock.finish();
			}
			clock.progressDialog.setProgress(progress);
			if (rm != null) {
				clock.progressDialog.setMessage(rm);
			}
			// loading finished: show the preview of the last clock and
			// remember the current clock
			if (progress == 100) {
				// A rendering failure ends the activity with a cancelled result instead of leaving
				// the dialog open.
				try {
					clock.newClockImage.setImageBitmap(ClockFileIo
							.renderBitmap(clock.getBaseContext(), 140, 140,
                                    clock.lastClock, clock.bitmapConfig));
					clock.currentClock = clock.clockView.getFaceParameters();
					clock.dismissDialog(clock.dialogId);
					clock.refreshClocks();
				} catch (final IllegalArgumentException e) {
					e.printStackTrace();
					Toast.makeText(clock.getBaseContext(), "Please try again!",
							Toast.LENGTH_LONG).show();
					clock.setResult(Activity.RESULT_CANCELED,
							new Intent());
					clock.finish();
				}
			}
		}
	}

	private final WeakReference clockRef;
}
