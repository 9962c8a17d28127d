/*
 * Copies each signal-strength callback into DeviceStatusElement's static fields, the GSM strength
 * and the owner's network operator name, so every element reads the latest values when drawing.
 */
package com.galvotra.clock;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SignalListener extends PhoneStateListener {

    final DeviceStatusElement owner;

    SignalListener(final DeviceStatusElement parent) {
        owner = parent;
    }

    @Override
    public final void onSignalStrengthsChanged(final SignalStrength strength) {
        super.onSignalStrengthsChanged(strength);
        DeviceStatusElement.signalStrength = strength.getGsmSignalStrength();
        DeviceStatusElement.operatorName = owner.telephonyManager.getNetworkOperatorName();
    }
}
