/*
 * Callback contract for handing a received push notification to the app as an Android Bundle, with
 * an overload that also carries a NotifyItem.
 */
package com.zalrarex.utility.listener;

import android.os.Bundle;

import com.zalrarex.utility.define.NotifyItem;

public interface OnPushRequestListener {

	/**
	 * 寫入Notification
	 * 
	 * @param bundle
	 */
	void onReceivePushNotification(Bundle bundle);
	
	void onReceivePushNotification(Bundle bundle, NotifyItem item);

}
