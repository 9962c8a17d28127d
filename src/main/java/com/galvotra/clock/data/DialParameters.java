/*
 * Holds the settings of a clock dial element on top of the inherited element settings: radii, line
 * width, fill, the position and number label arrays, label colour, effects and font. Flattening to
 * a Parcel writes the base fields first through the superclass, then the dial fields in a fixed
 * order that the Parcel constructor reads back. The font is kept as a style code plus an optional
 * file path. setFontStyle or loadFontFile derive the Typeface from those two values.
 */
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
   * The default holds an empty first entry followed by "1" to "12", so getPositionsText starts
   * with a comma.
   */
  private String[] positions = { "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
  private int style = 4;
  private boolean filled = true;
  private float r0 = 0.9f;
  private float r1 = 1.0f;
  private float lineWidth = 0.01f;
  /**
   * A single empty entry, which getNumbersText turns into "".
   */
  private String[] numbers = { "" };
  private int numbersColor = Color.WHITE;
  private boolean numbersRotated = false;
  private float numbersRadius = 1.0f;
  private float numbersSize = 10.0f;
  private boolean numbersEmbossed = false;
  private boolean numbersShadowed = false;
  /**
   * Not written to the Parcel, so a rebuilt instance has a null typeface until setFontStyle or
   * loadFontFile runs, even when fontStyle was restored.
   */
  private Typeface typeface = null;
  /**
   * Codes 1 to 4 pick built-in typefaces, 10 marks a font loaded from a file, and any other value
   * gives the default typeface.
   */
  private int fontStyle = 0;
  private String fontPath = null;
  
  public DialParameters() {
  }

  // Parcels
  public DialParameters(Parcel in) {
    // The superclass consumes its eleven values first, so the reads below must follow
    // writeToParcel's order exactly; each value is unboxed by cast, so a reordering throws a
    // ClassCastException or silently swaps two floats.
    super(in);
    positions = (String[]) in.readValue(null);
    style = (Integer) in.readValue(null);
    filled = (Boolean) in.readValue(null);
    r0 = (Float) in.readValue(null);
    r1 = (Float) in.readValue(null);
    lineWidth = (Float) in.readValue(null);
    numbers = (String[]) in.readValue(null);
    numbersColor = (Integer) in.readValue(null);
    numbersRotated = (Boolean) in.readValue(null);
    numbersRadius = (Float) in.readValue(null);
    numbersSize = (Float) in.readValue(null);
    numbersEmbossed = (Boolean) in.readValue(null);
    numbersShadowed = (Boolean) in.readValue(null);
    fontStyle = (Integer) in.readValue(null);
    fontPath = (String) in.readValue(null);
  }
  
  public static final Parcelable.Creator CREATOR = new DialParametersCreator();
  
  // Copy constructor
  public DialParameters(DialParameters other) {
    // Base fields are copied through the public setters; setName receives getName, so a null name
    // in the source becomes "" in the copy.
    this.setIndex(other.getIndex());
    this.setName(other.getName());
    this.setLayer(other.getLayer());
    this.setIconIndex(other.getIconIndex());
    this.positions = other.positions;
    this.style = other.style;
    this.filled = other.filled;
    this.r0 = other.r0;
    this.r1 = other.r1;
    this.lineWidth = other.lineWidth;
    // The array reference is shared with the source, as with positions.
    this.numbers = other.numbers;
    this.numbersColor = other.numbersColor;
    this.numbersRotated = other.numbersRotated;
    this.numbersRadius = other.numbersRadius;
    this.numbersSize = other.numbersSize;
    this.numbersEmbossed = other.numbersEmbossed;
    this.numbersShadowed = other.numbersShadowed;
    // The Typeface object is shared by reference, so the copy draws with the same font without
    // reloading the file.
    this.typeface = other.typeface;
    this.fontStyle = other.fontStyle;
    this.fontPath = other.fontPath;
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
    // Dial type code; the base class returns -1, hands 0 and text elements 2.
    return 1;
  }
  
  public final String[] getPositions() {
    return positions;
  }
  
  /**
   * Joins positions with commas, so {"", "1", "2"} gives ",1,2". A null or empty array gives "",
   * and so does a single empty entry.
   */
  public final String getPositionsText() {
    String value = "";
    if (positions != null) {
      for (String item : positions) {
        value += item + ",";
      }
    }
    // When the loop has run, the text ends with a comma, which substring removes; a null entry is
    // appended as the text "null".
    return "".equals(value) ? "" : value.substring(0, value.length() - 1);
  }
  
  public final void setPositions(String[] value) {
    positions = value;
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
  
  public final float getR0() {
    return r0;
  }
  
  public final void setR0(float value) {
    r0 = value;
  }
  
  public final float getR1() {
    return r1;
  }
  
  public final void setR1(float value) {
    r1 = value;
  }
  
  public final float getLineWidth() {
    return lineWidth;
  }
  
  public final void setLineWidth(float value) {
    lineWidth = value;
  } 

  public final String[] getNumbers() {
    return numbers;
  }
  
  /**
   * Joins numbers the same way as getPositionsText, giving "" for null or empty input.
   */
  public final String getNumbersText() {
    String value = "";
    if (numbers != null) {
      for (String item : numbers) {
        value += item + ",";
      }
    }
    return "".equals(value) ? "" : value.substring(0, value.length() - 1);
  }
  
  public final void setNumbers(String[] value) {
    numbers = value;
  }
  
  public final int getNumbersColor() {
    return numbersColor;
  }
  
  public final void setNumbersColor(int value) {
    numbersColor = value;
  }

  public final boolean isNumbersRotated() {
    return numbersRotated;
  }
  
  public final void setNumbersRotated(boolean value) {
    numbersRotated = value;
  }
  
  public final float getNumbersRadius() {
    return numbersRadius;
  }

  public final void setNumbersRadius(float value) {
    numbersRadius = value;
  }

  public final float getNumbersSize() {
    return numbersSize;
  }

  public final void setNumbersSize(float value) {
    numbersSize = value;
  }

  public final boolean isNumbersShadowed() {
    return numbersShadowed;
  }

  public final void setNumbersShadow(boolean numbersShadowed) {
    this.numbersShadowed = numbersShadowed;
  }

  public final boolean isNumbersEmbossed() {
    return numbersEmbossed;
  }

  public final void setNumbersEmbossed(boolean value) {
    numbersEmbossed = value;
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
    // The style is set to 10 before loading so a successful load marks the font as file-based; the
    // catch block resets it to 0 and clears the typeface and path.
    fontStyle = 10;
    try {
      typeface = Typeface.createFromFile(path);
      // The path is kept only when a separator appears after its first character: "fonts/a.ttf" is
      // stored, while "a.ttf" or "/a.ttf" leave fontPath as it was even though the typeface
      // loaded.
      if (path.lastIndexOf(File.separatorChar) > 0) {
        this.fontPath = path;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      typeface = null;
      this.fontPath = null;
      fontStyle = 0;
    }
  }

  public final void setFontStyle(int value) {
    fontStyle = value;
    // Choosing a built-in style drops any file path, so a later Parcel round trip no longer
    // carries the old font file.
    this.fontPath = null;
    // For example 3 gives SERIF, while 0, 10 or any unlisted code gives DEFAULT, so passing 10
    // here loads no file.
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

  public final int getFont() {
    return fontStyle;
  }

  public final void setFont(int value) {
    setFontStyle(value);
  }

  /**
   * The editor aliases go through loadFontFile and setFontStyle, so style, path and typeface are
   * updated together.
   */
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
    // Base fields go first, matching the super(in) call in the Parcel constructor; writeValue
    // boxes each primitive so the reader can cast it back.
    super.writeToParcel(out, flags);
    out.writeValue(positions);
    out.writeValue(style);
    out.writeValue(filled);
    out.writeValue(r0);
    out.writeValue(r1);
    out.writeValue(lineWidth);
    out.writeValue(numbers);
    out.writeValue(numbersColor);
    out.writeValue(numbersRotated);
    out.writeValue(numbersRadius);
    out.writeValue(numbersSize);
    out.writeValue(numbersEmbossed);
    out.writeValue(numbersShadowed);
    out.writeValue(fontStyle);
    out.writeValue(fontPath);
  }
  
}
