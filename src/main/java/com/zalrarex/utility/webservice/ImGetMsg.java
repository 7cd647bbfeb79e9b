/*
 * Builds the request for a chat's messages from a chat id, the peer's phone and the IMAccount and
 * IMGUID in shared preferences. DecodeJSON then turns the reply into ChatItems plus chat-level
 * fields, which are kept in protected fields for subclasses. Callers read the results through the
 * getters after decoding. The same list object is cleared and refilled on each decode.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ChatItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the messages of a 1:1 chat after a chat id. PackageBody must run first, since it stores the
 * local account that DecodeJSON uses to mark own messages. ImGetGroupMsg adds the group parts.
 */
public class ImGetMsg {

	/**
	 * Indexes 0–3 hold the chat id, the peer phone, the local account and the GUID, in the order
	 * PackageBody fills them.
	 */
	private static final String[] REQUEST_TAG = { "ChatID", "SayPhone", "ToPhone", "Guid" };

	/**
	 * Indexes 0–5 are top-level keys, 6 is the message array and 7–16 are read inside each
	 * message, which is why "ChatID" and "errCode" appear twice.
	 */
	private static final String[] RESPONSE_TAG = { "errCode", "errMsg", "ChatID", "CustPhone", "MessageId", "UniqueId",
			"Chats", "ChatID", "Content", "DataTime", "MessageID", "ToPhone", "SayPhone", "ContentType", "Funkey", "FunBody",
			"errCode" };

	protected ArrayList<ChatItem> m_Chats = new ArrayList<ChatItem>();
	protected String m_strErrCode = "";
	protected String m_strErrMsg = "";
	protected String m_strChatID = "";
	protected String m_strCustPhone = "";
	protected String m_strMessageId = "";
	protected String m_strUniqueId = "";
	/**
	 * Holds the IMAccount value read in PackageBody; DecodeJSON compares it with each message's
	 * SayPhone.
	 */
	protected String m_strChatSimplify_ToPhone = "";
	protected String m_strChatSimplify_Guid = "";

	/**
	 * Always 0 in this class.
	 */
	public int GetReceiverCount() {
		return 0;
	}

	public int GetReadCount() {
		return 0;
	}

	public String GetCustPhone() {
		return m_strCustPhone;
	}

	public ArrayList<ChatItem> GetChatList() {
		return m_Chats;
	}

	public String GetErrorMsg() {
		return m_strErrMsg;
	}

	public String GetErrorCode() {
		return m_strErrCode;
	}

	public JSONObject PackageBody(String strToPhone, int nChatId) {
		JSONObject jo = new JSONObject();
		SharedPreferences spfLocal = AppConfig.GetInfo().getSharedPreferences();
		// When preferences are unavailable, the previous values (initially "") are sent.
		if (spfLocal != null) {
			m_strChatSimplify_ToPhone = spfLocal.getString("IMAccount", "");
			m_strChatSimplify_Guid = spfLocal.getString("IMGUID", "");
		}
		try {
			jo.put(REQUEST_TAG[0], nChatId);
			jo.put(REQUEST_TAG[1], strToPhone);
			jo.put(REQUEST_TAG[2], m_strChatSimplify_ToPhone);
			jo.put(REQUEST_TAG[3], m_strChatSimplify_Guid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * RESP_GETMSG_ERROR for a non-empty errCode, RESP_NETWORK_ERROR for a missing or broken reply,
	 * RESP_GETMSG_SUCCESS otherwise.
	 */
	public Byte DecodeJSON(JSONObject jo) {
		// Stays the result unless a catch block replaces it.
		Byte bResult = ServerRespDefine.RESP_GETMSG_SUCCESS;
		// Cleared first so that an error reply yields an empty list; a failure partway through the
		// loop still keeps the items added before it.
		m_Chats.clear();
		try {
			// getString throws when the key is missing, so a reply without errCode or errMsg, or a
			// null reply, counts as a network error.
			m_strErrCode = jo.getString(RESPONSE_TAG[0]);
			m_strErrMsg = jo.getString(RESPONSE_TAG[1]);
			if (m_strErrCode.length() > 0)
				return ServerRespDefine.RESP_GETMSG_ERROR;
			// These optional fields are never reset, so when a key is absent the value from an
			// earlier reply stays.
			if (jo.has(RESPONSE_TAG[2]))
				m_strChatID = jo.getString(RESPONSE_TAG[2]);
			if (jo.has(RESPONSE_TAG[3]))
				m_strCustPhone = jo.getString(RESPONSE_TAG[3]);
			if (jo.has(RESPONSE_TAG[4]))
				m_strMessageId = jo.getString(RESPONSE_TAG[4]);
			if (jo.has(RESPONSE_TAG[5]))
				m_strUniqueId = jo.getString(RESPONSE_TAG[5]);
			// A reply with no "Chats" array succeeds with an empty list.
			JSONArray jArray = jo.has(RESPONSE_TAG[6]) ? jo.getJSONArray(RESPONSE_TAG[6]) : new JSONArray();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject ItemOfMsg = jArray.getJSONObject(i);
				ChatItem tItem = new ChatItem();
				// Each opt default is the ChatItem's own initial value, so a missing field keeps
				// what the constructor set.
				tItem.nChatId = ItemOfMsg.optInt(RESPONSE_TAG[7], tItem.nChatId);
				tItem.strMessage = ItemOfMsg.optString(RESPONSE_TAG[8], tItem.strMessage);
				tItem.strDataTime = ItemOfMsg.optString(RESPONSE_TAG[9], tItem.strDataTime);
				tItem.nMessageId = ItemOfMsg.optInt(RESPONSE_TAG[10], tItem.nMessageId);
				tItem.strToPhone = ItemOfMsg.optString(RESPONSE_TAG[11], tItem.strToPhone);
				tItem.strSayPhone = ItemOfMsg.optString(RESPONSE_TAG[12], tItem.strSayPhone);
				String strContentType = ItemOfMsg.optString(RESPONSE_TAG[13], "");
				// The first character is used; "3" gives '3', and an empty or missing value gives
				// '0'.
				tItem.chContentType = strContentType.length() > 0 ? strContentType.charAt(0) : '0';
				tItem.strFunkey = ItemOfMsg.optString(RESPONSE_TAG[14], tItem.strFunkey);
				tItem.strFunBody = ItemOfMsg.optString(RESPONSE_TAG[15], tItem.strFunBody);
				// Before PackageBody has run, this compares against "".
				tItem.bIsMySpeaker = m_strChatSimplify_ToPhone.equals(tItem.strSayPhone);
				// The && binds before ?:, so the result is '2' only when the item has an empty
				// errCode, and '1' when the key is missing or non-empty.
				tItem.chIsSuccess = ItemOfMsg.has(RESPONSE_TAG[16]) && ItemOfMsg.getString(RESPONSE_TAG[16]).length() == 0 ? '2' : '1';
				m_Chats.add(tItem);
			}
		} catch (NullPointerException e) {
			bResult = ServerRespDefine.RESP_NETWORK_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace();
		} catch (JSONException e) {
			bResult = ServerRespDefine.RESP_NETWORK_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace();
		}
		return bResult;
	}
}
