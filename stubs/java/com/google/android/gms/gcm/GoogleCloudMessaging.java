// Stand-in for Google Cloud Messaging's client: no push service is reached. register() hands out
// a registration id of its own, the same for the whole run.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String REGISTRATION_ID = "gcm-" + UUID.randomUUID();

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) {
		return REGISTRATION_ID;
	}
}
