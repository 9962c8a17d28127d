package com.galvotra.clock.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class BoxParameters extends ElementParameters implements Parcelable {
    private int boxStyle = 1;
    private int boxColor = Color.BLUE;
    private float padding = 0.2f;
    private float scale2 = 1f;
    private String label = "";
    private boolean visible2 = true;
    private int layer2 = 2;

	// Entry point for the Parcelable creator
	BoxParameters(Parcel in, byte unused) {
		this(in);
	}
    
	private BoxParameters(Parcel in) {
		super(in);
		// The read order must match writeToParcel exactly: the super fields first, then these
		// seven values. readValue with a null loader works for boxed primitives and Strings.
		boxStyle = (Integer)in.readValue(null);
		boxColor = (Integer)in.readValue(null);
		padding = (Float)in.readValue(null);
		scale2 = (Float)in.readValue(null);
		label = (String)in.readValue(null);
		visible2 = (Boolean)in.readValue(null);
		layer2 = (Integer)in.readValue(null);
	}
	
	public BoxParameters() {};
	
	/**
	 * layer2 is copied last, after the inherited fields. label is a String, so sharing the
	 * reference is enough.
	 */
	public BoxParameters(BoxParameters boxParameters) {
		super.setIndex(boxParameters.getIndex());
		super.setName(boxParameters.getName());
		super.setLayer(boxParameters.getLayer());
		super.setZIndex(boxParameters.getZIndex());
        this.boxStyle = boxParameters.boxStyle;
        this.boxColor = boxParameters.boxColor;
        this.padding = boxParameters.padding;
        this.scale2 = boxParameters.scale2;
        this.label = boxParameters.label;
        this.visible2 = boxParameters.visible2;

        super.setRadius(boxParameters.getRadius());
        super.setAngle(boxParameters.getAngle());
        super.setRotation(boxParameters.getRotation());
        super.setScale(boxParameters.getScale());
        super.setVisible(boxParameters.isVisible());
        super.setLocked(boxParameters.isLocked());
        super.setColor(boxParameters.getColor());
        
        this.layer2 = boxParameters.layer2;
	}
	
	@Override
	public final int getType() {
		// Type code 3 identifies box elements.
		return 3;
    }
   	
	public final int getBoxStyle() {
		return boxStyle;
	}

	public final void setBoxStyle(int newBoxStyle) {
		boxStyle = newBoxStyle;
	}

	public final int getBoxColor() {
		return boxColor;
	}

	public final void setBoxColor(int newBoxColor) {
		boxColor = newBoxColor;
	}

	/**
	 * This has the same effect as setBoxColor.
	 */
	public final void setBoxColorAlias(int newBoxColor) {
		boxColor = newBoxColor;
	}
	
	public final int getLayer2() {
		return layer2;
	}
	
	public final ElementParameters setLayer2(int newLayer) {
		layer2 = newLayer;
		return this;
	}
	 
	public final float getPadding() {
		return padding;
	}

	public final void setPadding(float newPadding) {
		padding = newPadding;
	}
	
	public final float getScale2() {
		return scale2;
	}
	
	public final void setScale2(float scaleSetting) {
		scale2 = scaleSetting;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String newLabel) {
		label = newLabel;
	}

	public final boolean isVisible2() {
		return visible2;
	}

	public final void setVisible2(boolean canBeSeenNow) {
		visible2 = canBeSeenNow;
	}

	// The editor's names for the box's fields

	public final int getStyle() {
		return layer2;
	}

	public final void setStyle(int value) {
		layer2 = value;
	}

	public final int getEffect() {
		return boxStyle;
	}

	public final void setEffect(int value) {
		boxStyle = value;
	}

	public final int getRingColor() {
		return boxColor;
	}

	public final float getRingWidth() {
		return padding;
	}

	public final void setRingWidth(float value) {
		padding = value;
	}

	public final float getRingRadius() {
		return scale2;
	}

	public final void setRingRadius(float value) {
		scale2 = value;
	}

	public final String getImagePath() {
		return label;
	}

	public final void setImagePath(String value) {
		label = value;
	}

	public final boolean isRingEmbossed() {
		return visible2;
	}

	public final void setRingEmbossed(boolean value) {
		visible2 = value;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeValue(boxStyle);
		out.writeValue(boxColor);
		out.writeValue(padding);
		out.writeValue(scale2);
		out.writeValue(label);
		out.writeValue(visible2);
		out.writeValue(layer2);
	}    
    
	public static final Parcelable.Creator CREATOR = new BoxParametersCreator();
}
