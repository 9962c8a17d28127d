/*
 * Holds the settings every clock element shares: name, icon, colour, effects, layer, index, an
 * angular span, and a polar placement given as a radius and an angle in turns. getX, getY and
 * setFromXY convert between that polar form and Cartesian coordinates. Subclasses write their own
 * fields after these in writeToParcel and read them after calling the base Parcel constructor. A
 * group of aliases exposes the same fields under other names.
 */
package com.galvotra.clock.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines attributes common to all Elements.
 *
 */
public class ElementParameters implements Parcelable {
  
  private String name = "";     // Name
  private int iconIndex = 0;       // Icon index
  private float radius = 0;     // Radius from center
  private float angle = 0;      // Angle around center, in turns
  private float startAngle = 0;   // Start angle
  private float endAngle = 1;      // End angle
  private boolean embossed = false;  // Embossed
  private boolean shadow = false;   // Shadow
  private int color = Color.BLACK;  // Color
  
  private int index;    // Index number
  private int layer;    // Layer
  
  // Element type code
  public int getType() {
    // Each subclass overrides this with its own code; -1 marks a plain base instance.
    return -1;
  }

  public ElementParameters() {
  }

  // Parcels
  public ElementParameters(Parcel in) {
    // Reads in the same order writeToParcel writes; the subclass constructors depend on this one
    // consuming exactly these eleven values before they read their own.
    index = (Integer) in.readValue(null);
    layer = (Integer) in.readValue(null);
    iconIndex = (Integer) in.readValue(null);
    radius = (Float) in.readValue(null);
    angle = (Float) in.readValue(null);
    startAngle = (Float) in.readValue(null);
    endAngle = (Float) in.readValue(null);
    embossed = (Boolean) in.readValue(null);
    shadow = (Boolean) in.readValue(null);
    color = (Integer) in.readValue(null);
    name = (String) in.readValue(null);
  }
  
  public static final Parcelable.Creator CREATOR = new ElementParametersCreator();
  
  public final int getIndex() {
    return index;
  }

  public final void setIndex(int index) {
    this.index = index;
  }

  public final String getName() {
    // A null name, which setName and the Parcel both allow, is reported as "".
    return name == null ? "" : name;
  }

  public final ElementParameters setName(String name) {
    this.name = name;
    return this;
  }
  
  public final int getLayer() {
    return layer;
  }

  public final ElementParameters setLayer(int layer) {
    this.layer = layer;
    return this;
  }

  public final int getIconIndex() {
    return iconIndex;
  }
  
  public final ElementParameters setIconIndex(int iconIndex) {
    this.iconIndex = iconIndex;
    return this;
  }

  public final float getAngle() {
    return angle;
  }

  public final void setAngle(float angle) {
    this.angle = angle;
  }
  
  public final float getRadius() {
    return radius;
  }

  public final float getX() {
    // Angle 0 points along +y and angle 0.25 along +x: with radius 1 and angle 0.25, x is sin(π/2)
    // = 1 and getY gives cos(π/2) = 0.
    return (float) (radius * Math.sin(angle * Math.PI * 2));
  }
  
  public final float getY() {
    return (float) (radius * Math.cos(angle * Math.PI * 2));
  }
  
  public final void setFromXY(float x, float y) {
    radius = (float) Math.hypot(x, y);
    // atan2 measures counter-clockwise from +x in radians; dividing by 2π and subtracting from
    // 1.25 turns it into turns measured from +y toward +x, giving values in [0.75, 1.75). For
    // example x=0, y=1 gives 1.25 - 0.25 = 1.0, which getX and getY treat the same as 0.
    angle = (float) (1.25 - Math.atan2(y, x) / (Math.PI * 2));
  }

  public final void setRadius(float radius) {
    this.radius = radius;
  }

  public final float getStartAngle() {
    return startAngle;
  }
  
  public final void setStartAngle(float startAngle) {
    this.startAngle = startAngle;
  }
  
  public final float getEndAngle() {
    return endAngle;
  }

  public final void setEndAngle(float endAngle) {
    this.endAngle = endAngle;
  }

  public final boolean isEmbossed() {
    return embossed;
  }
  
  public final void setEmbossed(boolean embossed) {
    this.embossed = embossed;
  }
  
  public final boolean hasShadow() {
    return shadow;
  }
  
  public final void setShadow(boolean value) {
    shadow = value;
  }

  public final int getColor() {
    return color;
  }

  public final void setColor(int value) {
    color = value;
  }

  // The editor's names for the common fields

  /** The layer, which is the element's slot in its clock. */
  public final int getId() {
    return layer;
  }

  public final void setId(int id) {
    layer = id;
  }

  public final String getDescription() {
    return getName();
  }

  public final float getTheta() {
    return angle;
  }

  public final void setTheta(float theta) {
    angle = theta;
  }

  public final void setXY(float x, float y) {
    setFromXY(x, y);
  }

  // Parcels
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(index);
    out.writeValue(layer);
    out.writeValue(iconIndex);
    out.writeValue(radius);
    out.writeValue(angle);
    out.writeValue(startAngle);
    out.writeValue(endAngle);
    out.writeValue(embossed);
    out.writeValue(shadow);
    out.writeValue(color);
    // The name goes last and may be null; writeValue records the null, so the reader gets null
    // back.
    out.writeValue(name);
  }
  
}
