package com.galvotra.rating;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the gallery backend. Each call is a form POST to the server naming its method, signed
 * for the domain: the hash is the MAC, with the API key, of "timestamp;domain;nonce;method". A
 * login's session id is kept in the preferences and sent with later calls for the session's
 * lifetime. Every call returns the backend's JSON text, or throws when there is no answer.
 */
public final class RatingService {
	/**
	 * One generator is shared by all calls and used for the nonces.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final SharedPreferences prefs;
	private final String server;
	private final String apiKey;
	private final String domain;
	private final String algorithm;
	private final long sessionLifetime;

	public RatingService(Context context, String prefsName, String server, String apiKey, String domain,
			String algorithm, long sessionLifetime) {
		this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		this.server = server;
		this.apiKey = apiKey;
		this.domain = domain;
		this.algorithm = algorithm;
		this.sessionLifetime = sessionLifetime;
	}

	/** Logs the user in; a session id in the answer is kept for later calls. */
	public String login(String username, String password) throws IOException {
		String response = call("user.login", new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password));
		try {
			JSONObject data = new JSONObject(response).optJSONObject("#data");
			// Only an answer whose #data holds sessid starts a session. Any other answer leaves
			// the previous session as it is.
			if (data != null && data.has("sessid")) {
				// The start time is saved with the id, because call measures the session's
				// lifetime from it.
				prefs.edit().putString("sessid", data.getString("sessid"))
						.putLong("sessionStart", System.currentTimeMillis()).commit();
			}
		} catch (Exception e) {
			// Not a session answer; the caller reads the text.
		}
		return response;
	}

	/** Calls a backend method with its parameters, such as user.save with the account. */
	public String callMethod(String method, BasicNameValuePair[] parameters) throws IOException {
		return call(method, parameters);
	}

	/** Rates a face (node) for the logged-in user with 1 to 5 stars and a comment, which may be empty. */
	public String rate(String nid, int stars, String comment) throws IOException {
		return call("node.rate", new BasicNameValuePair("nid", nid), new BasicNameValuePair("stars", Integer.toString(stars)),
				new BasicNameValuePair("comment", comment));
	}

	/** Fetches a view of the backend, such as the newest face. */
	public String fetchView(String view, String args, String fields, int limit) throws IOException {
		return call("views.get", new BasicNameValuePair("view_name", view), new BasicNameValuePair("args", args),
				new BasicNameValuePair("fields", fields), new BasicNameValuePair("limit", Integer.toString(limit)));
	}

	/** Fetches the view that lists the faces. */
	public String getClockList(String view, String args, String fields, int limit) throws IOException {
		return fetchView(view, args, fields, limit);
	}

	private String call(String method, BasicNameValuePair... parameters) throws IOException {
		// The timestamp is signed in seconds, not milliseconds.
		String timestamp = Long.toString(System.currentTimeMillis() / 1000);
		// Each call gets a fresh nonce, so two calls in the same second still sign differently.
		String nonce = Long.toHexString(RANDOM.nextLong());
		StringBuilder form = new StringBuilder();
		append(form, "method", method);
		append(form, "domain_name", domain);
		append(form, "domain_time_stamp", timestamp);
		append(form, "nonce", nonce);
		// The signed string joins timestamp, domain, nonce and method with ';' in that order, and
		// the backend must build the same one. The parameters are not signed.
		append(form, "hash", sign(timestamp + ";" + domain + ";" + nonce + ";" + method));
		// The session id goes out only within sessionLifetime seconds of the login, so 3600 sends
		// it for an hour. Without a login, sessionStart is 0 and it is left out.
		if (System.currentTimeMillis() - prefs.getLong("sessionStart", 0) < sessionLifetime * 1000) {
			append(form, "sessid", prefs.getString("sessid", ""));
		}
		for (BasicNameValuePair parameter : parameters) {
			append(form, parameter.getName(), parameter.getValue());
		}

		// server is the full endpoint address, and every method is posted to it.
		HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200 throws, so callers only see the bodies of successful answers.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Gallery backend answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				text.write(buffer, 0, read);
			}
			in.close();
			return text.toString("UTF-8");
		} finally {
			// The connection is released on every path, including the throw above.
			connection.disconnect();
		}
	}

	private String sign(String message) throws IOException {
		try {
			Mac mac = Mac.getInstance(algorithm);
			// The key is the API key's UTF-8 bytes, under the same algorithm name as the Mac.
			mac.init(new SecretKeySpec(apiKey.getBytes("UTF-8"), algorithm));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(message.getBytes("UTF-8"))) {
				// Each byte becomes two lowercase hex digits, so 0x0a gives "0a" and a 32-byte MAC
				// gives 64 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.GeneralSecurityException e) {
			// The error is wrapped, so callers deal with one exception type.
			throw new IOException(e);
		}
	}

	private static void append(StringBuilder form, String name, String value) throws IOException {
		if (form.length() > 0) {
			form.append('&');
		}
		// A null value is sent as empty. Names and values are form-encoded, so a space becomes
		// '+'.
		form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}
}
