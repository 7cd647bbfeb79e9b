// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data of a pushed message, built from a Bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> m_data = new HashMap<>();

	public RemoteMessage(Bundle bundle) {
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				if (value != null) {
					m_data.put(key, value.toString());
				}
			}
		}
	}

	public Map<String, String> getData() {
		return m_data;
	}
}
