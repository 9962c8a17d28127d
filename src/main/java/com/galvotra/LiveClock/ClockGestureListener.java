/*
 * Turns gestures on the clock screen into actions on the owning DeskClock. A mostly horizontal
 * drag slides between neighbouring clocks of the activity's list, wrapping at both ends, and a
 * mostly vertical drag changes screen brightness when that option is on. Taps run the action
 * stored in preferences, and a long press toggles the action bar and remembers the choice.
 */
package com.galvotra.LiveClock;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galvotra.clock.data.ClockParameters;

final class ClockGestureListener extends GestureDetector.SimpleOnGestureListener {
	final DeskClock clock;

	ClockGestureListener(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	public final boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			final float distanceX, final float distanceY) {
		DeskClock.startSwipe(this.clock);
		final float diffX = e2.getX() - e1.getX();
		final float diffY = e2.getY() - e1.getY();
		if (Math.abs(diffX) > Math.abs(diffY)) { // scroll left / right
			// With no clock chosen yet, the face on screen becomes the current one so that its
			// position in the list can be found.
			if (this.clock.currentClock == null)
                this.clock.currentClock = this.clock.clockView.getFaceParameters();
			int n = DeskClock.findClock(this.clock, this.clock.currentClock);
			if (n < 0)
				return false;
			// Neighbours wrap around: with five clocks and the current one at 0, p is 4 and n is
			// 1; at 4, p is 3 and n is 0.
			int p;
			final boolean hasPreviousClock = n > 0;
			final boolean hasNextClock = n < (this.clock.clocks.size() - 1);
			if (hasPreviousClock) {
				p = n - 1;
			} else {
				p = this.clock.clocks.size() - 1;
			}
			if (hasNextClock) {
				n = n + 1;
			} else {
				n = 0;
			}

			// We need some way of starting the move of both views in the
			// slide, above checks this
			if ((diffX > 0)
					&& (this.clock.clockView.getMode() != 1)) {
				this.clock.clockView.setModeAndParameters(1,
                        (ClockParameters) this.clock.clocks.get(p), (ClockParameters) this.clock.clocks.get(n));
			} else if ((diffX < 0)
					&& (this.clock.clockView.getMode() != -1)) {
				this.clock.clockView.setModeAndParameters(-1,
                        (ClockParameters) this.clock.clocks.get(p), (ClockParameters) this.clock.clocks.get(n));
			}

			this.clock.clockView
					.updateOffset((int) diffX, 0 / 200, 0.9f, 0.9f);
		} else if (this.clock.useScreenBrightness) { // up / down
			final WindowManager.LayoutParams winParams = this.clock.getWindow().getAttributes();
			this.clock.getWindow().getWindowManager().getDefaultDisplay()
					.getMetrics(this.clock.displayMetrics);
			final int height = this.clock.displayMetrics.heightPixels;
			// distanceY is the movement since the previous scroll event, positive when the finger
			// moves up; for example, 192 pixels on a 1920-pixel screen adds 0.1, and the sum is
			// clamped to 0..1.
			this.clock.screenBrightness = Math.max(0, Math.min(1,
                    distanceY / height + this.clock.screenBrightness));
			final ImageView fade = (ImageView) this.clock.findViewById(R.id.ivFade);
			if (this.clock.screenBrightness > 0.1f) {
				winParams.screenBrightness = this.clock.screenBrightness;
				this.clock.getWindow().setAttributes(winParams);
				fade.setBackgroundColor(0x00);
			} else {
				// Below 0.1 the window brightness is left as it was and a black overlay darkens
				// the screen instead: at 0.05 the alpha is 255 - 0.5 * 255, so 127.
				fade.setBackgroundColor(Color.argb((int) (255.0f
						- Math.max(0, Math.min(1, this.clock.screenBrightness / 0.1f)) * 255.0f), 0, 0, 0));
			}
		}
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(final MotionEvent e1) {
		// The stored action is parsed with Integer.decode, so decimal and 0x-prefixed values both
		// work; a non-numeric value throws NumberFormatException.
		DeskClock.onGestureAction(this.clock, Integer.decode(this.clock.preferences
				.getString("dc_tap",
                        this.clock.getString(R.string.dc_tap_default))),
                "dc_custom_tap_app");

		return true;
	}

	@Override
	public final boolean onDoubleTap(final MotionEvent e1) {
		DeskClock.onGestureAction(this.clock, Integer
				.decode(this.clock.preferences
						.getString("dc_doubletap",
                                this.clock.getString(R.string.dc_doubletap_default))),
                "dc_custom_2tap_app");
		return true;
	}

	// auto hide / show the actionbar
	@Override
	public final void onLongPress(final MotionEvent e) {
		// The action bar API exists only from API level 11; the new state is committed under
		// ab_hide.
		if (Build.VERSION.SDK_INT >= 11) {
			final ActionBar ab = this.clock.getActionBar();
			if (ab.isShowing()) {
				ab.hide();
				this.clock.preferences.edit().putBoolean("ab_hide", true)
						.commit();
			} else {
				ab.show();
				this.clock.preferences.edit().putBoolean("ab_hide", false)
						.commit();
			}
		}
	}

}
