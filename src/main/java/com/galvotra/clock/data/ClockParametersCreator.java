package com.galvotra.clock.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds a ClockParameters from a parcel through its package-private
 * Parcel constructor.
 */
final class ClockParametersCreator implements Parcelable.Creator {
    ClockParametersCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ClockParameters(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ClockParameters[size];
    }
}
