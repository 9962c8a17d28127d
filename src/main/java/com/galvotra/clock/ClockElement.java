package com.galvotra.clock;

import android.graphics.Color;

import com.galvotra.clock.data.ElementParameters;

/**
 * <p>
 * This abstract class defines the behaviour of clock components. It contains
 * fields to determine their positions and scales, and declares methods to
 * position and reset them.
 * </p>
 * <p>
 * A note on the boolean switches: <br>
 * <code>embossed</code>: indicates whether this element is drawn embossed <br>
 * <code>shadowed</code>: indicates whether this element casts a shadow <br>
 * <code>visible</code>: states whether this component should be drawn
 * </p>
 * 
 */
public abstract class ClockElement {
	/**
	 * All fractions are turns of a full circle, with 0 at the top. scaleX scales the displacement
	 * of the element from the reference point.
	 */
	protected float scaleX = 0.f, // radius of hand or ring
			fraction = 0.f, // the angular position of the element
			startFraction = 0.f, // the starting angle of the element
			endFraction = 0.f; // the ending angle of the element
	protected boolean embossed = false, // indicates whether this element is
										// drawn embossed
			shadowed = false, // indicates whether this element casts a shadow
			visible = false; // states whether this component
	protected int color = Color.BLACK; // the base color of the element

	public ClockElement() {
	}

	/*
	 * Sets up the parameters for displaying elements Parameter params Theme
	 * parameters to be used for displaying this element Returns Whether all
	 * assets have been set up successfully
	 */
	public final boolean loadParameters(ElementParameters params) {
		this.scaleX = params.getRadius();
		this.fraction = params.getAngle();
		this.embossed = params.isEmbossed();
		this.shadowed = params.hasShadow();
		this.startFraction = params.getStartAngle();
		this.endFraction = params.getEndAngle();
		// The base color is used for the ticks and hands; the dial labels use their own color.
		this.color = params.getColor();
		return true;
	}

	/*
	 * Resets the element configurations
	 */
	public abstract void reset();

	/*
	 * Sets the positions for each component of the element Parameter centerX
	 * The x coordinate of the reference point centerY The y coordinate of the
	 * reference point radius The radius used for calculations
	 */
	public abstract void setPosition(float centerX, float centerY, float radius);
}
