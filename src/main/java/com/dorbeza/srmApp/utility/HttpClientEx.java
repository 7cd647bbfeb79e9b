package com.dorbeza.srmApp.utility;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpClientEx {

	public static HttpClient getNewHttpClient() {
		return HttpClients.createDefault();
	}
}
