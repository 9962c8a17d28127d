/*
 * Dialog button handler that cancels the dialog. The MainPreferences reference is stored but never
 * read.
 */
package com.galvotra.LiveClock.preferences;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final MainPreferences preferences;

    DialogCancelListener(MainPreferences mainpreferences) {
        preferences = mainpreferences;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
        dialoginterface.cancel();
    }
}
