package com.galvotra.clock;

final class AnimationStepTask implements Runnable {
	final ClockView view;

	AnimationStepTask(ClockView v) {
		view = v;
	}

	public final void run() {
		// The slide distance is the smaller view side, so the face leaves fully on square and
		// non-square views alike.
		int baseAmount = Math.min(view.width, view.height);

		// previousMode gives the slide direction: -1 moves left, 1 moves right, and 0 returns
		// toward the center.
		switch (view.previousMode) {
		case -1:
			view.offsetX -= view.stepSize;
			if (view.offsetX <= -baseAmount) {
				view.reload();
			} else {
				view.applyOffset(view.offsetX, 0, 0.9F, 0.9F);
				view.scheduleAnimation();
			} // if (view.offsetX > -baseAmount)

			break;
		// Moving by minStep in the sign of mode brings the offset back toward 0; the finished test
		// catches overshoot.
		case 0:
			// If animating in from a given layer, animate the return smoothly.
			// Determine the distance to animate to/from based on direction.
			if (view.mode == 1)
				view.offsetX -= view.minStep;
			if (view.mode == -1)
				view.offsetX += view.minStep;

			// Cancel the animation when it goes by the target value.
			boolean finished = (view.mode == 1 && view.offsetX <= 0)
					|| (view.mode == -1 && view.offsetX >= 0);

			if (!finished) {
				view.applyOffset(view.offsetX, 0, 0.9F, 0.9F);
				view.scheduleAnimation();
			} else {
				view.reload();
			}
			break;
		case 1:
			view.offsetX += view.stepSize;
			if (view.offsetX >= baseAmount) {
				view.reload();
			} else {
				view.applyOffset(view.offsetX, 0, 0.9F, 0.9F);
				view.scheduleAnimation();
			} // if (view.offsetX < baseAmount)

			break;
		default:
			break;
		}
	}
}
