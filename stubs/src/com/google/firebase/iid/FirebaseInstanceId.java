// Stand-in for Firebase's FirebaseInstanceId: the push token, made once per install and kept in SharedPreferences.
package com.google.firebase.iid;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId m_instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return m_instance;
	}

	public synchronized String getToken() {
		SharedPreferences prefs = AppGlobals.getInitialApplication().getSharedPreferences("FirebaseInstanceId", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}
}
