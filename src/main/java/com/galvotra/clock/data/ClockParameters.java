/*
 * Holds a whole clock face: 40 element slots for box, dial, extra or hand parameters, a hidden
 * flag per slot, a clock index and a theme name. Typed getters return a slot only when the index
 * is in range and the slot holds that type; otherwise they return null. When parcelled, each slot
 * becomes a one-byte type tag followed by the element, or the tag 'N' alone for an empty slot. The
 * Parcel constructor reads the tags in the same slot order to choose the class loader.
 */
package com.galvotra.clock.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class ClockParameters implements Parcelable {
	/**
	 * The 40 fixed slots are indexed by element index; empty slots stay null.
	 */
	private final ElementParameters[] elements = new ElementParameters[40];
	private int clockIndex = 0;
	private String themeName = "default";
	
	/**
	 * Runs parallel to elements. The default false means every slot starts visible.
	 */
	private final boolean[] elementHidden = new boolean[40];

	// Entry point for the Parcelable creator
	ClockParameters(Parcel in) {
		for (int i=0; i<elements.length; i++) {
			// Each slot begins with one tag byte. 'N' or any unrecognised tag leaves the slot
			// null, and no element data is read for it.
			char datatype = (char)in.readByte();
			switch (datatype) {
				case 'B' :
					elements[i] = in.readParcelable(BoxParameters.class.getClassLoader());
					break;
				case 'D' :
					elements[i] = in.readParcelable(DialParameters.class.getClassLoader());
					break;
				case 'E' :
					elements[i] = in.readParcelable(ExtraParameters.class.getClassLoader());
					break;
				case 'H':
					elements[i] = in.readParcelable(HandParameters.class.getClassLoader());
					break;
				default :
					elements[i] = null;
					break;
			}
		}
		// Read only after all 40 slots, matching the order in writeToParcel.
		clockIndex = (Integer)in.readValue(null);
		themeName = (String)in.readValue(null);
		in.readBooleanArray(elementHidden);
	}

	public final boolean isElementVisible(int elementIndex) {
		// Unlike the typed getters, the visibility methods do no range check; an index outside 0
		// to 39 throws ArrayIndexOutOfBoundsException.
		return !elementHidden[elementIndex];
	}
	
	public final void setElementHidden(int elementIndex, boolean hidden) {
		elementHidden[elementIndex] = hidden;
	}
	
	public final void showElement(int elementIndex) {
		elementHidden[elementIndex] = false;
	}
	
	public ClockParameters() {}

	public ClockParameters(int clockIndex) {
		this.clockIndex = clockIndex;
	}
	
	public final DialParameters getDial(int elementIndex) {
		// Returns null for an out-of-range index, an empty slot, or a slot that holds another
		// element type.
		return (elementIndex>=0 && elementIndex < elements.length && elements[elementIndex] instanceof DialParameters)?(DialParameters)elements[elementIndex]:null;
	}
	
	public final BoxParameters getBox(int elementIndex) {
		return (elementIndex>=0 && elementIndex < elements.length && elements[elementIndex] instanceof BoxParameters)?(BoxParameters)elements[elementIndex]:null;
	}

	public final ExtraParameters getExtra(int elementIndex) {
		return (elementIndex>=0 && elementIndex < elements.length && elements[elementIndex] instanceof ExtraParameters)?(ExtraParameters)elements[elementIndex]:null;
	}
	
	public final HandParameters getHand(int elementIndex) {
		return(elementIndex>=0 && elementIndex < elements.length && elements[elementIndex] instanceof HandParameters)?(HandParameters)elements[elementIndex]:null;
	}

	public final ElementParameters getElement(int elementIndex) {
		return (elementIndex>=0 && elementIndex < elements.length)?elements[elementIndex]:null;
	}
	
	public final ElementParameters[] getElements() {
		// Returns the internal array itself, so writes through it change this object.
		return this.elements;
	}
	
	public final ElementParameters setElement(int elementIndex, ElementParameters elementParameters) {
		// No range check. Returns the element passed in, so a new element can be created, stored
		// and used in one expression.
		elements[elementIndex] = elementParameters;
		return elementParameters;
	}
	
	public final int getClockIndex() {
		return clockIndex;
	}
	
	public final void setClockIndex(int index) {
		clockIndex = index;
	}
	
	public final String getThemeName() {
		return themeName;
	}

	public final void setThemeName(String name) {
		themeName = name;
	}
	
	public final String getName() {
		// Returns the theme name, the same value as getThemeName.
		return themeName;
	}

	public final void setHidden(int elementIndex, boolean hidden) {
		// Same effect as setElementHidden.
		elementHidden[elementIndex] = hidden;
	}

	/**
	 * Walks every non-null dial and extra element. Font style 10 loads the font from the element's
	 * stored font path; any other style is passed back through setFontStyle unchanged.
	 */
	public final void resolveElementAssets(Context context) {
        for (ElementParameters element : elements) {
            if (element != null) {
                if (element instanceof DialParameters) {
                    if (((DialParameters) element).getFontStyle() == 10) {
                        ((DialParameters) element).loadFontFile(((DialParameters) element).getFontPath());
                    } else {
                        int fontStyle = ((DialParameters) element).getFontStyle();
                        context.getAssets();
                        ((DialParameters) element).setFontStyle(fontStyle);
                    }
                } else if (element instanceof ExtraParameters) {
                    if (((ExtraParameters) element).getFontStyle() == 10) {
                        ((ExtraParameters) element).loadFontFile(((ExtraParameters) element).getFontPath());
                    } else {
                        int fontStyle = ((ExtraParameters) element).getFontStyle();
                        context.getAssets();
                        ((ExtraParameters) element).setFontStyle(fontStyle);
                    }
                }
            }
        }
    }
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// One tag byte per slot precedes each element. The Dial check comes before Hand, Extra and
		// Box, so an element matching several types is tagged by the first one that matches.
		for (ElementParameters element : elements) {
			if (element != null) {
				if (element instanceof DialParameters) {
					out.writeByte((byte) 'D');
				} else if (element instanceof HandParameters) {
					out.writeByte((byte) 'H');
				} else if (element instanceof ExtraParameters) {
					out.writeByte((byte) 'E');
				} else if (element instanceof BoxParameters) {
					out.writeByte((byte) 'B');
				}
				out.writeParcelable(element, 0);
			} else {
				out.writeByte((byte) 'N');
			}
		}
		out.writeValue(clockIndex);
		out.writeValue(themeName);
		// The flags array is written last and read back into the existing 40-element array by
		// readBooleanArray.
		out.writeBooleanArray(elementHidden);
	}    
	
	public static final Parcelable.Creator CREATOR = new ClockParametersCreator();
}
