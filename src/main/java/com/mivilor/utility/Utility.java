/*
 * All preferences go through one private file. Each getter returns a fixed default when the key is
 * missing: "" for strings, false for booleans and 0 for ints. The HTTP helpers share open and
 * read, which set fifteen-second timeouts, accept only a 200 answer and always disconnect; any
 * failure reaches the caller as null.
 */
package com.mivilor.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Shared helpers: the app's preferences in the "Dhanlaabh" file, the blinking title and the
 * HTTP calls to the API.
 */
public class Utility {

	private static final String PREFERENCES = "Dhanlaabh";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static String getSharedPreferences(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	public static void setSharedPreference(Context context, String key, String value) {
		// commit writes to disk before returning, on the calling thread.
		preferences(context).edit().putString(key, value).commit();
	}

	public static boolean getSharedPreferencesBoolean(Context context, String key) {
		return preferences(context).getBoolean(key, false);
	}

	public static void setSharedPreferenceBoolean(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).commit();
	}

	public static int getIntegerSharedPreference(Context context, String key) {
		return preferences(context).getInt(key, 0);
	}

	public static void setIntegerSharedPreference(Context context, String key, int value) {
		preferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * Makes the title fade out and in again for as long as it is shown.
	 * */
	public static void blink(TextView textView) {
		// Alpha runs from 0.2 to 1 over 800 ms and back again. One dim-and-bright cycle therefore
		// takes 1600 ms, and the text never fully disappears.
		Animation blink = new AlphaAnimation(0.2f, 1.0f);
		blink.setDuration(800);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(Animation.INFINITE);
		textView.startAnimation(blink);
	}

	/**
	 * HTTP GET of the url; returns the body, or null on any failure.
	 * */
	public static String findJSONFromUrl(String url) {
		// Android throws when the network is used on the main thread, so callers run this in the
		// background, as LoginService does.
		try {
			return read(open(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * HTTP POST of the multipart entity to the url; returns the body, or null on any failure.
	 * */
	public static String multiPart(String url, MultipartEntity entity) {
		try {
			HttpURLConnection connection = open(url);
			// Output must be enabled before getOutputStream. The entity's content type carries the
			// multipart boundary that the server needs to split the parts.
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			out.close();
			return read(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies the rest of the input stream to the output stream; closes neither.
	 * */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
	}

	private static HttpURLConnection open(String url) throws Exception {
		// openConnection does not connect yet; the first call that needs the server, such as
		// getResponseCode, does.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		return connection;
	}

	private static String read(HttpURLConnection connection) throws Exception {
		try {
			// Any other status gives null, including other 2xx codes.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
