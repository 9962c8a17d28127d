/*
 * Rebuilds BoxParameters objects from a Parcel through their Parcel constructor, and allocates
 * arrays of them when unparcelling.
 */
package com.galvotra.clock.data;

import android.os.Parcel;
import android.os.Parcelable;

final class BoxParametersCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
    return new BoxParameters(in);
  }

  @Override
  public final Object[] newArray(int size) {
    return new BoxParameters[size];
  }
}
