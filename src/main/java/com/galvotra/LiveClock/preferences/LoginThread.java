/*
 * Logs in or registers the user against a RatingService built from string resources, off the UI
 * thread. Progress goes to the handler as arg1, with text in obj: 25 and 50 while connecting, 100
 * on success or when the server returns a message, and -1 on any error. On success the thread
 * itself saves the credentials into the activity's prefs and finishes the activity.
 */
package com.galvotra.LiveClock.preferences;

import android.os.Handler;
import android.os.Message;

import com.galvotra.LiveClock.R;
import com.galvotra.rating.RatingService;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread that logs-in or registers the user.
 */
final class LoginThread extends Thread {
	LoginThread(final UserLogin activity, final Handler handler, final int mode, final String username, final String password, final String conf) {
		super();
		this.login = activity;
		this.handler = handler;
		this.mode = mode;
		this.username = username;
		this.password = password;
		this.email = conf;
	}

	/**
	 * obtainMessage takes a pooled message that is already aimed at this handler. Its fields match
	 * what LoginHandler reads.
	 */
	private void sendStatus(final int progress, final Object message) {
		final Message m = this.handler.obtainMessage();
		m.arg1 = progress;
		m.obj = message;
		this.handler.sendMessage(m);
	}

	@Override
	public final void run() {
		sendStatus(25, "Connecting...");
		try {
			// Any failure while building the service, such as a non-numeric SESSION_LIFETIME,
			// falls to the outer catch and reports a connection error.
			final RatingService d = new RatingService(
					this.login.getBaseContext(), 
					"1010timeSettings",
					this.login.getString(R.string.SERVER),
					this.login.getString(R.string.API_KEY),
					this.login.getString(R.string.DOMAIN),
					this.login.getString(R.string.ALGORITHM),
					Long.parseLong(this.login.getString(R.string.SESSION_LIFETIME)));
			sendStatus(50, "Connected");
			String res = null;

			switch (this.mode) {
			case MODE_LOGIN:
				res = d.login(this.username, this.password);
				break;
			case MODE_REGISTER:
		        // Registration sends the whole account as one JSON string in the "account"
		        // parameter of user.save. The e-mail is used for both mail and init.
		        final JSONObject account = new JSONObject();
		        account.put("name", this.username);
		        account.put("pass", this.password);
		        account.put("mail", this.email);
		        account.put("init", this.email);
		        account.put("status", "1");
		        account.put("notify", "1");

		        final BasicNameValuePair[] param = {
		                new BasicNameValuePair("account", account.toString())
		        };
		        
		        res = d.callMethod("user.save", param);
				break;
			}

			if (res != null) {
		    	try {
					// Escapes of the form \xHH are turned into characters before the text is
					// parsed.
					final JSONObject resJson = new JSONObject(UserLogin.decodeHexEscapes(res));
					final JSONObject resDataJson = resJson.optJSONObject("#data");
					if (resDataJson != null) {
						final String errValue = resDataJson.optString("#error");
						final JSONObject userValue = resDataJson.optJSONObject("user");
						final String messageValue = resDataJson.optString("message");
						// A non-empty #error fails with the server's #message. If that key is
						// missing, getString throws and the decoding error is shown instead.
						if (errValue != null && !errValue.equals("")) {
							sendStatus(-1, resDataJson.getString("#message"));
						} else {
							if (userValue != null) {
								sendStatus(100, this.login.getString(R.string.user_loginok));
								// A successful login keeps the typed username and password so the
								// form can prefill them next time.
								this.login.prefs.edit().putString("username", this.username).commit();
								this.login.prefs.edit().putString("password", this.password).commit();
								this.login.finish();
							} else {
								// Without a user object, a non-empty message is reported as a
								// finished request and the activity stays open.
								if (messageValue != null && !messageValue.equals("")) {
									sendStatus(100, messageValue);									
								} else {
									sendStatus(-1, this.login.getString(R.string.error_unexpected));
								}
							}
						}
					} else {
						if (this.mode == MODE_REGISTER) {
							// When #data is not an object, registration treats its value as the
							// new user id. optString also turns a number such as 42 into "42".
							final String userId = resJson.optString("#data");
							if (userId != null && !userId.equals("")) {
								sendStatus(100, this.login.getString(R.string.user_registered));
								this.login.prefs.edit().putString("username", this.username).commit();
								// The generated password is not kept; only the username is stored.
								this.login.prefs.edit().putString("password", "").commit();
								this.login.finish();
							} else {
								sendStatus(-1, this.login.getString(R.string.error_unexpected));
							}
						} else {
							sendStatus(-1, this.login.getString(R.string.error_unexpected));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
			    	// Malformed JSON, or a missing #message, reports a decoding error.
			    	sendStatus(-1, this.login.getString(R.string.error_decoding));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			sendStatus(-1, this.login.getResources().getString(R.string.error_connection));					
		}
	}

	/** Login modes. */
	static final int MODE_LOGIN = 0, MODE_REGISTER = 1;
	
	/** Handler receiving the progress messages. */
	final Handler handler;

	/** Parent activity. */
	final UserLogin login;

	final int mode;
	final String username;
	final String password;
	final String email;
}
