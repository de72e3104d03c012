// Stand-in for Google Cloud Messaging's client: no push service is reached. register() hands out
// a registration id of its own, the same for the whole run, and fails as the real one does while
// the device has no connected network.
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String REGISTRATION_ID = "gcm-" + UUID.randomUUID();
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * The sender IDs are ignored, so an empty list is accepted, unlike GCM, which throws
	 * IllegalArgumentException.
	 */
	public String register(String... senderIds) throws IOException {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (network == null || !network.isConnected())
			throw new IOException("SERVICE_NOT_AVAILABLE");
		return REGISTRATION_ID;
	}
}
