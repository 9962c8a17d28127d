/*
 * Holds settings for a text element on top of the inherited element settings: a function code, an
 * expression, literal text, size, alignment, shadow offset and font. The font is a style code plus
 * an optional file path, from which setFontStyle or loadFontFile derive the Typeface.
 * writeToParcel appends these fields after the base fields, and the package-private Parcel
 * constructor reads them back in the same order. The copy constructor copies the base fields
 * through setters and the text fields directly.
 */
package com.galvotra.clock.data;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines Extra (Text) element attributes.
 */
public class ExtraParameters extends ElementParameters implements Parcelable {
  
  private int function = 0;
  private String expression = "";
  private String text = "";
  private float textSize = 10;
  /**
   * Not written to the Parcel, so an unparcelled instance has a null typeface until a font setter
   * runs.
   */
  private Typeface typeface = null;
  private int fontStyle = 0;
  private String fontPath = null;
  private int alignment = 0;
  private int shadowOffset = 0;
  
  public ExtraParameters() {
  }
    
  // Parcels
  ExtraParameters(Parcel in) {
    // After the base fields come these eight values in writeToParcel's order; any mismatch breaks
    // the unboxing casts.
    super(in);
    function = (Integer) in.readValue(null);
    expression = (String) in.readValue(null);
    text = (String) in.readValue(null);
    textSize = (Float) in.readValue(null);
    fontStyle = (Integer) in.readValue(null);
    fontPath = (String) in.readValue(null);
    alignment = (Integer) in.readValue(null);
    shadowOffset = (Integer) in.readValue(null);
  }
  
  public static final Parcelable.Creator CREATOR = new ExtraParametersCreator();
  
  // Copy constructor
  public ExtraParameters(ExtraParameters other) {
    // Base fields are copied one by one through setters; getName is used, so a null name becomes
    // "".
    this.setIndex(other.getIndex());
    this.setName(other.getName());
    this.setLayer(other.getLayer());
    this.setIconIndex(other.getIconIndex());
    this.function = other.function;
    this.expression = other.expression;
    this.text = other.text;
    this.textSize = other.textSize;
    this.typeface = other.typeface;
    this.fontStyle = other.fontStyle;
    this.fontPath = other.fontPath;
    this.alignment = other.alignment;
    this.shadowOffset = other.shadowOffset;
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
    // Text element type code, distinct from 0 for hands and 1 for dials.
    return 2;
  }

  public final int getFunction() {
    return function;
  }

  /**
   * Returns this, so the function and expression can be set in one chained call.
   */
  public final ExtraParameters setFunction(int value) {
    function = value;
    return this;
  }
  
  public final ExtraParameters setExpression(String value) {
    expression = value;
    return this;
  }
  
  public final String getExpression() {
    return expression;
  }

  public final String getText() {
    return text;
  }

  public final void setText(String value) {
    text = value;
  }

  public final float getTextSize() {
    return textSize;
  }

  public final void setTextSize(float value) {
    textSize = value;
  }  
  
  public final Typeface getTypeface() {
    return this.typeface;
  }

  public final int getFontStyle() {
    return fontStyle;
  }
  
  public final String getFontPath() {
    return fontPath;
  }
  
  public final int getAlignment() {
    return alignment;
  }

  public final void setAlignment(int value) {
    alignment = value;
  }  
  
  public final int getShadowOffset() {
    return shadowOffset;
  }

  public final void setShadowOffset(int offset) {
    shadowOffset = offset;
  }  
  

  public final void loadFontFile(String path) {
    // Marks the font as file-based before loading; on any exception the style falls back to 0 with
    // no typeface or path.
    fontStyle = 10;
    try {
      this.typeface = Typeface.createFromFile(path);
      // Unlike DialParameters.loadFontFile, any path that loads is stored, with no check for a
      // separator.
      this.fontPath = path;
    } catch (Exception ex) {
      ex.printStackTrace();
      fontStyle = 0;
      this.typeface = null;
      this.fontPath = null;
    }
  }

  public final void setFontStyle(int value) {
    fontStyle = value;
    // Choosing a built-in style drops the file path; codes 1 to 4 map to bold, sans serif, serif
    // and monospace, and every other code, including 10, gives the default typeface.
    this.fontPath = null;
    switch (fontStyle) {
    case 1:
      this.typeface = Typeface.DEFAULT_BOLD;
      break;
    case 2:
      this.typeface = Typeface.SANS_SERIF;
      break;
    case 3:
      this.typeface = Typeface.SERIF;
      break;
    case 4:
      this.typeface = Typeface.MONOSPACE;
      break;
    default:
      this.typeface = Typeface.DEFAULT;
    }
  }
  
  // The editor's names for the text's fields

  public final float getSize() {
    // getSize and setSize read and write the same textSize field as getTextSize and setTextSize.
    return textSize;
  }

  public final void setSize(float value) {
    textSize = value;
  }

  public final int getFont() {
    return fontStyle;
  }

  public final void setFont(int value) {
    setFontStyle(value);
  }

  public final void setFontPath(String path) {
    loadFontFile(path);
  }

  // Parcels
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The base fields go first, so super(in) in the Parcel constructor consumes them before the
    // text fields are read.
    super.writeToParcel(out, flags);
    out.writeValue(function);
    out.writeValue(expression);
    out.writeValue(text);
    out.writeValue(textSize);
    out.writeValue(fontStyle);
    out.writeValue(fontPath);
    out.writeValue(alignment);
    out.writeValue(shadowOffset);
  }

}
