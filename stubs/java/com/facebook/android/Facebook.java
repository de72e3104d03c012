// Stand-in for the Facebook SDK's sign-in: no Facebook service is reached. It signs in only as the
// account that a run or a test sets with setAccount (a "me" profile in JSON); with none set, every
// sign-in is cancelled.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();
	}

	private static String account;
	private static String accessToken;

	public static void setAccount(String me) {
		account = me;
		accessToken = null;
	}

	/**
	 * The app ID is ignored and null is accepted, unlike the SDK, which throws
	 * IllegalArgumentException for null.
	 */
	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (account == null) {
			listener.onCancel();
			return;
		}
		accessToken = "token-" + System.nanoTime();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	String request(String graphPath) throws IOException {
		if (!isSessionValid() || !graphPath.equals("me"))
			throw new IOException("no session for " + graphPath);
		return account;
	}

	void logout() {
		accessToken = null;
	}
}
