/*
 * Reports chat messages as read and decodes which of them the server confirmed. PackageBody wraps
 * each chat ID as {ChatID: id} in ChatIDList, together with the user's GUID and phone from shared
 * preferences. DecodeJSON keeps only the entries the server marked read without error, exposed
 * through GetResults alongside the buddy phone. Unlike the other decoders here, it returns a
 * primitive byte and reports parse failures as RESP_NETWORK_ERROR.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.CHKReadItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 已讀訊息回報類
 *******************************************************************************/
class ImChkReadMsgList {
	private String m_strReadList_SayPhone = "";
	private String m_strReadList_Guid = "";
	private ArrayList<CHKReadItem> m_Results = new ArrayList<CHKReadItem>();
	private String m_strBuddyPhone = "";
	private String m_strErrCode = "";
	private String m_strErrMsg = "";

	/**
	 * 建構ImChkReadMsgList物件
	 */
	public ImChkReadMsgList() {
		super();
	}

	/**
	 * 取得回應之好友電話
	 * 
	 * @return
	 */
	public String GetBuddyPhone() {
		return m_strBuddyPhone;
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
	 * 取得回應之錯誤訊息
	 * 
	 * @return
	 */
	public String GetErrMsg() {
		return m_strErrMsg;
	}

	/**
	 * 取得已讀結果列表
	 * 
	 * @return
	 */
	public ArrayList<CHKReadItem> GetResults() {
		return m_Results;
	}

	/**
	 * 包裝Request Body
	 * 
	 * @param arrayReadItem
	 * @return
	 */
	public JSONObject PackageBody(ArrayList<Integer> arrayReadItem) {
		JSONObject jsonSend = new JSONObject();
		SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
		if (sp != null) {
			m_strReadList_SayPhone = sp.getString("IMAccount", "");
			m_strReadList_Guid = sp.getString("IMGUID", "");
		}
		try {
			JSONArray readList = null;
			JSONObject jsonPhone = null;
			// A null list yields an empty ChatIDList array.
			int length = (arrayReadItem == null) ? 0 : arrayReadItem.size();
			if (arrayReadItem == null) {
				arrayReadItem = new ArrayList<Integer>();
				length = 0;
				arrayReadItem.clear();
			}
			readList = new JSONArray();
			for (int index = 0; index < length; index++) {
				jsonPhone = new JSONObject();
				jsonPhone.put("ChatID", arrayReadItem.get(index));
				readList.put(jsonPhone);
			}
			jsonSend.put("ChatIDList", readList);
			jsonSend.put("Guid", m_strReadList_Guid);
			jsonSend.put("SayPhone", m_strReadList_SayPhone);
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
	public byte DecodeJSON(JSONObject jsonObject) {
		// The Byte constants unbox into this primitive result.
		byte result = ServerRespDefine.RESP_CHKREAD_SUCCESS;
		try {
			m_strErrCode = jsonObject.getString("errCode");
			m_strErrMsg = jsonObject.getString("errMsg");
			// A non-empty errCode skips BuddyPhone and Results, so both keep their earlier values.
			if (m_strErrCode.length() > 0) {
				result = ServerRespDefine.RESP_CHKREAD_ERROR;
			} else {
				m_strBuddyPhone = jsonObject.getString("BuddyPhone");
				// Results are cleared only after BuddyPhone is read, so a reply missing BuddyPhone
				// leaves the previous list in place.
				m_Results.clear();
				JSONArray chkList = jsonObject.getJSONArray("Results");
				int length = chkList.length();
				JSONObject getLineItem = null;
				CHKReadItem chkReadItem = null;
				for (int i = 0; i < length; i++) {
					getLineItem = chkList.getJSONObject(i);
					chkReadItem = new CHKReadItem();
					chkReadItem.nChatID = getLineItem.getInt("ChatID");
					chkReadItem.bIsRead = getLineItem.getBoolean("Result");
					chkReadItem.strErrorCode = getLineItem.getString("errCode");
					// For entries (5, true, ''), (6, false, '') and (7, true, 'E1'), only chat 5
					// is kept. A reply where no entry qualifies still returns success with an
					// empty list.
					if ((getLineItem.getString("errCode").length() == 0)
							&& chkReadItem.bIsRead) {
						m_Results.add(chkReadItem);
					}
				}
			}
		} catch (NullPointerException ne) {
			// A null object or any missing key makes the whole call RESP_NETWORK_ERROR (-2), not
			// RESP_CHKREAD_ERROR, even if some results were already added.
			result = ServerRespDefine.RESP_NETWORK_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			ne.printStackTrace();
		} catch (JSONException je) {
			result = ServerRespDefine.RESP_NETWORK_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			je.printStackTrace();
		}
		return result;
	}
}
