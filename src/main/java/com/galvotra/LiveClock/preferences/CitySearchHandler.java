package com.galvotra.LiveClock.preferences;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvotra.LiveClock.R;

/**
 * Message flow: 100 shows the dialog and posts 102, 102 starts the background search, and 101,
 * sent by the runnable, closes the dialog and applies resultCode.
 */
final class CitySearchHandler extends Handler {
	public CitySearchHandler(final Context context){
		this.context = context;
	}

	public final void handleMessage(final Message message) {
		switch (message.what) {
		case 100: { // start: show progress and request the search
				final String str = this.context.getResources().getString(R.string.strOnSearching);
				this.progressDialog = ProgressDialog.show(this.context, "", str, true);
				final Message msg = new Message();
				msg.what = 102;
				this.sendMessage(msg);
			}
			break;
		case 102: { // run the search in the background
				final Thread searchThread = new Thread(new CitySearchRunnable(this));
				searchThread.start();
			}
			break;
		case 101: { // search finished
				// progressDialog is set only by message 100, so 101 relies on 100 having run
				// first.
				this.progressDialog.dismiss();
				ChooseWeatherCity.applySearchResult(this.resultCode);
			}
			break;
		default: {
				Log.e("ChooseWeatherCity", "Can not handle this message");
			}
		}
	}
	
	/** Context used for resources and the progress dialog. */
	final Context context;

	/** Progress dialog shown while searching. */
	ProgressDialog progressDialog;

	/** Search result. */
	int resultCode = -1;
}
