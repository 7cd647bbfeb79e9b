package com.dorbeza.srmApp.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtility {

	// the same check as ImWebServiceApi.bIsNetworkAvailable: calling it from a worker thread would
	// load ImWebServiceApi there, whose static Handler needs a Looper
	public static boolean bIsNetworkAvailable(Context activity) {
		if (activity == null)
			return false;

		ConnectivityManager conManage = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conManage.getActiveNetworkInfo();

		if (net != null && net.isAvailable())
			return true;

		return false;
	}
}
