// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the host delivers a message by starting the service with an intent whose extras are the data; it reaches onMessageReceived on a worker thread.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;

public class FirebaseMessagingService extends IntentService {

	public FirebaseMessagingService() {
		super("FirebaseMessagingService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent != null) {
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		}
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}
}
