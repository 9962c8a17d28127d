package com.galvotra.moon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Calculates the phase of the Moon for a Julian date: the percentage of the
 * Moon displayed and whether it is waxing or waning.
 **/

public final class MoonPhase {
	private Paint paint = new Paint();

	private double phaseAngle;

	/**
	 * Julian centuries since J2000.0
	 */
	private double centuries;

	private MoonPhase(JulianDate julianDate) {
		// Julian centuries since 2451545.0, so a date 36525 days later gives centuries = 1.0.
		centuries = (julianDate.getJulianDate() - 2451545.0) / 36525;
		double mec_LongDegMoon = 297.8501921 + (445267.1114034 + (-0.0018819 + (1.8319447192361523e-06 - centuries / 1.13065E08) * centuries) * centuries) * centuries;

		// Polynomials in centuries for three angles in degrees; the results are not reduced to
		// 0..360, and sin and cos accept any angle.
		double mec_MzDegSun = 357.5291092 + (35999.0502909 + (-0.0001536 + centuries / 2.449E07) * centuries) * centuries;
		double mec_MMzDegMoon = centuries * (477198.8675055 + (0.0087414 + (1.4347408140719379e-05 - centuries / 1.4712E07) * centuries) * centuries) + 134.9633964;
		/**
		 * Calculate the phase of the Moon. Here the real work happens
		 */
		phaseAngle = 180.0 - mec_LongDegMoon - 6.289 * Math.sin(Math.toRadians(mec_MMzDegMoon)) + 2.1 * Math.sin(Math.toRadians(mec_MzDegSun)) - 1.274 * Math.sin(Math.toRadians(2 * mec_LongDegMoon - mec_MMzDegMoon)) - 0.658 * Math.sin(Math.toRadians(2 * mec_LongDegMoon))
				- 0.214 * Math.sin(Math.toRadians(2 * mec_MMzDegMoon)) - 0.110 * Math.sin(Math.toRadians(mec_LongDegMoon));
	}

	public MoonPhase() {
		this(new JulianDate());
	}

	/**
	 * Whether the phase of the Moon is waning
	 *
	 * @return True if the phase of the Moon is waning, false if waxing
	 */
	public final boolean isWaning() {
		return isWaning(phaseAngle);
	}

	/**
	 * A sine of exactly zero is resolved by cosine: positive cosine, which is new moon, counts as
	 * waning.
	 */
	private static boolean isWaning(double phaseAngle) {
		if (Math.sin(Math.toRadians(phaseAngle)) < 0)
			return true;
		else if (Math.sin(Math.toRadians(phaseAngle)) > 0)
			return false;
		else if (Math.cos(Math.toRadians(phaseAngle)) > 0)
			return true;
		else
			return false;
	}

	/**
	 * The phase of the Moon as a percentage
	 *
	 * @return The percent that the Moon appears illuminated
	 */
	public final double getIlluminatedPercent() {
		double phaseAngle = this.phaseAngle;
		// Waxing maps illumination to 0..50 and waning to 50..100, giving one running value over a
		// full cycle.
		if (Math.sin(Math.toRadians(phaseAngle)) >= 0)
			return illuminationFraction(phaseAngle) * 50;
		else
			return (100 - (illuminationFraction(phaseAngle) * 50));
	}

	public final String getPhaseName(Context context) {
		double phaseAngle = this.phaseAngle;
		boolean waning = isWaning(phaseAngle);
		int percent = roundedPercentOf(phaseAngle);
		String[] phaseNames = context.getResources().getStringArray(StringArrayIds.PHASE_NAMES);
		// Percent is the lit fraction, 0..100; entries 0 to 4 cover waxing and 8 down to 5 cover
		// waning, and full, index 4, is shared. The phase name array needs at least nine entries.
		if (!waning) {
			if (percent < 2) return phaseNames[0];
			else if (percent >= 2 && percent < 49) return phaseNames[1];
			else if (percent >= 49 && percent <= 51) return phaseNames[2];
			else if (percent > 51 && percent < 99) return phaseNames[3];
			else return phaseNames[4];
		} else {
			if (percent < 2) return phaseNames[8];
			else if (percent >= 2 && percent < 49) return phaseNames[7];
			else if (percent >= 49 && percent <= 51) return phaseNames[6];
			else if (percent > 51 && percent < 99) return phaseNames[5];
			else return phaseNames[4];
		}
	}

	private static double illuminationFraction(double phaseAngle) {
		// Lit fraction 0..1 from the angle: 180 degrees gives 0 and 0 degrees gives 1.
		return ((0.5 * (1.0 + Math.cos(Math.toRadians(phaseAngle)))));
	}

	/**
	 * The value of the phase of the Moon rounded
	 *
	 * @return An integer (0-100)
	 */
	public final int getRoundedPercent() {
		return roundedPercentOf(phaseAngle);
	}

	private static int roundedPercentOf(double phaseAngle) {
		double decimal = illuminationFraction(phaseAngle);
		return (int) Math.round(100 * decimal);
	}

	/**
	 * Load the Moon icon
	 *
	 * @return the bitmap to draw
	 */
	public static Bitmap loadMoonIcon(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), DrawableIds.MOON_ICON);
	}

	/**
	 * Draws the shadow of the current phase of the Moon
	 *
	 * @param canvas
	 *            The canvas
	 */
	public final void drawMoon(Canvas canvas) {
		int percent = roundedPercentOf(phaseAngle);
		boolean waning = isWaning(phaseAngle);
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		int shadowCenterX = width / 2;
		int radius = (int) (0.5 * (width >= height ? height : width));

		Path path = new Path();
		// Half-width of the terminator ellipse; 0 at 50 percent and equal to radius at 0 or 100
		// percent. For example, with percent 75 and radius 100 it gives 50.
		int phaseWidth = (int) Math.abs((percent - 50) * radius / 50.0);

		path.moveTo(shadowCenterX, 0);
		// The first arc is the outer half-disc on the shadowed side, and the second is the
		// terminator; the sweep direction decides whether the ellipse bulges into or out of the
		// shadow.
		if (waning) {
			if (percent <= 50) {
				path.addArc(new RectF(shadowCenterX - radius, 0, radius + shadowCenterX, height), -90, 180);
				path.addArc(new RectF(shadowCenterX - phaseWidth, 0, shadowCenterX + phaseWidth, height), 90, 180);
			} else {
				path.addArc(new RectF(shadowCenterX - radius, 0, radius + shadowCenterX, height), -90, 180);
				path.addArc(new RectF(shadowCenterX - phaseWidth, 0, shadowCenterX + phaseWidth, height), 90, -180);
			}
		} else {
			if (percent <= 50) {
				path.addArc(new RectF(shadowCenterX - radius, 0, radius + shadowCenterX, height), -90, -180);
				path.addArc(new RectF(shadowCenterX - phaseWidth, 0, shadowCenterX + phaseWidth, height), 90, -180);
			} else {
				path.addArc(new RectF(shadowCenterX - radius, 0, radius + shadowCenterX, height), 90, 180);
				path.addArc(new RectF(shadowCenterX - phaseWidth, 0, shadowCenterX + phaseWidth, height), -90, -180);
			}
		}
		path.close();

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// Half-transparent black, so the moon icon stays faintly visible under the shadow.
		paint.setAlpha(127);
		canvas.drawPath(path, paint);
	}
}
