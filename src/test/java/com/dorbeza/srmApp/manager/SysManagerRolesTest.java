package com.dorbeza.srmApp.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.service.SysGetMultiRoles;
import com.dorbeza.srmApp.utility.service.SysValidateByAdapter;
import com.zalrarex.utility.define.AppConfig;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import standin.StandInServer;

/** S27: a user with several roles gets the switch list; a switched role gets its menu with the holder's Guid. */
@RunWith(RobolectricTestRunner.class)
public class SysManagerRolesTest {

	// the JSON and form posts HttpRequest makes (it waits for MainActivity)
	private static String post(String strUrl, Object body) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (body instanceof List) {
			for (BasicNameValuePair pair : (List<BasicNameValuePair>) body) {
				sb.append(sb.length() == 0 ? "" : "&").append(pair.getName()).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", body instanceof List ? "application/x-www-form-urlencoded" : "application/json; charset=utf-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write((body instanceof List ? sb.toString() : body.toString()).getBytes("UTF-8"));
		}
		return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void severalRolesFillTheSwitchListAndTheSwitchedRoleGetsItsMenu() throws Exception {
		StandInServer.startForApp();
		Field config = AppConfig.class.getDeclaredField("m_AppConfig");
		config.setAccessible(true);
		config.set(null, null);
		Context context = RuntimeEnvironment.getApplication();
		AppConfig.GetInfo().setSharedPreference(context.getSharedPreferences("IMInfo", Context.MODE_PRIVATE));
		SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
		SysValidateByAdapter login = new SysValidateByAdapter();
		login.DecodeJSON(new JSONObject(post(URLDefine.getUrlValidByAdapter(), login.PackageBody(context, "A001", "pass1234"))));
		sp.edit().putString("IMAccount", "A001").putString("IMPassword", login.GetGuid()).commit();

		// WebServiceApi.GetMultiRoles: the form of SysGetMultiRoles to getDorbezaId, then SysManager
		SysManager.getInstance().setCurrentUser("A001", post(URLDefine.getDorbezaId(), new SysGetMultiRoles().requestParameter()));
		assertEquals(2, SysManager.getInstance().getUserChangeItems().size());
		assertEquals("IT", sp.getString("UserBU", ""));

		// the switch of AppHomeFragment.mySwitchAccount, then IndexService's form for the new account
		SysManager.getInstance().setCurrentUser("A101");
		assertEquals("PU", sp.getString("UserBU", ""));
		JSONObject menu = new JSONObject(post(URLDefine.getIndexMenuURL(), Arrays.asList(new BasicNameValuePair("userid", sp.getString("IMAccount", "")),
				new BasicNameValuePair("guid", sp.getString("IMPassword", "")))));
		assertEquals("A101", sp.getString("IMAccount", ""));
		assertEquals(0, menu.getInt("errCde"));
	}
}
