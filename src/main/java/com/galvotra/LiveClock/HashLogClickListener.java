/*
 * On a tap, logs under the tag "Hash" the int code from PackageManager.checkSignatures for the two
 * named packages; any exception is ignored.
 */
package com.galvotra.LiveClock;

import android.util.Log;
import android.view.View;

final class HashLogClickListener implements View.OnClickListener {
    
    final Help.HelpMain helpMain;
    
    HashLogClickListener(Help.HelpMain helpMain) {
        this.helpMain = helpMain;
    }
    
    @Override
    public final void onClick(View v) {
        try {
            Log.d("Hash", "moduluHash: " + String.valueOf(helpMain.getPackageManager().checkSignatures("com.galvotra.LiveClock", "com.galvotra.LiveClockGold")));
        } catch (Exception ignored) {}
    }
}
