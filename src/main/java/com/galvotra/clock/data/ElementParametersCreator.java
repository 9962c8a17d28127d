/*
 * Parcelable creator that rebuilds ElementParameters from a parcel through its Parcel constructor
 * and makes ElementParameters arrays of the requested size.
 */
package com.galvotra.clock.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ElementParametersCreator implements Parcelable.Creator {
   ElementParametersCreator() {
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new ElementParameters(parcel);
   }

   @Override
   public final Object[] newArray(int size) {
      return new ElementParameters[size];
   }
}
