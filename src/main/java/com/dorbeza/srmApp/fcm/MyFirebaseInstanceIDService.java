/*
 * Handles Firebase instance ID token refreshes: onTokenRefresh fetches the current token from
 * FirebaseInstanceId and logs only whether one was received or null, so the token value never
 * appears in the log.
 */
package com.dorbeza.srmApp.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstanceID";

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Logging the refresh without exposing the token itself
        Log.i(TAG, "Refreshed token: " + (refreshedToken != null ? "received" : "null"));
    }

    private void sendRegistrationToServer(String token) {
    }
}
