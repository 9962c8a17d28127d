/*
 * Loads the face parameters into the view's renderer in the background, along with origin,
 * transform and smooth-motion setting, then on the UI thread resets the offset, starts ticking and
 * notifies the view.
 */
package com.galvotra.clock;

import android.os.AsyncTask;

final class RedrawTask extends AsyncTask {
	final ClockView view;

	RedrawTask(ClockView v) {
		view = v;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		if (view.faceParameters != null) {
			view.renderer.loadParameters(view.faceParameters);
			view.renderer.setOrigin(view.centerX, view.centerY, view.radius);
			view.renderer.setTransform(view.offsetX, view.offsetY,
					view.scaleX, view.scaleY);
			view.renderer.setSmoothMotion(view.secondsVisible);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		view.applyOffset(0, 0, 0.9F, 0.9F);
		view.scheduleTick();
		view.onFaceLoaded();
		// AnimationStepTask reads mode to pick its return direction.
		view.mode = view.getLayer();
	}
}
