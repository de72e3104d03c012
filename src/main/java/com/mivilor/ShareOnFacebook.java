/*
 * Runs as a short-lived screen: onCreate either finishes at once or starts the sign-in, and every
 * path through the callbacks ends in finish, which hands control back to the screen that started
 * it. Authorization and the "me" request both go through the same Facebook object, with the runner
 * wrapping it. Their answers come back in nested listeners.
 */
package com.mivilor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.mivilor.utility.Utility;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with Facebook when "FacebookRequest" is 3: keeps the "me" profile as facebook_data,
 * marks the login as from_facebook with the Facebook id as user_id, and returns to the login
 * screen. A cancelled or failed sign-in keeps nothing.
 * */
public class ShareOnFacebook extends Activity {

	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Context appContext;
	private Facebook facebook;
	private AsyncFacebookRunner mAsyncRunner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = ShareOnFacebook.this;
		facebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		// An unset preference reads as 0, so the screen closes straight away unless its starter
		// stored 3.
		if (Utility.getIntegerSharedPreference(appContext, "FacebookRequest") == 3) {
			loginToFacebook();
		} else {
			finish();
		}
	}

	private void loginToFacebook() {
		facebook.authorize(this, new String[] { "email" }, new Facebook.DialogListener() {

			@Override
			public void onComplete(Bundle values) {
				// Asked only after authorization completes, so the request runs under the new
				// session.
				mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onComplete(String response) {
						try {
							// Parsed before anything is stored, so a response that isn't JSON
							// keeps nothing. A response without "id" throws only after
							// facebook_data and from_facebook are saved, leaving user_id as it
							// was.
							JSONObject me = new JSONObject(response);
							Utility.setSharedPreference(appContext, "facebook_data", response);
							Utility.setSharedPreferenceBoolean(appContext, "from_facebook", true);
							Utility.setSharedPreference(appContext, "user_id", me.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after a parse failure too, so the screen closes on every
						// outcome.
						finish();
					}

					@Override
					public void onError(Exception e) {
						e.printStackTrace();
						finish();
					}
				});
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
	}

	/**
	 * Ends the Facebook session through the runner.
	 * */
	public static void logoutFromFacebook(Context context, AsyncFacebookRunner runner) {
		// The runner must wrap the Facebook object that holds the session.
		runner.logout(context);
	}
}
