package com.dorbeza.srmApp.utility;

import android.content.Context;

import com.zalrarex.utility.webservice.ImWebServiceApi;

public class NetworkUtility {

	public static boolean bIsNetworkAvailable(Context context)
	{
		return ImWebServiceApi.GetApi().bIsNetworkAvailable(context);
	}
}
