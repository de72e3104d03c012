// Stand-in for the Facebook SDK's request runner: it answers from the Facebook stand-in's session,
// on the caller's thread.
package com.facebook.android;

import android.content.Context;

import java.io.IOException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response);

		void onError(Exception e);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		try {
			listener.onComplete(facebook.request(graphPath));
		} catch (IOException e) {
			listener.onError(e);
		}
	}

	/**
	 * The context is ignored; unlike the SDK, no cookies are cleared.
	 */
	public void logout(Context context) {
		facebook.logout();
	}
}
