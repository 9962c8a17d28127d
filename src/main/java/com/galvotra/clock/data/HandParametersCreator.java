/*
 * Parcelable creator that rebuilds HandParameters from a parcel through its Parcel constructor and
 * makes HandParameters arrays of the requested size.
 */
package com.galvotra.clock.data;

import android.os.Parcel;
import android.os.Parcelable;

final class HandParametersCreator implements Parcelable.Creator {
   HandParametersCreator() {
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new HandParameters(parcel);
   }

   @Override
   public final Object[] newArray(int size) {
      return new HandParameters[size];
   }
}
