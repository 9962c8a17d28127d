/*
 * Parcelable creator that rebuilds DialParameters from a parcel through its Parcel constructor and
 * makes DialParameters arrays of the requested size.
 */
package com.galvotra.clock.data;

import android.os.Parcel;
import android.os.Parcelable;

final class DialParametersCreator implements Parcelable.Creator {
   DialParametersCreator() {
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new DialParameters(parcel);
   }

   @Override
   public final Object[] newArray(int size) {
      return new DialParameters[size];
   }
}
