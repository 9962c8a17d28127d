package com.galvotra.clock.data;

import android.os.Parcel;
import android.os.Parcelable;

final class BoxParametersCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
    // The byte argument only selects the package-visible constructor overload.
    return new BoxParameters(in, (byte) 0);
  }

  @Override
  public final Object[] newArray(int size) {
    return new BoxParameters[size];
  }
}
