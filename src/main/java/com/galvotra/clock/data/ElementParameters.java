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
  private int zIndex = 0;       // Z-index
  private float radius = 0;     // Radius from center
  /**
   * angle is measured in turns, with 0 straight up (+y) and increasing toward +x.
   */
  private float angle = 0;      // Angle around center, in turns
  private float rotation = 0;   // Rotation of element
  private float scale = 1;      // Scale of Element ratio
  private boolean visible = false;  // Visibility
  private boolean locked = false;   // Locked
  private int color = Color.BLACK;  // Color
  
  private int index;    // Index number
  private int layer;    // Layer
  
  // Element type code
  public int getType() {
    return -1;
  }

  public ElementParameters() {
  }

  // Parcels
  public ElementParameters(Parcel in) {
    // Reads in the same order writeToParcel writes. Subclasses read their own fields right after
    // these.
    index = (Integer) in.readValue(null);
    layer = (Integer) in.readValue(null);
    zIndex = (Integer) in.readValue(null);
    radius = (Float) in.readValue(null);
    angle = (Float) in.readValue(null);
    rotation = (Float) in.readValue(null);
    scale = (Float) in.readValue(null);
    visible = (Boolean) in.readValue(null);
    locked = (Boolean) in.readValue(null);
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
    // Callers never see null, even after setName(null).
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

  public final int getZIndex() {
    return zIndex;
  }
  
  public final ElementParameters setZIndex(int zIndex) {
    this.zIndex = zIndex;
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
    // angle is converted from turns to radians. For example, radius 1 and angle 0.25 give x = 1.
    return (float) (radius * Math.sin(angle * Math.PI * 2));
  }
  
  public final float getY() {
    // Cosine is used so that angle 0 maps to +y.
    return (float) (radius * Math.cos(angle * Math.PI * 2));
  }
  
  /**
   * This is the inverse of getX and getY. For example, x = 0, y = 1 gives atan2 = pi/2, so angle =
   * 1.25 - 0.25 = 1.0, which is one full turn and the same as 0.
   */
  public final void setFromXY(float x, float y) {
    radius = (float) Math.hypot(x, y);
    // The result is not reduced to [0, 1); it lies in [0.75, 1.25].
    angle = (float) (1.25 - Math.atan2(y, x) / (Math.PI * 2));
  }

  public final void setRadius(float radius) {
    this.radius = radius;
  }

  public final float getRotation() {
    return rotation;
  }
  
  public final void setRotation(float rotation) {
    this.rotation = rotation;
  }
  
  public final float getScale() {
    return scale;
  }

  public final void setScale(float scale) {
    this.scale = scale;
  }

  public final boolean isVisible() {
    return visible;
  }
  
  public final void setVisible(boolean visible) {
    this.visible = visible;
  }
  
  public final boolean isLocked() {
    return locked;
  }
  
  public final void setLocked(boolean value) {
    locked = value;
  }

  public final int getColor() {
    return color;
  }

  public final void setColor(int value) {
    color = value;
  }
  
  /**
   * This has the same effect as setColor.
   */
  public final void setColorValue(int value) {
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

  public final int getIconIndex() {
    return zIndex;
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

  public final float getStartAngle() {
    return rotation;
  }

  public final void setStartAngle(float value) {
    rotation = value;
  }

  public final float getEndAngle() {
    return scale;
  }

  public final void setEndAngle(float value) {
    scale = value;
  }

  public final boolean isEmbossed() {
    return visible;
  }

  public final void setEmbossed(boolean value) {
    visible = value;
  }

  public final boolean hasShadow() {
    return locked;
  }

  public final void setShadow(boolean value) {
    locked = value;
  }

  // Parcels
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order here is the wire format. Changing it requires the same change in the Parcel
    // constructor and in every subclass, whose fields follow these.
    out.writeValue(index);
    out.writeValue(layer);
    out.writeValue(zIndex);
    out.writeValue(radius);
    out.writeValue(angle);
    out.writeValue(rotation);
    out.writeValue(scale);
    out.writeValue(visible);
    out.writeValue(locked);
    out.writeValue(color);
    out.writeValue(name);
  }
  
}
