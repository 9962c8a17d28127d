/*
 * Holds settings for a clock hand on top of the inherited element settings: a function code and
 * expression, a division count, a drawing style, fill and outline, inner and outer radii, line
 * widths, and an optional sounds array and path. writeToParcel writes these after the base fields,
 * and the Parcel constructor reads them back in the same order. The copy constructor copies the
 * base fields through setters and the hand fields directly. getExpression reports a null
 * expression as "".
 */
package com.galvotra.clock.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines Hand attributes.
 */
public class HandParameters extends ElementParameters implements Parcelable {
  
  private int function = 0;
  private String expression = "h";
  private int divisions = 12;
  private int style = 4;
  private boolean filled = true;
  private int outlineColor = Color.BLACK;
  private boolean open = false;
  private float r0 = 0f;
  private float r1 = 0.5f;
  private float  lineWidth = 0.05f;
  private float outlineWidth = 0.01f;
  private String[] sounds = null;
  private String path = null;
  
  public HandParameters() {
  }

  // Parcels
  public HandParameters(Parcel in) {
    // After the base fields come thirteen hand values in writeToParcel's order; each primitive is
    // unboxed by cast, so a missing or reordered value throws rather than being skipped.
    super(in);
    function = (Integer) in.readValue(null);
    expression = (String) in.readValue(null);
    divisions = (Integer) in.readValue(null);
    style = (Integer) in.readValue(null);
    filled = (Boolean) in.readValue(null);
    outlineColor = (Integer) in.readValue(null);
    open = (Boolean) in.readValue(null);
    r0 = (Float) in.readValue(null);
    r1 = (Float) in.readValue(null);
    lineWidth = (Float) in.readValue(null);
    outlineWidth = (Float) in.readValue(null);
    // sounds and path may legitimately come back null.
    sounds = (String[]) in.readValue(null);
    path = (String) in.readValue(null);
  }
  
  public static final Parcelable.Creator CREATOR = new HandParametersCreator();
  
  // Copy constructor
  public HandParameters(HandParameters other) {
    // Base fields are copied via setters, so a null name in the source becomes "" in the copy.
    this.setIndex(other.getIndex());
    this.setName(other.getName());
    this.setLayer(other.getLayer());
    this.setIconIndex(other.getIconIndex());
    this.function = other.function;
    // getExpression turns a null expression into "", so the copy never holds null.
    this.expression = other.getExpression();
    this.divisions = other.divisions;
    this.style = other.style;
    this.filled = other.filled;
    this.outlineColor = other.outlineColor;
    this.open = other.open;
    this.r0 = other.r0;
    this.r1 = other.r1;
    this.lineWidth = other.lineWidth;
    this.outlineWidth = other.outlineWidth;
    // The sounds array is shared with the source rather than cloned.
    this.sounds = other.sounds;
    this.path = other.path;
    this.setRadius(other.getRadius());
    this.setAngle(other.getAngle());
    this.setStartAngle(other.getStartAngle());
    this.setEndAngle(other.getEndAngle());
    this.setEmbossed(other.isEmbossed());
    this.setShadow(other.hasShadow());
    this.setColor(other.getColor());
  }

  // Element type code
  @Override
  public final int getType() {
    // Hand type code; dials use 1 and text elements 2.
    return 0;
  }
  
  public final int getFunction() {
    return function;
  }

  public final String getExpression() {
    // For example, after setExpression(null) this returns "" while the field itself stays null.
    return expression == null ? "" : expression;
  }

  /**
   * Returns this, so setFunction and setExpression can be chained.
   */
  public final HandParameters setFunction(int value) {
    function = value;
    return this;
  }

  public final HandParameters setExpression(String value) {
    expression = value;
    return this;
  }

  public final int getDivisions() {
    return divisions;
  }

  public final void setDivisions(int value) {
    divisions = value;
  }

  public final int getStyle() {
    return style;
  }
  
  public final void setStyle(int value) {
    style = value;
  }

  public final boolean isFilled() {
    return filled;
  }
  
  public final void setFilled(boolean value) {
    filled = value;
  }
  
  public final int getOutlineColor() {
    return outlineColor;
  }

  public final void setOutlineColor(int value) {
    outlineColor = value;
  }
  
  public final boolean isOpen() {
    return open;
  }
  
  public final void setOpen(boolean value) {
    open = value;
  }
  
  public final float getR0() {
    return r0;
  }

  public final void setR0(float value) {
    this.r0 = value;
  }

  public final float getR1() {
    return r1;
  }

  public final void setR1(float value) {
    this.r1 = value;
  }

  public final float getLineWidth() {
    return lineWidth;
  }

  public final void setLineWidth(float value) {
    this.lineWidth = value;
  }

  public final float getOutlineWidth() {
    return outlineWidth;
  }

  public final void setOutlineWidth(float value) {
    this.outlineWidth = value;
  }

  public final String[] getSounds() {
    return sounds;
  }
  
  public final void setSounds(String[] value) {
    sounds = value;
  }

  public final String getPath() {
    return path;
  }
  
  public final void setPath(String value) {
    path = value;
  }
  
  // Parcels
  
  @Override
  public int describeContents() {
    return 0;
  } 

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeValue(function);
    // The raw field is written, so a null expression is still null after the round trip, even
    // though getExpression shows "".
    out.writeValue(expression);
    out.writeValue(divisions);
    out.writeValue(style);
    out.writeValue(filled);
    out.writeValue(outlineColor);
    out.writeValue(open);
    out.writeValue(r0);
    out.writeValue(r1);
    out.writeValue(lineWidth);
    out.writeValue(outlineWidth);
    out.writeValue(sounds);
    out.writeValue(path);
  }  
  
}
