package com.galvotra.clock.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds ExtraParameters from a parcel through its Parcel
 * constructor.
 */
final class ExtraParametersCreator implements Parcelable.Creator {
   ExtraParametersCreator() {
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new ExtraParameters(parcel);
   }

   @Override
   public final Object[] newArray(int size) {
      return new ExtraParameters[size];
   }
}
