package com.galvotra.LiveClock;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view once its fade-out animation ends.
 */
final class FadeOutListener implements Animation.AnimationListener {
	final DeskClock clock;
	final View view;

	FadeOutListener(final DeskClock clock, final View view) {
		this.clock = clock;
		this.view = view;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		// GONE rather than INVISIBLE, so the faded view also gives up its layout space.
		view.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}
}
