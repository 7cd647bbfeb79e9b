package com.dorbeza.srmApp.utility.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.define.PushMessageItem;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SrmServerRulesTest {

	private Context m_Context;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts with the server up and AppConfig holding the
		// "IMInfo" preferences.
		StandInServer.startForApp();
		m_Context = RuntimeEnvironment.getApplication();
		AppConfig.GetInfo().setSharedPreference(m_Context.getSharedPreferences("IMInfo", Context.MODE_PRIVATE));
	}

	// the back office's post
	private static JSONObject post(String strUrl, JSONObject body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// The "\\A" delimiter makes the Scanner return the whole body as one token. Any status
		// other than 200 gives null; the one caller ignores the result.
		return conn.getResponseCode() == 200 ? new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next()) : null;
	}

	private String login(String strAccount, String strPassword, String strErrCode) throws Exception {
		SysValidateByAdapter login = new SysValidateByAdapter();
		// Sends the login body built for this account and password to the valid-by-adapter URL;
		// DecodeJSON returns the status byte checked below.
		Byte status = login.DecodeJSON(HttpRequest.sendSSLRequest(URLDefine.getUrlValidByAdapter(), login.PackageBody(m_Context, strAccount, strPassword)));
		assertEquals(strErrCode, login.GetErrCode());
		// An empty expected code means success. For example, "12" expects RESP_LOGIN_ERROR, while
		// "" expects RESP_LOGIN_SUCCESS.
		assertEquals(strErrCode.isEmpty() ? ServerRespDefine.RESP_LOGIN_SUCCESS : ServerRespDefine.RESP_LOGIN_ERROR, status);
		return login.GetGuid();
	}

	@Test
	public void wrongPasswordGives12AndUnknownAccountAnotherCode() throws Exception {
		// The wrong password must give "12" and the unknown account "11"; only the right pair
		// returns a non-empty GUID.
		login("A001", "wrong", "12");
		login("Z999", "pass1234", "11");
		assertTrue(login("A001", "pass1234", "").length() > 0);
	}

	@Test
	public void unknownGuidIsRefused() throws Exception {
		SysValidateByHash check = new SysValidateByHash();
		// A GUID the server never issued must be refused with error code "0004".
		assertEquals(ServerRespDefine.RESP_LOGIN_ERROR, check.DecodeJSON(HttpRequest.sendSSLRequest(URLDefine.getUrlValidHashByAdapter(), check.PackageBody(m_Context, "A001", "no-such-guid"))));
		assertEquals("0004", check.GetErrCode());
	}

	@Test
	public void listGivesOnlyMessagesAfterTheChatId() throws Exception {
		// Stores B002's account and fresh GUID in the shared preferences, so the list requests
		// below run as that user.
		AppConfig.GetInfo().getSharedPreferences().edit().putString("IMAccount", "B002")
				.putString("IMGUID", login("B002", "pass5678", "")).commit();
		PushMsgGetList list = new PushMsgGetList();
		// Starting from "0" fetches the existing list. The next line takes the last item, so the
		// test needs at least one message there.
		assertEquals(ServerRespDefine.RESP_GET_PUSHLIST_SUCCESS, list.DecodeJSON(HttpRequest.sendSSLRequest(URLDefine.getUrlGetBroadcastList(), list.PackageBody(m_Context, "0", "", ""))));
		List<PushMessageItem> items = list.GetPushMessageItems();
		String strLastChatId = items.get(items.size() - 1).m_strExtraId;

		// The back office's base URL comes from the "dorbeza.server" system property; this adds
		// one type-1002 broadcast for B002.
		post(System.getProperty("dorbeza.server") + "/backoffice/broadcast",
				new JSONObject().put("account", "B002").put("title", "出貨通知").put("content", "<p>今日出貨</p>").put("type", "1002"));
		// Asking from the last chat ID seen must return just the new broadcast: size 1, with its
		// title as the message text.
		assertEquals(ServerRespDefine.RESP_GET_PUSHLIST_SUCCESS, list.DecodeJSON(HttpRequest.sendSSLRequest(URLDefine.getUrlGetBroadcastList(), list.PackageBody(m_Context, strLastChatId, "", ""))));
		assertEquals(1, list.GetPushMessageItems().size());
		assertEquals("出貨通知", list.GetPushMessageItems().get(0).m_strMessageText);
	}
}
