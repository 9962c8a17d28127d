package com.galvotra.clock.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines Hand attributes.
 */
public class HandParameters extends ElementParameters implements Parcelable {
  
  private int shape = 0;
  private String expression = "h";
  private int length = 12;
  private int width = 4;
  private boolean pointed = true;
  private int handColor = Color.BLACK;
  private boolean hollow = false;
  private float offset = 0f;
  private float lengthRatio = 0.5f;
  private float  thickness = 0.05f;
  private float tipThickness = 0.01f;
  private String[] frames = null;
  private String texturePath = null;
  
  public HandParameters() {
  }

  // Parcels
  public HandParameters(Parcel in) {
    // Reads in exactly writeToParcel order. The primitive casts throw if a slot holds null.
    super(in);
    shape = (Integer) in.readValue(null);
    expression = (String) in.readValue(null);
    length = (Integer) in.readValue(null);
    width = (Integer) in.readValue(null);
    pointed = (Boolean) in.readValue(null);
    handColor = (Integer) in.readValue(null);
    hollow = (Boolean) in.readValue(null);
    offset = (Float) in.readValue(null);
    lengthRatio = (Float) in.readValue(null);
    thickness = (Float) in.readValue(null);
    tipThickness = (Float) in.readValue(null);
    // frames and texturePath may legitimately come back null.
    frames = (String[]) in.readValue(null);
    texturePath = (String) in.readValue(null);
  }
  
  public static final Parcelable.Creator CREATOR = new HandParametersCreator();
  
  // Copy constructor
  public HandParameters(HandParameters other) {
    this.setIndex(other.getIndex());
    this.setName(other.getName());
    this.setLayer(other.getLayer());
    this.setZIndex(other.getZIndex());
    this.shape = other.shape;
    // getExpression turns a null expression into "", so the copy never holds null.
    this.expression = other.getExpression();
    this.length = other.length;
    this.width = other.width;
    this.pointed = other.pointed;
    this.handColor = other.handColor;
    this.hollow = other.hollow;
    this.offset = other.offset;
    this.lengthRatio = other.lengthRatio;
    this.thickness = other.thickness;
    this.tipThickness = other.tipThickness;
    // The frames array is shared with the source rather than cloned.
    this.frames = other.frames;
    this.texturePath = other.texturePath;
    this.setRadius(other.getRadius());
    this.setAngle(other.getAngle());
    this.setRotation(other.getRotation());
    this.setScale(other.getScale());
    this.setVisible(other.isVisible());
    this.setLocked(other.isLocked());
    this.setColor(other.getColor());
  }

  // Element type code
  @Override
  public final int getType() {
    // This type code is 0 for hands.
    return 0;
  }
  
  public final int getShape() {
    return shape;
  }

  public final String getExpression() {
    // This returns "" instead of null. The field itself may still hold null.
    return expression == null ? "" : expression;
  }

  public final HandParameters setShape(int value) {
    shape = value;
    return this;
  }

  public final HandParameters setExpression(String value) {
    expression = value;
    return this;
  }

  public final int getLength() {
    return length;
  }

  public final void setLength(int value) {
    length = value;
  }

  public final int getWidth() {
    return width;
  }
  
  public final void setWidth(int value) {
    width = value;
  }

  public final boolean isPointed() {
    return pointed;
  }
  
  public final void setPointed(boolean value) {
    pointed = value;
  }
  
  public final int getHandColor() {
    return handColor;
  }

  public final void setHandColor(int value) {
    handColor = value;
  }
  
  /**
   * This has the same effect as setHandColor.
   */
  public final void setHandColorValue(int value) {
    handColor = value;
  }

  public final boolean isHollow() {
    return hollow;
  }
  
  public final void setHollow(boolean value) {
    hollow = value;
  }
  
  public final float getOffset() {
    return offset;
  }

  /**
   * The parameter name is misleading: it sets offset, not length.
   */
  public final void setOffset(float length) {
    this.offset = length;
  }

  public final float getLengthRatio() {
    return lengthRatio;
  }

  public final void setLengthRatio(float value) {
    this.lengthRatio = value;
  }

  public final float getThickness() {
    return thickness;
  }

  public final void setThickness(float value) {
    this.thickness = value;
  }

  public final float getTipThickness() {
    return tipThickness;
  }

  public final void setTipThickness(float value) {
    this.tipThickness = value;
  }

  public final String[] getFrames() {
    return frames;
  }
  
  public final void setFrames(String[] value) {
    frames = value;
  }

  public final String getTexturePath() {
    return texturePath;
  }
  
  public final void setTexturePath(String value) {
    texturePath = value;
  }
  
  // The editor's names for the hand's fields

  public final int getFunction() {
    return shape;
  }

  public final void setFunction(int value) {
    shape = value;
  }

  public final int getStyle() {
    return width;
  }

  public final void setStyle(int value) {
    width = value;
  }

  public final int getDivisions() {
    return length;
  }

  public final void setDivisions(int value) {
    length = value;
  }

  public final boolean isFilled() {
    return pointed;
  }

  public final void setFilled(boolean value) {
    pointed = value;
  }

  public final boolean isOpen() {
    return hollow;
  }

  public final void setOpen(boolean value) {
    hollow = value;
  }

  public final int getOutlineColor() {
    return handColor;
  }

  public final void setOutlineColor(int value) {
    handColor = value;
  }

  public final float getR0() {
    return offset;
  }

  public final void setR0(float value) {
    offset = value;
  }

  public final float getR1() {
    return lengthRatio;
  }

  public final void setR1(float value) {
    lengthRatio = value;
  }

  public final float getLineWidth() {
    return thickness;
  }

  public final void setLineWidth(float value) {
    thickness = value;
  }

  public final float getOutlineWidth() {
    return tipThickness;
  }

  public final void setOutlineWidth(float value) {
    tipThickness = value;
  }

  public final String[] getSounds() {
    return frames;
  }

  public final void setSounds(String[] value) {
    frames = value;
  }

  public final String getPath() {
    return texturePath;
  }

  public final void setPath(String value) {
    texturePath = value;
  }
  
  // Parcels
  
  @Override
  public int describeContents() {
    return 0;
  } 

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Base fields come first, then the hand fields in the order the Parcel constructor reads them.
    super.writeToParcel(out, flags);
    out.writeValue(shape);
    out.writeValue(expression);
    out.writeValue(length);
    out.writeValue(width);
    out.writeValue(pointed);
    out.writeValue(handColor);
    out.writeValue(hollow);
    out.writeValue(offset);
    out.writeValue(lengthRatio);
    out.writeValue(thickness);
    out.writeValue(tipThickness);
    out.writeValue(frames);
    out.writeValue(texturePath);
  }  
  
}
