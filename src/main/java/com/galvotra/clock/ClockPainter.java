package com.galvotra.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.FloatMath;

/**
 * Utility class for graphics drawing routines that don't depend on clock abstractions. This handles
 * common tasks like scaling/rotating bitmaps and doing calculations with polar/rectangular
 * coordinates.
 * 
 */
public final class ClockPainter {
	// Parameters
	private Paint paint;
	private boolean embossEnabled;
	private boolean shadowEnabled;

	// Intermediate computation
	private Matrix matrix;
	private RectF arcRect;
	private Path path;
	private Rect textBounds;

	// Emboss filter
	private static final MaskFilter embossFilter = new EmbossMaskFilter(
			new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);

	/**
	 * Initialize an new instance of ClockPainter.
	 */
	public ClockPainter() {
		paint = new Paint();
		matrix = new Matrix();
		arcRect = new RectF();
		path = new Path();
		textBounds = new Rect();

		embossEnabled = false;
		shadowEnabled = false;

		paint.setAntiAlias(true);
		paint.setStrokeCap(Cap.ROUND);
		paint.setTextAlign(Align.CENTER);
		paint.setTypeface(null);
	}

	/**
	 * Set the font size for text drawing.
	 * 
	 * @param size
	 *            The new text size
	 */
	public void setTextSize(float size) {
		paint.setTextSize(size);
	}

	/**
	 * Set whether text should be outlined or filled.
	 * 
	 * @param style
	 *            Whether to fill text or draw an outline
	 */
	public void setStyle(Paint.Style style) {
		paint.setStyle(style);
	}

	/**
	 * Set the font face to draw with.
	 * 
	 * @param face
	 *            The new font face
	 */
	public void setTypeface(Typeface face) {
		paint.setTypeface(face);
	}

	/**
	 * Set the alignment of text. Other values leave the alignment unchanged.
	 * 
	 * @param align
	 *            0 for center, 1 for left, 2 for right
	 */
	public void setAlign(int align) {
		switch (align) {
		case 0:
			paint.setTextAlign(Align.CENTER);
			break;
		case 1:
			paint.setTextAlign(Align.LEFT);
			break;
		case 2:
			paint.setTextAlign(Align.RIGHT);
			break;
		default:
			break;
		}
	}

	/**
	 * Set whether to emboss shapes.
	 * 
	 * @param emboss
	 *            True to emboss shapes, False otherwise.
	 */
	public void setEmboss(boolean emboss) {
		this.embossEnabled = emboss;

		if (emboss)
			paint.setMaskFilter(embossFilter);
		else
			paint.setMaskFilter(null);
	}

	/**
	 * Set whether to draw a shadow on shapes.
	 * 
	 * @param shadow
	 *            True to draw a shadow, False otherwise.
	 */
	public void setShadow(boolean shadow) {
		this.shadowEnabled = shadow;

		if (shadow)
			paint.setShadowLayer(2, 3, 3, Color.BLACK);
		else
			paint.clearShadowLayer();
	}

	/**
	 * Set the color to draw with.
	 * 
	 * @param color
	 *            The new color.
	 */
	public void setColor(int color) {
		paint.setColor(color);
	}

	/**
	 * Place a bitmap stamp at a given angle along a circle.
	 * 
	 * @param canvas
	 *            The resource to draw to
	 * @param stamp
	 *            The mark to stamp
	 * @param angle
	 *            The angle coordinate of the mark, as a fraction of a full circle. Measured in a
	 *            clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param scale
	 *            The half height of the mark, to be rendered as the same number of pixels. The
	 *            mark will be scaled equally vertically and horizontally.
	 * @param radius
	 *            The distance from the center to draw the mark at
	 * @param rotate
	 *            Whether to rotate the stamp
	 */
	public final void drawBitmapAtAngle(Canvas canvas, Bitmap stamp,
			double angle, float centerX, float centerY, float scale,
			float radius, boolean rotate) {
		// Integer halves: a 5-pixel-wide stamp gives halfWidth 2, so odd sizes pivot and center
		// half a pixel off.
		int halfWidth = stamp.getWidth() / 2;
		int halfHeight = stamp.getHeight() / 2;

		matrix.reset();

		// At angle 0 the rotation would be the identity, so it is skipped; the stamp is only
		// turned when rotate is set.
		if (angle != 0 && rotate)
			matrix.postRotate((float) (angle * 360), halfWidth, halfHeight);

		// Scaling by scale/halfHeight makes the stamp's half height exactly scale pixels: a
		// 40-pixel-high stamp with scale 10 is drawn at 0.25x.
		matrix.postScale(scale / halfHeight, scale / halfHeight, halfWidth,
				halfHeight);
		// Subtracting 90 degrees puts fraction 0 at the top; the polar offset is truncated to
		// whole pixels before the center is added, so stamps snap to the pixel grid.
		matrix.postTranslate(
				(int) (radius * Math.cos((angle * 2 * Math.PI)
						- (Math.PI / 2)))
						+ centerX - halfWidth,
				(int) (radius * Math.sin((angle * 2 * Math.PI)
						- (Math.PI / 2)))
						+ centerY - halfHeight);

		canvas.drawBitmap(stamp, matrix, paint);
	}

	/**
	 * Draw text along a curved path.
	 * 
	 * @param canvas
	 *            The rendering destination
	 * @param mark
	 *            The text to render
	 * @param angle
	 *            The angle at which the center of the text will be rendered, starting from the top
	 *            of the screen and continuing clockwise. Given as a fraction from 0 to 1
	 * @param centerX
	 *            The x-coordinate of the clock's center, in pixels
	 * @param centerY
	 *            The y-coordinate of the clock's center, in pixels
	 * @param radius
	 *            The regular radius of the clock, in pixels. The text will be drawn on a parallel
	 *            arc one text height inside this radius
	 * @param highlight
	 *            If set, also outline the text path in red
	 */
	public final void drawTextOnArc(Canvas canvas, String mark, float angle,
			float centerX, float centerY, float radius, boolean highlight) {
		if (mark == null)
			return;

		// The text size doubles as the text height, so text sits one text size inside the given
		// radius.
		float textHeight = paint.getTextSize();
		float markRadius = radius - textHeight;
		// Arc length over radius gives the span in radians, converted to degrees: 100 pixels of
		// text on an 80-pixel radius spans about 71.6 degrees. A radius equal to the text size
		// divides by zero.
		float markWidth = (float) ((paint.measureText(mark) / markRadius)
				* 180 / Math.PI);

		path.reset();
		arcRect.set(centerX - markRadius, centerY - markRadius, centerX
				+ markRadius, centerY + markRadius);
		// The arc is centered on the angle; subtracting 90 moves 0 from the 3 o'clock position
		// Android uses to the top.
		path.addArc(arcRect, (360 * angle) - 90 - markWidth / 2, markWidth);

		// The paint's style is forced to fill here and stays that way after the call.
		paint.setStyle(Style.FILL);
		canvas.drawTextOnPath(mark, path, 0, 0, paint);

		if (highlight) {
			drawDangerHighlight(canvas, paint, path);
		}
	}

	/**
	 * Draw a text mark straight down towards the center of the clock
	 * 
	 * @param canvas
	 *            The rendering destination
	 * @param mark
	 *            The text to draw, or the empty string to do nothing
	 * @param angle
	 *            The angle coordinate of the mark, as a fraction of a full circle. Measured in a
	 *            clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param radius
	 *            The distance from the center to draw the mark at
	 * @param orientation
	 *            The orientation for the text
	 * @param highlight
	 *            If set, also outline the text bounds in red
	 */
	public final void drawTextAtAngle(Canvas canvas, String mark, double angle,
			float centerX, float centerY, float radius, int orientation,
			boolean highlight) {
		// Empty text returns early, which also spares getTextBounds and the highlight an empty
		// measurement.
		if (mark == null || "".equals(mark))
			return;

		float rotationAngle = (float) ((angle * 2 * Math.PI) - (Math.PI / 2));
		float rotationCos = FloatMath.cos(rotationAngle);
		float rotationSin = FloatMath.sin(rotationAngle);
		paint.getTextBounds(mark, 0, mark.length(), textBounds);

		float markHeight = textBounds.height();
		float markX = centerX + radius * rotationCos;
		// Adding half the bounds height moves the baseline down so the glyphs are vertically
		// centered on the point.
		float markY = centerY + radius * rotationSin + markHeight / 2;

		// The save/restore pair keeps the orientation rotation from reaching later drawing.
		canvas.save();
		canvas.rotate(orientation, markX, markY);
		canvas.drawText(mark, markX, markY, paint);

		if (highlight) {
			// The highlight is drawn inside the rotated canvas so the box turns with the text.
			// textBounds is offset in place there, so it only stays valid until the next
			// getTextBounds call.
			drawDangerHighlight(canvas, paint, paint.getStyle(), textBounds,
					markX, markY);
		}

		canvas.restore();
	}

	/**
	 * Draw a tapered hand along the given angle, wide at the start radius and pointed at the end
	 * radius.
	 * 
	 * @param canvas
	 *            The rendering destination
	 * @param strokeWidth
	 *            The width of the line, in pixels, perpendicular to its length
	 * @param outlineWidth
	 *            The width of the hand outline, in pixels, perpendicular to its length
	 * @param angle
	 *            The angle coordinate of the mark, as a fraction of a full circle. Measured in a
	 *            clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param startRadius
	 *            The distance from the center that the wide end of the line is drawn
	 * @param radius
	 *            The distance from the center of the top of the line
	 * @param outline
	 *            If set, draw the mark as an outline
	 * @param pointy
	 *            If set, leave the path open at its base
	 * @param color
	 *            The color to fill the center with
	 * @param outlineColor
	 *            The color to draw the outline with
	 */
	public final void drawTaperedHand(Canvas canvas, float strokeWidth,
			float outlineWidth, double angle, float centerX, float centerY,
			float startRadius, float radius, boolean outline, boolean pointy,
			int color, int outlineColor) {
		// Note: directions are relative to the line itself.
		// <- is toward the center of the clock.
		float rotationAngle = (float) ((angle * 2 * Math.PI) - (Math.PI / 2));
		// The base corners are offset along the perpendicular, half the stroke width to each side.
		float perpendicularRotation = (float) (rotationAngle + Math.PI / 2);

		// Get standard values
		float rotationCos = FloatMath.cos(rotationAngle);
		float rotationSin = FloatMath.sin(rotationAngle);

		// Get top and bottom points
		float bottomX = centerX + startRadius * rotationCos;
		float bottomY = centerY + startRadius * rotationSin;

		// Get points for corners of line
		float halfWidth = strokeWidth / 2;
		float widthX = halfWidth * FloatMath.cos(perpendicularRotation);
		float widthY = halfWidth * FloatMath.sin(perpendicularRotation);

		// Draw
		path.reset();
		// The path runs from one base corner to the tip and back to the other corner, giving a
		// triangle.
		path.moveTo(bottomX - widthX, bottomY - widthY);
		path.lineTo(centerX + radius * rotationCos, centerY
				+ radius * rotationSin);
		path.lineTo(bottomX + widthX, bottomY + widthY);
		// When pointy, the base edge is left open; fill still closes it, but a stroked outline
		// skips it.
		if (!pointy)
			path.lineTo(bottomX - widthX, bottomY - widthY);
		drawPathLayers(canvas, path, paint, outline, color, outlineColor,
				outlineWidth);
	}

	/**
	 * Draw a hand made of two cubic Bezier curves along the given angle, wide at the start radius
	 * and pointed at the end radius.
	 * 
	 * @param canvas
	 *            The rendering destination
	 * @param strokeWidth
	 *            The width of the curve, in pixels, at its base
	 * @param outlineWidth
	 *            The width of the hand outline, in pixels, perpendicular to its length
	 * @param angle
	 *            The angle coordinate of the mark, as a fraction of a full circle. Measured in a
	 *            clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param startRadius
	 *            The distance from the center that the wide end of the line is drawn
	 * @param radius
	 *            The distance from the center of the top of the line
	 * @param outline
	 *            If set, draw the mark as an outline
	 * @param pointy
	 *            If set, leave the path open at its base
	 * @param color
	 *            The color to fill the center with
	 * @param outlineColor
	 *            The color to draw the outline with
	 */
	public final void drawCurvedHand(Canvas canvas, float strokeWidth,
			float outlineWidth, double angle, float centerX, float centerY,
			float startRadius, float radius, boolean outline, boolean pointy,
			int color, int outlineColor) {
		float rotationAngle = (float) ((angle * 2 * Math.PI) - (Math.PI / 2));
		float perpendicularRotation = (float) (rotationAngle + Math.PI / 2);

		// Get standard values
		float rotationCos = FloatMath.cos(rotationAngle);
		float rotationSin = FloatMath.sin(rotationAngle);

		// Get top and bottom points
		float bottomX = centerX + startRadius * rotationCos;
		float bottomY = centerY + startRadius * rotationSin;
		float tangentOffset = radius - startRadius;

		// Get Bezier control points
		float topX = centerX + radius * rotationCos;
		float topY = centerY + radius * rotationSin;
		// The control points lie one and two thirds of the way from base to tip. They are pushed
		// sideways in opposite directions by a third of the hand length, bowing each side.
		float curve1X = centerX + (startRadius + 1 * tangentOffset / 3)
				* rotationCos;
		float curve1Y = centerY + (startRadius + 1 * tangentOffset / 3)
				* rotationSin;
		float curve2X = centerX + (startRadius + 2 * tangentOffset / 3)
				* rotationCos;
		float curve2Y = centerY + (startRadius + 2 * tangentOffset / 3)
				* rotationSin;

		// Get points for corners of line
		float halfWidth = strokeWidth / 2;
		float widthX = halfWidth * FloatMath.cos(perpendicularRotation);
		float widthY = halfWidth * FloatMath.sin(perpendicularRotation);
		float smallDirXOffset = tangentOffset / 3 * FloatMath
				.cos(perpendicularRotation);
		float smallDirYOffset = tangentOffset / 3 * FloatMath
				.sin(perpendicularRotation);

		// Draw
		path.reset();
		path.moveTo(bottomX - widthX, bottomY - widthY);
		// The two halves mirror each other across the center line and meet at the tip.
		path.cubicTo(curve1X - smallDirXOffset - widthX, curve1Y
				- smallDirYOffset - widthY, curve2X + smallDirXOffset - widthX,
				curve2Y + smallDirYOffset - widthY, topX, topY);
		path.cubicTo(curve2X + smallDirXOffset + widthX, curve2Y
				+ smallDirYOffset + widthY, curve1X - smallDirXOffset + widthX,
				curve1Y - smallDirYOffset + widthY, bottomX + widthX, bottomY
						+ widthY);
		if (!pointy)
			path.lineTo(bottomX - widthX, bottomY - widthY);
		drawPathLayers(canvas, path, paint, outline, color, outlineColor,
				outlineWidth);
	}

	/**
	 * Draw a growing, filled arc with a constant size. At 100%, this should make a full circle in
	 * most cases.
	 * 
	 * @param canvas
	 *            The resource to draw to
	 * @param width
	 *            The stroke width used while drawing the arc
	 * @param outlineWidth
	 *            The thickness of the hand's outline
	 * @param angle
	 *            The angle coordinate of the mark, as a fraction of a full circle. Measured in a
	 *            clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param radius
	 *            The distance from the center of the clock to the outer edge of the arc
	 * @param saturation
	 *            The width of the arc to draw, represented as a fraction of full circle
	 * @param outline
	 *            If set, draw the mark as an outline
	 * @param pointy
	 *            If not set, also draw a line from the center to the arc
	 * @param color
	 *            The color to fill the center with
	 * @param outlineColor
	 *            The color to draw the outline with
	 */
	public final void drawSweepArc(Canvas canvas, float width,
			float outlineWidth, double angle, float centerX, float centerY,
			float radius, float saturation, boolean outline, boolean pointy,
			int color, int outlineColor) {
		// The 90 is subtracted because the arc is built in a frame where 0 degrees is along +x
		// before the flip and rotation below.
		float rotation = (float) (360 * angle - 90);
		float sweepAngle = 360 * saturation;

		path.reset();
		// When not pointy, a radius line from the center to (-radius, 0) is added ahead of the
		// arc.
		if (!pointy) {
			path.moveTo(0, 0);
			path.lineTo(-radius, 0);
		}
		// Passing left greater than right gives an inverted rectangle. This is kept as given,
		// since changing it alters where the arc is drawn.
		arcRect.set(radius, radius, -radius, -radius);
		path.addArc(arcRect, 0, sweepAngle);

		paint.setStrokeWidth(width);
		// The gradient runs from the fully opaque color to the same color fully transparent, so
		// the arc fades out along its sweep.
		paint.setShader(new SweepGradient(0, 0, new int[] {
				Color.argb(0xFF, Color.red(color), Color.green(color),
						Color.blue(color)), Color.argb(0, Color.red(color),
						Color.green(color), Color.blue(color)) }, null));

		canvas.save();
		canvas.translate(centerX, centerY);
		// Flipping y turns the canvas's clockwise angles counterclockwise. The rotation is then
		// negated so the start still follows the clock angle.
		canvas.scale(1, -1); // Draw counterclockwise
		canvas.rotate(-rotation);
		drawPathLayers(canvas, path, paint, outline, color, outlineColor,
				outlineWidth);
		canvas.restore();
		// The shader has to be cleared, since the paint is shared and every later shape would
		// otherwise take on the gradient.
		paint.setShader(null);
	}

	/**
	 * Draw a gradient ring segment like {@link #drawGradientArc}, with the angle shifted back by
	 * one full turn.
	 * 
	 * @param canvas
	 *            The resource to draw to
	 * @param width
	 *            The stroke width used while drawing the arc
	 * @param outlineWidth
	 *            The thickness of the hand's outline
	 * @param angle
	 *            The angle coordinate of the mark, as a fraction of a full circle. Measured in a
	 *            clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param startRadius
	 *            The distance from the center of the clock to the inner edge of the arc
	 * @param radius
	 *            The distance from the center of the clock to the outer edge of the arc
	 * @param minimum
	 *            The lower bound of the saturation of the arc
	 * @param saturation
	 *            The width of the arc to draw, represented as a fraction of full circle
	 * @param outline
	 *            If set, draw the mark as an outline
	 * @param pointy
	 *            If set, place the gradient according to the saturation and angle
	 * @param color
	 *            The color to fill the center with
	 * @param outlineColor
	 *            The color to draw the outline with
	 */
	public final void drawWrappedArc(Canvas canvas, float width,
			float outlineWidth, double angle, float centerX, float centerY,
			float startRadius, float radius, float minimum, float saturation,
			boolean outline, boolean pointy, int color, int outlineColor) {
		// Passing angle - 1 shifts startAngle by +360 degrees; the gradient stops use it through
		// saturation - angle.
		drawGradientArc(canvas, width, outlineWidth, angle - 1, centerX,
				centerY, startRadius, radius, minimum, saturation, outline,
				pointy, color, outlineColor);
	}

	/**
	 * Draw a ring segment between two radii, filled with a sweep gradient.
	 * 
	 * @param canvas
	 *            The resource to draw to
	 * @param width
	 *            The stroke width used while drawing the arc
	 * @param outlineWidth
	 *            The thickness of the hand's outline
	 * @param angle
	 *            The angle coordinate of the mark, as a fraction of a full circle. Measured in a
	 *            clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param startRadius
	 *            The distance from the center of the clock to the inner edge of the arc
	 * @param radius
	 *            The distance from the center of the clock to the outer edge of the arc
	 * @param minimum
	 *            The lower bound of the saturation of the arc
	 * @param saturation
	 *            The width of the arc to draw, represented as a fraction of full circle
	 * @param outline
	 *            If set, draw the mark as an outline
	 * @param pointy
	 *            If set, place the gradient according to the saturation and angle
	 * @param color
	 *            The color to fill the center with
	 * @param outlineColor
	 *            The color to draw the outline with
	 */
	public final void drawGradientArc(Canvas canvas, float width,
			float outlineWidth, double angle, float centerX, float centerY,
			float startRadius, float radius, float minimum, float saturation,
			boolean outline, boolean pointy, int color, int outlineColor) {
		// The start angle is in degrees within the flipped and rotated frame: minimum 0.25 with
		// angle 0.5 gives -90.
		float startAngle = (float) ((minimum - angle) * 360);

		path.reset();
		arcRect.set(-radius, -radius, radius, radius);
		// The outer arc sweeps back to 0 and the inner arc sweeps forward to startAngle. With the
		// connecting lines they outline the ring segment.
		path.addArc(arcRect, startAngle, -startAngle);
		// With a zero start angle, the outer arc contributes nothing, so the pen is placed on the
		// outer edge explicitly.
		if (startAngle == 0)
			path.moveTo(radius, 0);
		path.lineTo(startRadius, 0);
		arcRect.set(-startRadius, -startRadius, startRadius, startRadius);
		path.addArc(arcRect, 0, startAngle);
		if (startAngle != 0)
			path.lineTo(FloatMath.cos((float) Math.toRadians(startAngle))
					* radius, FloatMath.sin((float) Math.toRadians(startAngle))
					* radius);
		// The even-odd fill keeps overlapping subpaths from filling the ring's hole.
		path.setFillType(Path.FillType.EVEN_ODD);

		paint.setStrokeWidth(width);
		float[] stops;
		int[] colors;
		if (pointy) {
			if (saturation > minimum) {
				// Gradient stops must rise from 0 to 1. The middle stop comes from the angle
				// difference, so values outside 0 to 1 depend on the callers keeping angles in
				// range.
				stops = new float[] { 0, (float) Math.abs(saturation - angle),
						1 };
				colors = new int[] { Color.TRANSPARENT, outlineColor, color };
			} else {
				stops = new float[] { 0,
						(float) (1 - Math.abs(saturation - angle)), 1 };
				colors = new int[] { color, outlineColor, Color.TRANSPARENT };
			}
		} else {
			stops = new float[] { 0, Math.abs(saturation - minimum), 1 };
			colors = new int[] { color, outlineColor, Color.TRANSPARENT };
		}
		paint.setShader(new SweepGradient(0, 0, colors, stops));

		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.scale(1, -1); // Draw counterclockwise
		// The rotation is based on minimum, not angle, so the ring start and the gradient stay
		// anchored at minimum.
		canvas.rotate((90 - (360 * minimum)));
		drawPathLayers(canvas, path, paint, outline, color, outlineColor,
				outlineWidth);
		canvas.restore();
		paint.setShader(null);
	}

	/**
	 * Draw a diamond with a constant size. Diamonds are viewed as two sides with same-size angles.
	 * 
	 * @param canvas
	 *            The resource to draw to
	 * @param width
	 *            The width of the diamond, perpendicular to its length
	 * @param outlineWidth
	 *            The width of the diamond's outline, perpendicular to its length
	 * @param angle
	 *            The angle coordinate of the middle of the diamond, as a fraction of a full circle.
	 *            Measured in a clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param radius
	 *            The distance from the center to the other point of the diamond
	 * @param focus
	 *            The distance from the center to the far point of the diamond
	 * @param outline
	 *            If set, draw the mark as an outline
	 * @param pointy
	 *            If set, extend the diamond's sides back to the center line
	 * @param color
	 *            The color to fill the center with
	 * @param outlineColor
	 *            The color to draw the outline with
	 */
	public final void drawDiamondHand(Canvas canvas, float width,
			float outlineWidth, double angle, float centerX, float centerY,
			float radius, float focus, boolean outline, boolean pointy,
			int color, int outlineColor) {
		float rotation = (float) (360 * angle - 90);

		path.reset();
		// When pointy, the sides are carried back to the center line, where the extended edges
		// cross x = 0. Focus - width/2 equal to radius divides by zero.
		if (pointy)
			path.moveTo(0, -(width / 2) * radius / (focus - width / 2 - radius));
		else
			path.moveTo(radius, 0);
		// Coordinates are along the hand's axis: x runs outward from the center and y is across
		// the hand.
		path.lineTo(focus - width / 2, width / 2); // Top edge
		path.lineTo(focus, 0); // Far point
		path.lineTo(focus - width / 2, -width / 2); // Bottom edge
		if (pointy)
			path.lineTo(0, (width / 2) * radius / (focus - width / 2 - radius));
		else
			path.lineTo(radius, 0);

		// Setting the stroke width here is repeated by drawPathLayers, which sets it again.
		paint.setStrokeWidth(outlineWidth);
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.scale(1, -1); // Draw counterclockwise
		canvas.rotate(-rotation);
		drawPathLayers(canvas, path, paint, outline, color, outlineColor,
				outlineWidth);
		canvas.restore();
	}

	/**
	 * Drawn a linear bar with a rounded end, tapering to a point.
	 * 
	 * @param canvas
	 *            The resource to draw to
	 * @param width
	 *            The width of the bar to be rendered, perpendicular to its length
	 * @param outlineWidth
	 *            The width of the bar's outline in pixels
	 * @param angle
	 *            The angle coordinate of the mark, as a fraction of a full circle. Measured in a
	 *            clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param start
	 *            The distance from the center to the outer edge of the rounded end cap
	 * @param end
	 *            The distance from the center to the tip of the bar
	 * @param outline
	 *            If set, draw the mark as an outline
	 * @param color
	 *            The color to fill the bar with
	 * @param outlineColor
	 *            The color to draw the outline with
	 */
	public final void drawRoundedHand(Canvas canvas, float width,
			float outlineWidth, double angle, float centerX, float centerY,
			float start, float end, boolean outline, int color, int outlineColor) {
		float rotation = (float) (360 * angle - 90);
		float capRadius = width / 2;

		path.reset();
		// The cap side follows the direction from start to end. The arc's half turn is chosen so
		// its end point is where the first curve begins.
		if (start < end) // Rounded end on the left
		{
			arcRect.set(start, -capRadius, start + 2 * capRadius, capRadius);
			path.addArc(arcRect, 90, 180);

			// Each curve tapers from the cap's edge to the tip at end. Control points one cap
			// radius short of the tip keep the point sharp.
			path.cubicTo(start + 2 * capRadius, -capRadius, end - capRadius, 0,
					end, 0);
			path.cubicTo(end - capRadius, 0, start + 2 * capRadius, capRadius,
					start + capRadius, capRadius);
		} // if (start < end)
		else
		// Rounded end on the right
		{
			arcRect.set(start - 2 * capRadius, -capRadius, start, capRadius);
			path.addArc(arcRect, 270, 180);

			path.cubicTo(start - 2 * capRadius, capRadius, end + capRadius, 0,
					end, 0);
			path.cubicTo(end + capRadius, 0, start - 2 * capRadius, -capRadius,
					start - capRadius, -capRadius);
		} // if (!(start < end))

		paint.setStrokeWidth(outlineWidth);
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.scale(1, -1); // Draw counterclockwise
		canvas.rotate(-rotation);
		drawPathLayers(canvas, path, paint, outline, color, outlineColor, outlineWidth);
		canvas.restore();
	}

	/**
	 * Draw a numeral at the given angle, stroked with the outline color and optionally filled.
	 * 
	 * @param canvas
	 *            The resource to draw to
	 * @param size
	 *            The text size of the numeral
	 * @param outlineWidth
	 *            The width of the numeral's outline
	 * @param value
	 *            The number to render
	 * @param angle
	 *            The angle coordinate of the numeral, as a fraction of a full circle. Measured in
	 *            a clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param radius
	 *            The distance from the center of the clock to draw the numeral at
	 * @param outline
	 *            If set, also fill the numeral
	 * @param color
	 *            The color to fill the numeral with
	 * @param outlineColor
	 *            The color to draw the outline with
	 */
	public final void drawNumeral(Canvas canvas, float size,
			float outlineWidth, double value, double angle, float centerX,
			float centerY, float radius, boolean outline, int color,
			int outlineColor) {
		paint.setStrokeWidth(outlineWidth);
		paint.setTextSize(size);
		paint.setColor(outlineColor);
		paint.setStyle(Style.STROKE);
		// Non-integer values are truncated before drawing: 3.9 draws "3".
		drawTextAtAngle(canvas, Integer.toString((int) value), angle, centerX,
				centerY, radius, 0, false);

		// Despite the name, outline here adds a fill pass over the stroke. The paint is left with
		// the last color and style used.
		if (outline) {
			paint.setColor(color);
			paint.setStyle(Style.FILL);
			drawTextAtAngle(canvas, Integer.toString((int) value), angle,
					centerX, centerY, radius, 0, false);
		}
	}

	/**
	 * Draw a hand bounded by two quadratic Bezier curves along the given angle, from the start
	 * radius to the end radius, bowed to one side.
	 * 
	 * @param canvas
	 *            The resource to draw to
	 * @param strokeWidth
	 *            The thickness of the hand, perpendicular to its length
	 * @param outlineWidth
	 *            The width of the hand's outline
	 * @param angle
	 *            The angle coordinate of the mark, as a fraction of a full circle. Measured in a
	 *            clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param startRadius
	 *            The distance from the center that the wide end of the line is drawn
	 * @param radius
	 *            The distance from the center of the top of the line
	 * @param outline
	 *            If set, draw the mark as an outline
	 * @param pointy
	 *            If set, leave the path open at its base
	 * @param color
	 *            The color to fill the center with
	 * @param outlineColor
	 *            The color to draw the outline with
	 */
	public final void drawQuadHand(Canvas canvas, float strokeWidth,
			float outlineWidth, double angle, float centerX, float centerY,
			float startRadius, float radius, boolean outline, boolean pointy,
			int color, int outlineColor) {
		// Note: directions are relative to the line itself.
		// <- is toward the center of the clock.
		float rotationAngle = (float) ((angle * 2 * Math.PI) - (Math.PI / 2));
		float perpendicularRotation = (float) (rotationAngle + Math.PI / 2);

		// Get standard values
		float rotationCos = FloatMath.cos(rotationAngle);
		float rotationSin = FloatMath.sin(rotationAngle);

		// Get top and bottom points
		float bottomX = centerX + startRadius * rotationCos;
		float bottomY = centerY + startRadius * rotationSin;
		float tangentOffset = radius - startRadius;

		// Get Bezier control point
		float topX = centerX + radius * rotationCos;
		float topY = centerY + radius * rotationSin;
		// The control point sits halfway along the hand and is pushed to one side only, so both
		// edges bow the same way.
		float controlX = centerX + (startRadius + tangentOffset / 2)
				* rotationCos;
		float controlY = centerY + (startRadius + tangentOffset / 2)
				* rotationSin;

		// Get points for corners of line
		float halfWidth = strokeWidth / 2;
		float widthX = halfWidth * FloatMath.cos(perpendicularRotation);
		float widthY = halfWidth * FloatMath.sin(perpendicularRotation);
		float smallDirXOffset = tangentOffset / 3 * FloatMath
				.cos(perpendicularRotation);
		float smallDirYOffset = tangentOffset / 3 * FloatMath
				.sin(perpendicularRotation);

		// Draw
		path.reset();
		path.moveTo(bottomX - widthX, bottomY - widthY);
		// Both edges are offset half the stroke width, so the tip is flat rather than pointed.
		path.quadTo(controlX + smallDirXOffset - widthX, controlY
				+ smallDirYOffset - widthY, topX - widthX, topY - widthY);
		path.lineTo(topX + widthX, topY + widthY);
		path.quadTo(controlX + smallDirXOffset + widthX, controlY
				+ smallDirYOffset + widthY, bottomX + widthX, bottomY + widthY);
		if (!pointy)
			path.lineTo(bottomX - widthX, bottomY - widthY);
		drawPathLayers(canvas, path, paint, outline, color, outlineColor,
				outlineWidth);
	}

	/**
	 * Draw a straight bar along the given angle from the start radius to the end radius. The end
	 * may be rounded, pointed or flat.
	 * 
	 * @param canvas
	 *            The rendering destination
	 * @param strokeWidth
	 *            The width of the line, in pixels, perpendicular to its length
	 * @param outlineWidth
	 *            The width of the hand outline, in pixels, perpendicular to its length
	 * @param angle
	 *            The angle coordinate of the mark, as a fraction of a full circle. Measured in a
	 *            clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param startRadius
	 *            The distance from the center that the wide end of the line is drawn
	 * @param radius
	 *            The distance from the center of the top of the line
	 * @param outline
	 *            If set, draw the mark as an outline
	 * @param pointy
	 *            If set, leave the path open at its base
	 * @param color
	 *            The color to fill the center with
	 * @param outlineColor
	 *            The color to draw the outline with
	 * @param endStyle
	 *            The shape of the end of the hand: 1 rounded, 4 flat, 5 pointed
	 */
	public final void drawCappedHand(Canvas canvas, float strokeWidth,
			float outlineWidth, double angle, float centerX, float centerY,
			float startRadius, float radius, boolean outline, boolean pointy,
			int color, int outlineColor, int endStyle) {
		// Note: directions are relative to the line itself.
		// <- is toward the center of the clock.
		float rotationAngle = (float) ((angle * 2 * Math.PI) - (Math.PI / 2));
		float perpendicularRotation = (float) (rotationAngle + Math.PI / 2);

		// Get standard values
		float rotationCos = FloatMath.cos(rotationAngle);
		float rotationSin = FloatMath.sin(rotationAngle);

		// Get top and bottom points
		float bottomX = centerX + startRadius * rotationCos;
		float bottomY = centerY + startRadius * rotationSin;
		float topX = centerX + radius * rotationCos;
		float topY = centerY + radius * rotationSin;

		// Get points for corners of line
		float halfWidth = strokeWidth / 2;
		float widthX = halfWidth * FloatMath.cos(perpendicularRotation);
		float widthY = halfWidth * FloatMath.sin(perpendicularRotation);

		// Draw
		path.reset();
		path.moveTo(bottomX - widthX, bottomY - widthY);
		path.lineTo(topX - widthX, topY - widthY);
		arcRect.set(topX - halfWidth, topY - halfWidth, topX + halfWidth, topY
				+ halfWidth);
		switch (endStyle) {
		case 1: // Rounded
			// The arc starts 180 degrees before the perpendicular, so the half circle goes from
			// the left edge around the tip to the right edge. arcTo joins it to the current point
			// with a line.
			path.arcTo(arcRect,
					(float) (perpendicularRotation * 180 / Math.PI - 180), 180);
			break;
		// Case 5 falls through to case 4 on purpose: after the apex, the path goes back to the
		// right corner.
		case 5: // Pointed
			path.lineTo(centerX + (radius + strokeWidth / 2) * rotationCos,
					centerY + (radius + strokeWidth / 2) * rotationSin);
		case 4: // Flat
			path.lineTo(topX + widthX, topY + widthY);
			break;
		default:
			break;
		}
		path.lineTo(bottomX + widthX, bottomY + widthY);
		// The base cap shapes mirror the tip's: a half circle when rounded, otherwise a straight
		// line.
		if (!pointy) {
			switch (endStyle) {
			case 1: // Rounded
				arcRect.set(bottomX - halfWidth, bottomY - halfWidth, bottomX
						+ halfWidth, bottomY + halfWidth);
				path.arcTo(arcRect,
						(float) (180 * perpendicularRotation / Math.PI), 180);
				break;
			case 4: // Flat
			case 5: // Pointed
				path.lineTo(bottomX - widthX, bottomY - widthY);
				break;
			default:
				break;
			}
		}

		drawPathLayers(canvas, path, paint, outline, color, outlineColor,
				outlineWidth);
	}

	/**
	 * Draw a circle at the given point.
	 * 
	 * @param canvas
	 *            The resource to draw to
	 * @param outlineWidth
	 *            The width of the dot's stroke outline
	 * @param angle
	 *            The angle coordinate of the mark, as a fraction of a full circle. Measured in a
	 *            clockwise rotation with 0 at the top of the screen.
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param radius
	 *            The distance from the center of the clock to the center of the dot
	 * @param width
	 *            The radius of the dot
	 * @param outline
	 *            If set, fill the dot and draw a thin outline around it
	 * @param color
	 *            The color to fill the dot with
	 * @param outlineColor
	 *            The color to draw the outline with
	 */
	public final void drawDot(Canvas canvas, float outlineWidth, double angle,
			float centerX, float centerY, float radius, float width,
			boolean outline, int color, int outlineColor) {
		float rotationAngle = (float) ((angle * 2 * Math.PI) - (Math.PI / 2));

		// Get standard values
		float rotationCos = FloatMath.cos(rotationAngle);
		float rotationSin = FloatMath.sin(rotationAngle);

		float dotX = centerX + radius * rotationCos;
		float dotY = centerY + radius * rotationSin;

		// Draw
		paint.setStrokeWidth(outlineWidth / 2);
		if (outline) {
			// Only the outline branch restores the original color; the other branch leaves the dot
			// color on the paint.
			int origColor = paint.getColor();
			paint.setColor(color);
			paint.setStyle(Style.FILL);
			canvas.drawCircle(dotX, dotY, width, paint);

			paint.setStrokeWidth(1);
			paint.setColor(outlineColor);
			paint.setStyle(Style.STROKE);
			canvas.drawCircle(dotX, dotY, width, paint);

			paint.setColor(origColor);
		} // if (outline)
		else
		{
			paint.setColor(color);
			paint.setStyle(Style.STROKE);
			canvas.drawCircle(dotX, dotY, width, paint);
		}
	}

	private void drawPathLayers(Canvas canvas, Path path, Paint paint,
			boolean outline, int color, int outlineColor, float strokeWidth) {
		paint.setStrokeWidth(strokeWidth);
		if (outline) {
			paint.setColor(color);
			paint.setStyle(Style.FILL);
			canvas.drawPath(path, paint);

			// With emboss on, the filled shape is the only layer. Otherwise shadow and round caps
			// are turned off before the stroke, and they stay off afterward until setShadow or the
			// constructor sets them again.
			if (!embossEnabled) {
				paint.clearShadowLayer();
				paint.setStrokeCap(Cap.BUTT);

				paint.setColor(outlineColor);
				paint.setStyle(Style.STROKE);
				canvas.drawPath(path, paint);
			}
		} // if (outline)
		else
		{
			paint.setColor(color);
			paint.setStyle(Style.STROKE);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * The style argument is ignored and reread from the paint, so the paint is always restored to
	 * its own current style.
	 */
	private void drawDangerHighlight(Canvas canvas, Paint paint, Style style,
			Rect bounds, float x, float y) {
		// Draw a box and filled circle
		float strokeWidth = paint.getStrokeWidth();
		int color = paint.getColor();
		style = paint.getStyle();

		paint.setMaskFilter(null);
		paint.clearShadowLayer();

		// A stroke width of 0 draws a one-pixel hairline at any canvas scale.
		paint.setStrokeWidth(0);
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);

		switch (paint.getTextAlign()) {
		case CENTER:
			// The bounds are relative to the baseline origin, so offsetting by the drawing point
			// maps them onto the drawn text. This mutates the caller's Rect.
			bounds.offset((int) x - bounds.width() / 2, (int) y);
			break;
		case LEFT:
			bounds.offset((int) x, (int) y);
			break;
		case RIGHT:
			bounds.offset((int) x - bounds.width(), (int) y);
			break;
		}

		paint.setStyle(Style.STROKE);
		canvas.drawRect(bounds, paint);
		paint.setStyle(Style.FILL);
		// The marker radius is a tenth of the smaller bounds side, at least 1 pixel.
		canvas.drawCircle(x, y,
				Math.max(Math.min(bounds.width(), bounds.height()) / 10, 1),
				paint);

		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		paint.setStyle(style);
		// Re-applying the stored flags restores the mask filter and shadow cleared above.
		setEmboss(this.embossEnabled);
		setShadow(this.shadowEnabled);
	}

	private void drawDangerHighlight(Canvas canvas, Paint paint, Path path) {
		// Draw a colored outline around the path
		float strokeWidth = paint.getStrokeWidth();
		int color = paint.getColor();
		Style style = paint.getStyle();

		paint.setMaskFilter(null);
		paint.clearShadowLayer();

		paint.setStrokeWidth(0);
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);
		canvas.drawPath(path, paint);

		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		paint.setStyle(style);
		setEmboss(this.embossEnabled);
		setShadow(this.shadowEnabled);
	}

	/**
	 * Draw red outlines of two pie sectors between the given angles and a small cross at the
	 * center, then restore the paint settings.
	 * 
	 * @param canvas
	 *            The resource to draw to
	 * @param centerX
	 *            The x-coordinate of the clock's center
	 * @param centerY
	 *            The y-coordinate of the clock's center
	 * @param innerRadius
	 *            The radius of the second sector
	 * @param outerRadius
	 *            The radius of the first sector
	 * @param crossSize
	 *            Ten times the half length of the cross arms
	 * @param startAngle
	 *            The start angle of the sectors, in degrees
	 * @param endAngle
	 *            The end angle of the sectors, in degrees
	 */
	public final void drawCenterMark(Canvas canvas, float centerX,
			float centerY, float innerRadius, float outerRadius,
			float crossSize, float startAngle, float endAngle) {
		float strokeWidth = paint.getStrokeWidth();
		int color = paint.getColor();
		Style style = paint.getStyle();

		paint.setMaskFilter(null);
		paint.clearShadowLayer();

		paint.setStrokeWidth(0);
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);

		arcRect.set(centerX - outerRadius, centerY - outerRadius, centerX
				+ outerRadius, centerY + outerRadius);
		// Both arcs use useCenter, so each outline is a closed pie slice. The sweep is end minus
		// start, so a reversed pair sweeps backward.
		canvas.drawArc(arcRect, startAngle, endAngle - startAngle, true, paint);

		arcRect.set(centerX - innerRadius, centerY - innerRadius,
				centerX + innerRadius, centerY + innerRadius);
		canvas.drawArc(arcRect, startAngle, endAngle - startAngle, true, paint);

		// The arm half length is crossSize/10: a crossSize of 50 draws arms 5 pixels to each side.
		canvas.drawLine(centerX - crossSize / 10, centerY, centerX + crossSize
				/ 10, centerY, paint);
		canvas.drawLine(centerX, centerY - crossSize / 10, centerX, centerY
				+ crossSize / 10, paint);

		// The stroke width, color and style are restored; cap and alignment are not touched.
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		paint.setStyle(style);
		setEmboss(this.embossEnabled);
		setShadow(this.shadowEnabled);
	}
}
