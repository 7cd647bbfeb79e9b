/*
 * Builds the add-buddy request body and decodes the server's reply into a buddy list and a Byte
 * outcome code from ServerRespDefine. PackageBody reads the user's own account and GUID from
 * shared preferences and lists each requested buddy by phone and nickname. DecodeJSON fills the
 * buddy list and error fields that the getters expose, so callers should read them only after
 * decoding.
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

/*******************************************************************************
 新增好友
 *******************************************************************************/
class ImAddBuddy {
	private String m_strBuddy_CustPhone = "";
	private String m_strBuddy_Guid = "";
	private ArrayList<BuddyItem> m_arBuddys = new ArrayList<BuddyItem>();
	private String m_strCustPhone = "";
	private String m_strGuid = "";
	private String m_strErrCode = "";
	private String m_strErrMsg = "";

	/**
	 * 建構ImAddBuddy物件
	 */
	public ImAddBuddy() {
		super();
	}

	/**
	 * 取得回應之錯誤代碼
	 * 
	 * @return
	 */
	public String GetErrCode() {
		return m_strErrCode;
	}

	/**
	 * 設定回應之錯誤訊息
	 * 
	 * @param m_strErrMsg
	 */
	public void SetErrMsg(String m_strErrMsg) {
		this.m_strErrMsg = m_strErrMsg;
	}

	/**
	 * 取得回應之錯誤訊息
	 * 
	 * @return
	 */
	public String GetErrMsg() {
		return m_strErrMsg;
	}

	/**
	 * 取得好友清單
	 * 
	 * @return
	 */
	public ArrayList<BuddyItem> GetBuddys() {
		return m_arBuddys;
	}

	/**
	 * 包裝Request Body
	 * 
	 * @param buddyItem
	 * @return
	 */
	public JSONObject PackageBody(ArrayList<BuddyItem> buddyItem) {
		JSONObject jsonSend = new JSONObject();
		JSONArray buddy_array = new JSONArray();
		SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
		if (sp != null) {
			// When preferences are unavailable, the values from an earlier call, or empty strings,
			// are sent.
			m_strBuddy_CustPhone = sp.getString("IMAccount", "");
			m_strBuddy_Guid = sp.getString("IMGUID", "");
		}
		try {
			JSONObject jsonobject = null;
			// A null list is sent as an empty Buddys array rather than failing.
			int length = (buddyItem == null) ? 0 : buddyItem.size();
			if (buddyItem == null) {
				buddyItem = new ArrayList<BuddyItem>();
				length = 0;
			}

			for (int index = 0; index < length; index++) {
				jsonobject = new JSONObject();
				jsonobject.put("Phone", buddyItem.get(index).strAccount);
				jsonobject.put("Nickname", buddyItem.get(index).strNickName);
				buddy_array.put(jsonobject);
			}
			jsonSend.put("CustPhone", m_strBuddy_CustPhone);
			jsonSend.put("Guid", m_strBuddy_Guid);
			jsonSend.put("Buddys", buddy_array);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonSend;
	}

	/**
	 * 解析回應JSON
	 * 
	 * @param jsonObject
	 * @return
	 */
	public Byte DecodeJSON(JSONObject jsonObject) {
		Byte respCode = ServerRespDefine.RESP_ADD_BUDDYS_SUCCESS;
		try {
			// Both errCode and errMsg must be present even on success; a missing key throws
			// JSONException and turns the call into an error.
			m_strErrCode = jsonObject.getString("errCode");
			m_strErrMsg = jsonObject.getString("errMsg");
			if (m_strErrCode.length() > 0) {
				respCode = ServerRespDefine.RESP_ADD_BUDDYS_ERROR;
			} else {
				JSONArray getBuddys = jsonObject.getJSONArray("Buddys");
				// Cleared before refilling so a reused instance does not keep buddies from an
				// earlier reply. On a parse error mid-loop, the list holds only the entries read
				// so far.
				m_arBuddys.clear();
				int count = getBuddys.length();
				JSONObject getLineItem = null;
				BuddyItem buddyItem = null;
				for (int i = 0; i < count; i++) {
					getLineItem = getBuddys.getJSONObject(i);
					buddyItem = new BuddyItem();
					buddyItem.strAccount = getLineItem.getString("Phone");
					buddyItem.strNickName = getLineItem.getString("Nickname");
					buddyItem.strState = getLineItem.getString("Status");
					buddyItem.strIsBusy = getLineItem.getString("isBusy");
					m_arBuddys.add(buddyItem);
				}
			}
		} catch (NullPointerException ne) {
			respCode = ServerRespDefine.RESP_ADD_BUDDYS_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			ne.printStackTrace();
		} catch (JSONException je) {
			respCode = ServerRespDefine.RESP_ADD_BUDDYS_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			je.printStackTrace();
		}
		if (respCode == ServerRespDefine.RESP_ADD_BUDDYS_SUCCESS) {
			// An otherwise successful reply with an empty Buddys array is still reported as an
			// error, and errMsg keeps what the server sent. For example,
			// {'errCode':'','errMsg':'','Buddys':[]} gives RESP_ADD_BUDDYS_ERROR with an empty
			// message.
			if (m_arBuddys.size() <= 0)
				respCode = ServerRespDefine.RESP_ADD_BUDDYS_ERROR;
		}
		return respCode;
	}
}
