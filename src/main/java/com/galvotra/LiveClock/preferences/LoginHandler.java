/*
 * Receives LoginThread progress on the UI thread, with arg1 holding the progress and obj the text
 * to show. It holds the activity only through a weak reference, so once the activity has been
 * collected, incoming messages are ignored.
 */
package com.galvotra.LiveClock.preferences;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galvotra.LiveClock.CustomMessage;

import java.lang.ref.WeakReference;

final class LoginHandler extends Handler {
	public LoginHandler(final UserLogin userLogin){
		this.loginRef = new WeakReference<UserLogin> (userLogin);
	}

    @Override
    public final void handleMessage(final Message message) {
    	final UserLogin User_Login = this.loginRef.get();
    	if (User_Login != null) {
	    	final int progress = message.arg1;
	    	final String response = (String) message.obj;
	
			// A negative progress marks a failure and 100 a finished request. Both close the
			// dialog and then, in finally, show the text in a CustomMessage even if dismiss
			// throws.
			if (progress < 0) {
				try {
					User_Login.progressDialog.dismiss();
				} finally {
					if (response != null) {
						Intent myIntent = new Intent(User_Login.getApplicationContext(), CustomMessage.class);
						myIntent.putExtra("msg", response);
						User_Login.startActivity(myIntent);					
					}
				}
				return;
			} else if (progress == 100) {
				try {
					User_Login.progressDialog.dismiss();
				} finally {
					if (response != null) {
						Intent myIntent = new Intent(User_Login.getApplicationContext(), CustomMessage.class);
						myIntent.putExtra("msg", response);
						User_Login.startActivity(myIntent);					
					}
				}
				return;
			} else {
				// Other values, such as 25 or 50 from LoginThread, update the spinner. Errors from
				// a dialog that is already gone are swallowed.
				try {
					User_Login.progressDialog.setProgress(progress);
				
		    		// only change the message if the thread says so
		    		// and the activity is not already completed
					if (response != null) {
						User_Login.progressDialog.setMessage(response);
					}
				} catch (Exception e) {
					// target activity already destroyed, ignore message
				}
			}
    	}
	}
	
	private final WeakReference<UserLogin> loginRef;
}
