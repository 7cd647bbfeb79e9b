/*
 * Checks that a logged-in account's Firebase token reaches the server. The test starts
 * StandInServer and builds ImBaseActivity. It points AppConfig's shared preferences and
 * UtilityMagnager's message-service addresses at that server, then logs in through
 * ImWebServiceApi. It then calls GCMRegister and polls the server's user store until A001's
 * imToken equals the Firebase token.
 */
package com.dorbeza.string;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorbeza.string.ui.manager.UtilityMagnager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.webservice.ImWebServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImBaseActivityTest {

	@Test
	public void afterLoginTheTokenGoesToTheServer() throws Exception {
		StandInServer server = StandInServer.startForApp();
		ImBaseActivity activity = Robolectric.buildActivity(ImBaseActivity.class).setup().get();
		// The wait below reads IMGUID from these preferences, so they must be set before
		// DoLoginWithAccount runs.
		AppConfig.GetInfo().setSharedPreference(activity.getSharedPreferences(AppConfig.IM_MEMORY_TAG, Context.MODE_PRIVATE));
		UtilityMagnager.GetApi(activity).setMessageServiceSite(activity, "https://im.example/String_srm/CustMsgService/",
				"https://im.example/String_srm/FileTransfer/FileUpLoad.ashx",
				"https://im.example/String_srm/FileTransfer/FileDownload.ashx");
		ImWebServiceApi.GetApi().DoLoginWithAccount(activity, "A001", "pass1234");
		// Login replies arrive asynchronously, so this polls up to 200 × 50 ms, which is 10
		// seconds, until IMGUID is non-empty and GCMRegister runs for a logged-in account.
		for (int i = 0; i < 200 && AppConfig.GetInfo().getSharedPreferences().getString("IMGUID", "").isEmpty(); i++)
			Thread.sleep(50);

		activity.GCMRegister();
		String token = FirebaseInstanceId.getInstance().getToken();
		// The token upload is asynchronous as well, so the same 10-second polling applies. If the
		// token never arrives, the loop ends and the assert below reports the mismatch.
		for (int i = 0; i < 200 && !token.equals(server.store.users.get("A001").optString("imToken")); i++)
			Thread.sleep(50);
		assertEquals(token, server.store.users.get("A001").optString("imToken"));
	}
}
