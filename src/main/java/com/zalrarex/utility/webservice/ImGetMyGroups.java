/*
 * Builds a request holding the local IMAccount, the app id and IMGUID, then decodes the reply into
 * BuddyItems kept for the getters. If shared preferences are unavailable, PackageBody returns an
 * empty object. Unlike the message decoder, every group field is required, so one incomplete group
 * fails the whole decode.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the groups the caller belongs to, as group BuddyItems.
 */
class ImGetMyGroups {

	private static final String[] REQUEST_TAG = { "Account", "AppId", "Guid" };

	private static final String[] RESPONSE_TAG = { "errCode", "errMsg", "Groups", "GroupAccount", "GroupName",
			"MemberCount", "ChairmanAccount", "ChairmanNickname" };

	private ArrayList<BuddyItem> m_arGroups = new ArrayList<BuddyItem>();
	private String m_strErrCode = "";
	private String m_strErrMsg = "";

	public String GetErrCode() {
		return m_strErrCode;
	}

	public String GetErrMsg() {
		return m_strErrMsg;
	}

	public ArrayList<BuddyItem> GetGroups() {
		return m_arGroups;
	}

	public JSONObject PackageBody() {
		JSONObject jo = new JSONObject();
		SharedPreferences spfLocal = AppConfig.GetInfo().getSharedPreferences();
		try {
			// Without preferences, all three keys are left out, including AppId.
			if (spfLocal != null) {
				jo.put(REQUEST_TAG[0], spfLocal.getString("IMAccount", ""));
				jo.put(REQUEST_TAG[1], AppConfig.GetInfo().GetAppId());
				jo.put(REQUEST_TAG[2], spfLocal.getString("IMGUID", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * RESP_GET_GROUPLIST_ERROR for a non-empty errCode or a missing or broken reply.
	 */
	public Byte DecodeJSON(JSONObject jo) {
		// Cleared first; a failure partway through the loop keeps the groups added before it.
		m_arGroups.clear();
		try {
			m_strErrCode = jo.getString(RESPONSE_TAG[0]);
			m_strErrMsg = jo.getString(RESPONSE_TAG[1]);
			if (m_strErrCode.length() > 0)
				return ServerRespDefine.RESP_GET_GROUPLIST_ERROR;
			// A missing "Groups" array, or any of the five fields below missing from an item,
			// throws and ends in the error result.
			JSONArray jArray = jo.getJSONArray(RESPONSE_TAG[2]);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject joGroup = jArray.getJSONObject(i);
				BuddyItem item = new BuddyItem();
				item.strAccount = joGroup.getString(RESPONSE_TAG[3]);
				item.strNickName = joGroup.getString(RESPONSE_TAG[4]);
				// org.json's getInt also accepts a numeric string such as "5".
				item.nGMemberCnt = joGroup.getInt(RESPONSE_TAG[5]);
				item.strChairmanAccount = joGroup.getString(RESPONSE_TAG[6]);
				item.strChairmanNickName = joGroup.getString(RESPONSE_TAG[7]);
				item.bGroupType = true;
				m_arGroups.add(item);
			}
		} catch (NullPointerException e) {
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			return ServerRespDefine.RESP_GET_GROUPLIST_ERROR;
		} catch (JSONException e) {
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			return ServerRespDefine.RESP_GET_GROUPLIST_ERROR;
		}
		return ServerRespDefine.RESP_GET_GROUPLIST_SUCCESS;
	}
}
