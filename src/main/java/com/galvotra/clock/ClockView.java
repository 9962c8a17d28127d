package com.galvotra.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galvotra.clock.data.ClockParameters;

import java.util.TimeZone;

/**
 * View for clock.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ClockView extends ImageView {

	// Floor for stepSize. It is recalculated in onLayout as width / 8 and in onMeasure as radius /
	// 4, whichever ran last.
	int minStep;
	private Context context;

	int radius = 240;
	ClockRenderer renderer = null;
	Bitmap faceBitmap = null;
	Bitmap rightBitmap = null;
	Bitmap leftBitmap = null;
	private Paint paint = new Paint();
	ClockParameters faceParameters = null;
	ClockParameters rightParameters = null;
	ClockParameters leftParameters = null;
	// Takes minStep's value at construction, which is 0, because field initializers run before any
	// layout.
	int stepSize = minStep;
	private long lastUpdateNanos = 0;
	// 0 draws the live renderer; -1 also draws the right-hand bitmap and 1 the left-hand one. Any
	// non-zero mode shows faceBitmap when it is loaded.
	int mode = 0;
	int previousMode = 0;
	boolean needsReload = false;
	int centerX = 0;
	int centerY = 0;
	int width = 0;
	int height = 0;
	private boolean enabled = true;
	boolean secondsVisible = true;
	private boolean dimmed = false;
	private boolean animated = false;
	private final Matrix faceMatrix = new Matrix();
	private final Matrix rightMatrix = new Matrix();
	private final Matrix leftMatrix = new Matrix();
	int offsetX = 0;
	int offsetY = 0;
	float scaleX = 0.9f;
	float scaleY = 0.9f;
	private boolean showNumbers = false;
	private RedrawTask parametersTask = new RedrawTask(this);
	private BitmapLoadTask loadTask = null;
	private String timeZoneId = TimeZone.getDefault().getID();
	private String zoneLabel = TimeZone.getDefault().getID();
	private boolean zoneLabelVisible = false;
	private TimeZone timeZone = TimeZone.getDefault();
	private int debugMode = -1;
	Handler handler = new Handler();
	private final Runnable tickRunnable = new ViewRefreshTask(this);
	private final Runnable animationRunnable = new AnimationStepTask(this);

	/**
	 * {@inheritDoc}
	 */
	public ClockView(Context context) {
		super(context);
		setupRenderer(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupRenderer(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public ClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupRenderer(context);
	}

	private void initBitmaps(Context context) {
		// Bitmaps are always rendered at 256x256; applyOffset scales them to the view with size /
		// 256.
		int width = 256;
		int height = 256;
		faceBitmap = ClockFileIo.renderBitmap(context, width, height, faceParameters, Bitmap.Config.ARGB_8888);
		if (rightParameters != null) {
			rightBitmap = ClockFileIo.renderBitmap(context, width, height, rightParameters, Bitmap.Config.ARGB_8888);
		}
		if (leftParameters != null) {
			leftBitmap = ClockFileIo.renderBitmap(context, width, height, leftParameters, Bitmap.Config.ARGB_8888);
		}
	}

	// An AsyncTask runs only once, so a finished or running task is replaced by a new instance
	// rather than executed again.
	private void restartTask() {
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
			loadTask.cancel(true);
		if (parametersTask != null && parametersTask.getStatus() == AsyncTask.Status.PENDING) {
			parametersTask.execute(faceParameters);
		} else if (parametersTask != null && parametersTask.getStatus() == AsyncTask.Status.RUNNING) {
			parametersTask.cancel(true);
			parametersTask = new RedrawTask(this);
			parametersTask.execute(faceParameters);
		} else {
			parametersTask = new RedrawTask(this);
			parametersTask.execute(faceParameters);
		}
	}

	/**
	 * Get the clock mode
	 *
	 * @return int
	 */
	public final int getMode() {
		return mode;
	}


	/**
	 * Set the clock mode
	 *
	 * @param mode  Whether to draw the clock as in a full state, or a face
	 *              only view - for background images
	 * @param left  The left hand clock's Parameters (used for translucent/inactive states).
	 * @param right The right hand clock's Parameters (used for translucent/inactive states).
	 */
	public final void setModeAndParameters(int mode, ClockParameters left, ClockParameters right) {
		this.mode = mode;
		handler.removeCallbacks(tickRunnable);
		// Reference comparison: passing the same objects does not restart rendering, even if their
		// contents changed.
		if (left != leftParameters || right != rightParameters) {
			rightParameters = right;
			leftParameters = left;
			restartTask();
		}
		// Cancels a task that restartTask may have just started.
		if (parametersTask != null && parametersTask.getStatus() == AsyncTask.Status.RUNNING)
			parametersTask.cancel(true);
	}

	/**
	 * Update view after updating parameters
	 */
	public final void reload() {
		handler.removeCallbacks(animationRunnable);
		restartTask();
	}

	/**
	 * Set the clock parmeters
	 *
	 * @param face  The face Parameters (used for rendering the face).
	 * @param left  The left hand clock's Parameters (used for translucent/inactive states).
	 * @param right The right hand clock's Parameters (used for translucent/inactive states).
	 */
	public final void setFaceParameters(ClockParameters face, ClockParameters left, ClockParameters right) {
		// Reference comparison. When the face is unchanged, previousMode is cleared and left and
		// right are not updated.
		if (faceParameters != face) {
			faceParameters = face;
			rightParameters = right;
			leftParameters = left;
			previousMode = mode;
		} else {
			previousMode = 0;
		}
		scheduleAnimation();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Get the parameters that control the clock's appearance.
	 *
	 * @return ClockParameters
	 */
	public final ClockParameters getFaceParameters() {
		return faceParameters;
	}

	/**
	 * Get the parameters of the left hand clock.
	 *
	 * @return ClockParameters
	 */
	public final ClockParameters getLeftParameters() {
		return leftParameters;
	}

	/**
	 * Get the parameters of the right hand clock.
	 *
	 * @return ClockParameters
	 */
	public final ClockParameters getRightParameters() {
		return rightParameters;
	}

	private void setupRenderer(Context context) {
		this.context = context;
		// The layout editor has no renderer, and onDraw returns early in edit mode.
		if (!isInEditMode()) {
			if (renderer != null)
				renderer.resetElements();
			// Uses the application context so the renderer does not hold the activity.
			renderer = new ClockRenderer(context.getApplicationContext());
			renderer.loadParameters(faceParameters);
			renderer.setOrigin(centerX, centerY, radius);
			renderer.setTransform(offsetX, offsetY, scaleX, scaleY);
			renderer.setSmoothMotion(secondsVisible);
		}
	}

	/**
	 * Set the animation state
	 *
	 * @param animated true = animated
	 */
	public final void setAnimated(boolean animated) {
		this.animated = animated;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode())
			return;
		if (!enabled)
			return;

		long startTime = System.nanoTime();

		// Any non-zero mode draws the cached face bitmap when it exists and falls back to the live
		// renderer otherwise.
		if (mode != 0 && faceBitmap != null) {
			if (faceBitmap != null) {
				canvas.save();
				canvas.drawBitmap(faceBitmap, faceMatrix, paint);
				canvas.restore();
			}
		} else {
			renderer.draw(canvas, timeZone, zoneLabel, showNumbers, zoneLabelVisible, animated, dimmed, debugMode, true);

			// Reloading happens after drawing, so this frame still uses the renderer; the old
			// bitmaps are recycled before the new load starts.
			if (needsReload) {
				needsReload = false;
				recycleBitmaps();
				loadTask = new BitmapLoadTask(this);
				loadTask.execute();
				parametersTask = new RedrawTask(this);
			}
		}

		if (mode == -1) {
			if (rightBitmap == null) {
				if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
					loadTask.cancel(true);
				// Renders synchronously on the UI thread when a side bitmap is missing, after
				// cancelling a background load that could race with it.
				initBitmaps(getContext());
			}
			if (rightBitmap != null) {
				canvas.save();
				canvas.drawBitmap(rightBitmap, rightMatrix, paint);
				canvas.restore();
			}
		} else if (mode == 1) {
			if (leftBitmap == null) {
				if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
					loadTask.cancel(true);
				initBitmaps(getContext());
			}
			if (leftBitmap != null) {
				canvas.save();
				canvas.drawBitmap(leftBitmap, leftMatrix, paint);
				canvas.restore();
			}
		}
		if (debugMode != -1) {
			long endTime = System.nanoTime();
			// Nanoseconds to milliseconds, so 3,500,000 ns is shown as 3.
			long timeDifference = (endTime - startTime) / (1000 * 1000);
			paint.setMaskFilter(null);
			paint.clearShadowLayer();
			paint.setStrokeWidth(0);
			paint.setColor(0xffff0000);
			paint.setTextSize(15);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(String.format("%d", timeDifference), 10, 15, paint);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Clears the flag so onDraw is called for this view.
		this.setWillNotDraw(false);

		width = right - left;
		height = bottom - top;
		minStep = width / 8;

		if (changed && !isInEditMode()) {
			if (renderer != null) {
				renderer.setOrigin(centerX, centerY, radius);
				renderer.setTransform(offsetX, offsetY, scaleX, scaleY);
			}
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);

		centerX = width / 2;
		centerY = height / 2;
		// The radius fits the smaller side; a 480x800 spec gives centre (240, 400) and radius 240.
		radius = Math.min(width, height) / 2;
		minStep = radius / 4;
		setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), width), Math.max(getSuggestedMinimumHeight(), height));

		if (!isInEditMode() && renderer != null) {
			renderer.loadParameters(faceParameters);
			renderer.setOrigin(centerX, centerY, radius);
			if (mode == 0)
				scheduleTick();
		}
	}

	/**
	 * Use instead of recycle - when the view is about to be removed/detached
	 */
	public final void releaseResources() {
		if (getBackground() != null)
			getBackground().setCallback(null);
		// Matches only an exact BitmapDrawable class by its getClass().toString() string.
		if (getDrawable() != null && "android.graphics.drawable.BitmapDrawable".equals(getDrawable().getClass().toString())) {
			if (((BitmapDrawable) getDrawable()).getBitmap() != null && !((BitmapDrawable) getDrawable()).getBitmap().isRecycled())
				((BitmapDrawable) getDrawable()).getBitmap().recycle();
		}
	}

	/**
	 * Hide the debugging overlay
	 */
	public final void hideDebug() {
		debugMode = -1;
	}

	/**
	 * Redraws the view
	 */
	public final void redraw() {
		renderer.resetTransform();
		invalidate();
	}

	/**
	 * Shows the debugging overlay
	 */
	public final void showDebugOverlay() {
		debugMode = -2;
	}

	/**
	 * Update the parameters for this view.
	 *
	 * @param face     Parameters to use for drawing
	 * @param recreate Whether the renderer should be recreated.
	 */
	public final void setFaceWithRecreate(ClockParameters face, boolean recreate) {
		if (face != null) {
			faceParameters = face;
			if (recreate || renderer == null) {
				if (renderer != null)
					renderer.resetElements();
				renderer = new ClockRenderer(context);
			}
			renderer.loadParameters(face);
			renderer.setOrigin(centerX, centerY, radius);
			renderer.setTransform(offsetX, offsetY, scaleX, scaleY);
			renderer.setSmoothMotion(secondsVisible);
			invalidate();
		}
	}

	/**
	 * Set to debug mode
	 *
	 * @param debugMode  -1 = off
	 *                   any other value displays timing
	 */
	public final void setDebugMode(int debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * Called when a face has been loaded: the view goes back to the live face and renders the side
	 * previews again.
	 */
	final void onFaceLoaded() {
		previousMode = 0;
		needsReload = true;
		invalidate();
	}

	/**
	 * The slide the view is coming back from: -1, 1, or 0 when none.
	 */
	final int getLayer() {
		return previousMode;
	}

	/**
	 * In the editor the face shows sample values, as its previews do, where live data may be
	 * missing.
	 */
	public final void setEditorMode(boolean editorMode) {
		setShowNumbers(editorMode);
	}

	/**
	 * Enables the view for the editor's gestures. The view consumes no touch itself, so they reach
	 * the activity.
	 */
	public final void setInteractive(boolean interactive) {
		setEnabled(interactive);
	}

	/**
	 * Set whether numbers are shown
	 *
	 * @param showNumbers true = show the numbers
	 */
	public final void setShowNumbers(boolean showNumbers) {
		this.showNumbers = showNumbers;
	}

	/**
	 * Display and animate the second hand
	 *
	 * @param secondsVisible true = display the seconds
	 */
	public final void setSecondsVisible(boolean secondsVisible) {
		this.secondsVisible = secondsVisible;
		if (renderer != null)
			renderer.setSmoothMotion(secondsVisible);
	}

	/**
	 * Set the timezone - used for calculating the elapsed time
	 *
	 * @param timeZoneId The timezone id - e.g. "America/New_York"
	 * @param label      A label for the clock face
	 */
	public final void setTimeZones(String timeZoneId, String label) {
		this.timeZoneId = timeZoneId;
		this.zoneLabel = label;
		timeZone = TimeZone.getTimeZone(this.timeZoneId);
	}

	/**
	 * Update the matrix for the offset of this view
	 *
	 * @param offsetX The x offset (position)
	 * @param offsetY The y offset (position)
	 * @param scaleX  The horizontal scaling
	 * @param scaleY  The vertical scaling
	 */
	public final void updateOffset(int offsetX, int offsetY, float scaleX, float scaleY) {
		long endTime = System.nanoTime();
		long timeDifference = endTime - lastUpdateNanos;
		// Keeps the divisor at least 1 when two calls come in the same nanosecond.
		timeDifference = Math.max(timeDifference, 1);
		long freq = 20;
		// Scales the x delta by 20 * 1000 / elapsed nanoseconds and keeps the result at least
		// minStep. A leftward move gives a negative value, which also falls back to minStep.
		stepSize = Math.max((int) ((this.offsetX - offsetX) * freq * 1000L / timeDifference), minStep);

		lastUpdateNanos = System.nanoTime();
		applyOffset(offsetX, offsetY, scaleX, scaleY);
	}

	/**
	 * Update the matrix for the offset of this view
	 *
	 * @param offsetX The x offset (position)
	 * @param offsetY The y offset (position)
	 * @param scaleX  The horizontal scaling
	 * @param scaleY  The vertical scaling
	 */
	public final void applyOffset(int offsetX, int offsetY, float scaleX, float scaleY) {
		if (renderer != null)
			renderer.setTransform(offsetX, offsetY, scaleX, scaleY);
		int size = Math.min(width, height);
		// Maps the 256-pixel cached bitmaps onto the view's square; a 512-pixel view gives a scale
		// of 2.0.
		float fullToSmallRatio = (1.0f * size) / 256;
		faceMatrix.reset();
		faceMatrix.setScale(fullToSmallRatio, fullToSmallRatio);
		faceMatrix.postTranslate((width - size) / 2 + offsetX, (height - size) / 2 + offsetY);

		rightMatrix.reset();
		rightMatrix.setScale(fullToSmallRatio, fullToSmallRatio);
		// The right bitmap sits just past the right edge, and the left one a full size to the
		// left, so they come into view when offsetX moves.
		rightMatrix.postTranslate(width + offsetX, (height - size) / 2 + offsetY);

		leftMatrix.reset();
		leftMatrix.setScale(fullToSmallRatio, fullToSmallRatio);
		leftMatrix.postTranslate(-size + offsetX, (height - size) / 2 + offsetY);

		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		invalidate();
	}

	/**
	 * Set if this view is enabled - where disabled will not drawn when on-screen
	 *
	 * @param enabled false = not drawn
	 */
	public final void setDrawEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			if (renderer != null)
				renderer.resetElements();
			renderer = new ClockRenderer(context);
			renderer.setSmoothMotion(secondsVisible);
			renderer.loadParameters(faceParameters);
			renderer.setOrigin(centerX, centerY, radius);
			renderer.setTransform(offsetX, offsetY, scaleX, scaleY);
			scheduleTick();
		} else {
			stopClock();
		}
	}

	/**
	 * Toggle whether the zone label is displayed on the clock face.
	 *
	 * @param custom true = replace the label with "TimeZone" when showing it
	 */
	public final void toggleZoneLabel(boolean custom) {
		if (!zoneLabelVisible) {
			zoneLabelVisible = true;
			if (custom) {
				zoneLabel = "TimeZone";
			}
		} else {
			zoneLabelVisible = false;
		}
		invalidate();
	}

	/**
	 * Stop the clock
	 */
	public final void stopClock() {
		releaseResources();

		if (renderer != null)
			renderer.resetElements();
		// After this, renderer is null, so onDraw and redraw must not run in mode 0 until
		// setDrawEnabled(true) or setFaceWithRecreate creates a new renderer.
		renderer = null;
		loadTask = null;
		recycleBitmaps();
		handler.removeCallbacks(tickRunnable);
	}

	private void recycleBitmaps() {
		if (faceBitmap != null) {
			faceBitmap.recycle();
			faceBitmap = null;
		}
		if (rightBitmap != null) {
			rightBitmap.recycle();
			rightBitmap = null;
		}
		if (leftBitmap != null) {
			leftBitmap.recycle();
			leftBitmap = null;
		}
	}

	/**
	 * Schedule a clock redraw at the next second boundary
	 */
	final void scheduleTick() {
		// For example, ms 700 gives a delay of 300.
		long delay = 1000 - System.currentTimeMillis() % 1000;
		handler.removeCallbacks(tickRunnable);
		handler.postDelayed(tickRunnable, delay);
	}

	/**
	 * Schedule the next animation step.
	 */
	final void scheduleAnimation() {
		long delay = 20;
		handler.removeCallbacks(animationRunnable);
		handler.postDelayed(animationRunnable, delay);
	}
}
