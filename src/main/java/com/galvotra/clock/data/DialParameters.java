package com.galvotra.clock.data;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Defines Dial attributes.
 */
public class DialParameters extends ElementParameters implements Parcelable {
  
  /**
   * Element 0 is empty, so with this default the label for 1 sits at index 1.
   */
  private String[] numerals = { "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
  private int subdivisions = 4;
  private boolean showTicks = true;
  private float numeralRadius = 0.9f;
  private float dialScale = 1.0f;
  private float strokeWidth = 0.01f;
  private String[] markers = { "" };
  private int tickColor = Color.WHITE;
  private boolean shadowed = false;
  private float fontScale = 1.0f;
  private float letterSpacing = 10.0f;
  private boolean outlined = false;
  private boolean rounded = false;
  private Typeface typeface = null;
  private int fontStyle = 0;
  private String fontPath = null;
  
  public DialParameters() {
  }

  // Parcels
  public DialParameters(Parcel in) {
    // Fields must be read in exactly the order writeToParcel writes them. The base fields come
    // first because the superclass reads them.
    super(in);
    // Each primitive field is unboxed from readValue, so a null in that slot throws
    // NullPointerException. Only the String and array fields may be null.
    numerals = (String[]) in.readValue(null);
    subdivisions = (Integer) in.readValue(null);
    showTicks = (Boolean) in.readValue(null);
    numeralRadius = (Float) in.readValue(null);
    dialScale = (Float) in.readValue(null);
    strokeWidth = (Float) in.readValue(null);
    markers = (String[]) in.readValue(null);
    tickColor = (Integer) in.readValue(null);
    shadowed = (Boolean) in.readValue(null);
    fontScale = (Float) in.readValue(null);
    letterSpacing = (Float) in.readValue(null);
    outlined = (Boolean) in.readValue(null);
    rounded = (Boolean) in.readValue(null);
    // typeface is never parcelled, so it is null after this constructor even when fontStyle is
    // set.
    fontStyle = (Integer) in.readValue(null);
    fontPath = (String) in.readValue(null);
  }
  
  public static final Parcelable.Creator CREATOR = new DialParametersCreator();
  
  // Copy constructor
  public DialParameters(DialParameters other) {
    this.setIndex(other.getIndex());
    this.setName(other.getName());
    this.setLayer(other.getLayer());
    this.setZIndex(other.getZIndex());
    // The array reference is shared, not cloned, so editing an element of it changes both objects.
    this.numerals = other.numerals;
    this.subdivisions = other.subdivisions;
    this.showTicks = other.showTicks;
    this.numeralRadius = other.numeralRadius;
    this.dialScale = other.dialScale;
    this.strokeWidth = other.strokeWidth;
    // The array reference is shared with the source, as with numerals.
    this.markers = other.markers;
    this.tickColor = other.tickColor;
    this.shadowed = other.shadowed;
    this.fontScale = other.fontScale;
    this.letterSpacing = other.letterSpacing;
    this.outlined = other.outlined;
    this.rounded = other.rounded;
    // The Typeface object is shared with the source. Only this constructor keeps it; the parcel
    // constructor does not.
    this.typeface = other.typeface;
    this.fontStyle = other.fontStyle;
    this.fontPath = other.fontPath;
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
    // This type code is 1 for dials. Hands use 0, Extra elements 2, and the base class -1.
    return 1;
  }
  
  public final String[] getNumerals() {
    return numerals;
  }
  
  /**
   * Joins numerals with commas, so {"", "1", "2"} gives ",1,2". A null or empty array gives "",
   * and so does a single empty entry.
   */
  public final String getNumeralsText() {
    String value = "";
    if (numerals != null) {
      for (String item : numerals) {
        value += item + ",";
      }
    }
    // This drops the trailing comma added by the loop.
    return "".equals(value) ? "" : value.substring(0, value.length() - 1);
  }
  
  public final void setNumerals(String[] value) {
    numerals = value;
  }
  
  public final int getSubdivisions() {
    return subdivisions;
  }
  
  public final void setSubdivisions(int value) {
    subdivisions = value;
  }
  
  public final boolean isShowTicks() {
    return showTicks;
  }
  
  public final void setShowTicks(boolean value) {
    showTicks = value;
  }
  
  public final float getNumeralRadius() {
    return numeralRadius;
  }
  
  public final void setNumeralRadius(float value) {
    numeralRadius = value;
  }
  
  public final float getDialScale() {
    return dialScale;
  }
  
  public final void setDialScale(float value) {
    dialScale = value;
  }
  
  public final float getStrokeWidth() {
    return strokeWidth;
  }
  
  public final void setStrokeWidth(float value) {
    strokeWidth = value;
  } 

  public final String[] getMarkers() {
    return markers;
  }
  
  /**
   * Joins markers the same way as getNumeralsText, giving "" for null or empty input.
   */
  public final String getMarkersText() {
    String value = "";
    if (markers != null) {
      for (String item : markers) {
        value += item + ",";
      }
    }
    return "".equals(value) ? "" : value.substring(0, value.length() - 1);
  }
  
  public final void setMarkers(String[] value) {
    markers = value;
  }
  
  public final int getTickColor() {
    return tickColor;
  }
  
  public final void setTickColor(int value) {
    tickColor = value;
  }

  /**
   * This has the same effect as setTickColor.
   */
  public final void setTickColorValue(int value) {
    tickColor = value;
  }
  
  public final boolean isShadowed() {
    return shadowed;
  }
  
  public final void setShadowed(boolean value) {
    shadowed = value;
  }
  
  public final float getFontScale() {
    return fontScale;
  }

  public final void setFontScale(float value) {
    fontScale = value;
  }

  public final float getLetterSpacing() {
    return letterSpacing;
  }

  public final void setLetterSpacing(float value) {
    letterSpacing = value;
  }

  public final boolean isRounded() {
    return rounded;
  }

  public final void setRounded(boolean rounded) {
    this.rounded = rounded;
  }

  public final boolean isOutlined() {
    return outlined;
  }

  public final void setOutlined(boolean value) {
    outlined = value;
  }

  public final Typeface getTypeface() {
    return typeface;
  }

  public final int getFontStyle() {
    return fontStyle;
  }

  public final String getFontPath() {
    return fontPath;
  }

  public final void loadFontFile(String path) {
    // Style code 10 marks a font loaded from a file. It is reset to 0 if loading fails.
    fontStyle = 10;
    try {
      typeface = Typeface.createFromFile(path);
      // The path is recorded only if it contains a separator after its first character. Otherwise
      // any earlier fontPath is kept.
      if (path.lastIndexOf(File.separatorChar) > 0) {
        this.fontPath = path;
      }
    } catch (Exception ex) {
      // On failure, every font field is cleared together, so no stale path stays paired with a
      // null typeface.
      ex.printStackTrace();
      typeface = null;
      this.fontPath = null;
      fontStyle = 0;
    }
  }

  /**
   * Any code other than 1 to 4 selects Typeface.DEFAULT, including 0 and 10. The file path is
   * always cleared, so setFontStyle(10) does not restore a loaded font.
   */
  public final void setFontStyle(int value) {
    fontStyle = value;
    this.fontPath = null;
    switch (fontStyle) {
    case 1:
      typeface = Typeface.DEFAULT_BOLD;
      break;
    case 2:
      typeface = Typeface.SANS_SERIF;
      break;
    case 3:
      typeface = Typeface.SERIF;
      break;
    case 4:
      typeface = Typeface.MONOSPACE;
      break;
    default:
      typeface = Typeface.DEFAULT;
    }
  }

  // The editor's names for the dial's fields

  public final int getStyle() {
    return subdivisions;
  }

  public final void setStyle(int value) {
    subdivisions = value;
  }

  public final String[] getPositions() {
    return numerals;
  }

  public final void setPositions(String[] value) {
    numerals = value;
  }

  public final String[] getNumbers() {
    return markers;
  }

  public final void setNumbers(String[] value) {
    markers = value;
  }

  public final boolean isFilled() {
    return showTicks;
  }

  public final void setFilled(boolean value) {
    showTicks = value;
  }

  public final float getR0() {
    return numeralRadius;
  }

  public final void setR0(float value) {
    numeralRadius = value;
  }

  public final float getR1() {
    return dialScale;
  }

  public final void setR1(float value) {
    dialScale = value;
  }

  public final float getLineWidth() {
    return strokeWidth;
  }

  public final void setLineWidth(float value) {
    strokeWidth = value;
  }

  public final int getNumbersColor() {
    return tickColor;
  }

  public final boolean isNumbersRotated() {
    return shadowed;
  }

  public final void setNumbersRotated(boolean value) {
    shadowed = value;
  }

  public final float getNumbersRadius() {
    return fontScale;
  }

  public final void setNumbersRadius(float value) {
    fontScale = value;
  }

  public final float getNumbersSize() {
    return letterSpacing;
  }

  public final void setNumbersSize(float value) {
    letterSpacing = value;
  }

  public final boolean isNumbersEmbossed() {
    return outlined;
  }

  public final void setNumbersEmbossed(boolean value) {
    outlined = value;
  }

  public final boolean isNumbersShadowed() {
    return rounded;
  }

  public final void setNumbersShadow(boolean value) {
    rounded = value;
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
    // The base class writes its fields first, which matches the read order in the Parcel
    // constructor.
    super.writeToParcel(out, flags);
    out.writeValue(numerals);
    out.writeValue(subdivisions);
    out.writeValue(showTicks);
    out.writeValue(numeralRadius);
    out.writeValue(dialScale);
    out.writeValue(strokeWidth);
    out.writeValue(markers);
    out.writeValue(tickColor);
    out.writeValue(shadowed);
    out.writeValue(fontScale);
    out.writeValue(letterSpacing);
    out.writeValue(outlined);
    out.writeValue(rounded);
    out.writeValue(fontStyle);
    out.writeValue(fontPath);
  }
  
}
