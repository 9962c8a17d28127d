/*
 * Parameter set for one box element of a clock face. It adds ring colour, width, radius and
 * embossing, an image path, an effect and a style to the fields inherited from ElementParameters.
 * An instance can be built with the field defaults, copied from another instance, or restored from
 * a Parcel. writeToParcel writes the inherited fields first, then the seven own fields in exactly
 * the order the Parcel constructor reads them back.
 */
package com.galvotra.clock.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class BoxParameters extends ElementParameters implements Parcelable {
    private int effect = 1;
    private int ringColor = Color.BLUE;
    private float ringWidth = 0.2f;
    private float ringRadius = 1f;
    private String imagePath = "";
    private boolean ringEmbossed = true;
    private int style = 2;

	// Entry point for the Parcelable creator
	BoxParameters(Parcel in) {
		// The superclass must consume its fields first, because super.writeToParcel wrote them
		// ahead of the box fields.
		super(in);
		// The seven reads must stay in the same order and count as the writeValue calls in
		// writeToParcel; any mismatch shifts every later value.
		effect = (Integer)in.readValue(null);
		ringColor = (Integer)in.readValue(null);
		ringWidth = (Float)in.readValue(null);
		ringRadius = (Float)in.readValue(null);
		imagePath = (String)in.readValue(null);
		ringEmbossed = (Boolean)in.readValue(null);
		style = (Integer)in.readValue(null);
	}
	
	public BoxParameters() {};
	
	/**
	 * style is copied last, after the inherited fields. imagePath is a String, so sharing the
	 * reference is enough.
	 */
	public BoxParameters(BoxParameters boxParameters) {
		// Inherited fields are copied one setter at a time, so a field added to ElementParameters
		// is not copied unless a matching line is added here.
		super.setIndex(boxParameters.getIndex());
		super.setName(boxParameters.getName());
		super.setLayer(boxParameters.getLayer());
		super.setIconIndex(boxParameters.getIconIndex());
        this.effect = boxParameters.effect;
        this.ringColor = boxParameters.ringColor;
        this.ringWidth = boxParameters.ringWidth;
        this.ringRadius = boxParameters.ringRadius;
        this.imagePath = boxParameters.imagePath;
        this.ringEmbossed = boxParameters.ringEmbossed;

        super.setRadius(boxParameters.getRadius());
        super.setAngle(boxParameters.getAngle());
        super.setStartAngle(boxParameters.getStartAngle());
        super.setEndAngle(boxParameters.getEndAngle());
        super.setEmbossed(boxParameters.isEmbossed());
        super.setShadow(boxParameters.hasShadow());
        super.setColor(boxParameters.getColor());
        
        this.style = boxParameters.style;
	}
	
	@Override
	public final int getType() {
		return 3;
    }
   	
	public final int getEffect() {
		return effect;
	}

	public final void setEffect(int newEffect) {
		effect = newEffect;
	}

	public final int getRingColor() {
		return ringColor;
	}

	public final void setRingColor(int newRingColor) {
		ringColor = newRingColor;
	}

	public final int getStyle() {
		return style;
	}
	
	/**
	 * Returns this as ElementParameters so that calls can be chained.
	 */
	public final ElementParameters setStyle(int newStyle) {
		style = newStyle;
		return this;
	}
	 
	public final float getRingWidth() {
		return ringWidth;
	}

	public final void setRingWidth(float newRingWidth) {
		ringWidth = newRingWidth;
	}
	
	public final float getRingRadius() {
		return ringRadius;
	}
	
	public final void setRingRadius(float newRingRadius) {
		ringRadius = newRingRadius;
	}

	public final String getImagePath() {
		return imagePath;
	}

	public final void setImagePath(String newImagePath) {
		imagePath = newImagePath;
	}

	public final boolean isRingEmbossed() {
		return ringEmbossed;
	}

	public final void setRingEmbossed(boolean embossed) {
		ringEmbossed = embossed;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// The superclass fields go first to match the super(in) call in the Parcel constructor.
		super.writeToParcel(out, flags);
		out.writeValue(effect);
		out.writeValue(ringColor);
		out.writeValue(ringWidth);
		out.writeValue(ringRadius);
		out.writeValue(imagePath);
		out.writeValue(ringEmbossed);
		out.writeValue(style);
	}    
    
	/**
	 * Android finds this public static CREATOR field by name when it rebuilds a BoxParameters from
	 * a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new BoxParametersCreator();
}
