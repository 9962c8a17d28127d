/*
 * Renders the face bitmap, plus the right and left bitmaps when their parameters are set, off the
 * UI thread at 256 by 256 ARGB_8888, and stores them in the view's fields; onPostExecute then
 * invalidates the view on the UI thread so it redraws with them.
 */
package com.galvotra.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

final class BitmapLoadTask extends AsyncTask {
	private Context context;
	final ClockView view;

	BitmapLoadTask(ClockView v) {
		view = v;
		// The context is taken once here, so doInBackground renders nothing if getContext gave
		// null.
		context = v.getContext();
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		if (context != null) {
			view.faceBitmap = ClockFileIo.renderBitmap(
					context, 256, 256, view.faceParameters, Bitmap.Config.ARGB_8888);

			if (view.rightParameters != null)
				view.rightBitmap = ClockFileIo.renderBitmap(
						context, 256, 256, view.rightParameters,
						Bitmap.Config.ARGB_8888);

			if (view.leftParameters != null)
				view.leftBitmap = ClockFileIo.renderBitmap(
						context, 256, 256, view.leftParameters, Bitmap.Config.ARGB_8888);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		view.invalidate();
	}
}
