/*
 * Builds the request that deletes chat messages with one contact, keyed by a chat id, and decodes
 * the reply. PackageBody adds the user's phone and GUID from shared preferences. DecodeJSON stores
 * the server's Result and errCode for the getters and returns a Byte code from ServerRespDefine.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 刪除訊息
 *******************************************************************************/
class ImDeleteBeforeMsg {
	private String m_strPhone = "";
	private String m_strGuid = "";
	private String m_strErrCode = "";
	private String m_strResult = "";

	/**
	 * 建構ImDeleteBeforeMsg物件
	 */
	public ImDeleteBeforeMsg() {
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
	 * 取得回應之結果
	 * 
	 * @return
	 */
	public String GetResult() {
		return m_strResult;
	}

	/**
	 * 包裝Request Body
	 * 
	 * @param strContactPhone
	 * @param nLastChatId
	 * @return
	 */
	public JSONObject PackageBody(String strContactPhone, int nLastChatId) {
		JSONObject jsonSend = new JSONObject();
		SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
		if (sp != null) {
			m_strPhone = sp.getString("IMAccount", "");
			m_strGuid = sp.getString("IMGUID", "");
		}
		try {
			// The chat id goes out as a decimal string; for example, 42 becomes '42'.
			jsonSend.put("ChatId", String.valueOf(nLastChatId));
			jsonSend.put("Guid", m_strGuid);
			jsonSend.put("Phone", m_strPhone);
			jsonSend.put("ContactPhone", strContactPhone);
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
		Byte respCode = ServerRespDefine.RESP_DELETE_MSGLIST_SUCCESS;
		try {
			// Result is read before errCode and both must be present. If errCode is missing,
			// m_strResult first holds the server text, then the catch replaces it.
			m_strResult = jsonObject.getString("Result");
			m_strErrCode = jsonObject.getString("errCode");
			// Any non-empty errCode is an error, and Result is kept in either case.
			if (m_strErrCode.length() > 0)
				respCode = ServerRespDefine.RESP_DELETE_MSGLIST_ERROR;
		} catch (NullPointerException ne) {
			respCode = ServerRespDefine.RESP_DELETE_MSGLIST_ERROR;
			// Because there is no separate message field, the generic network text goes into the
			// result string instead.
			m_strResult = ServerRespDefine.NETWORK_ERROR_MSG;
			ne.printStackTrace();
		} catch (JSONException je) {
			respCode = ServerRespDefine.RESP_DELETE_MSGLIST_ERROR;
			m_strResult = ServerRespDefine.NETWORK_ERROR_MSG;
			je.printStackTrace();
		}
		return respCode;
	}
}
