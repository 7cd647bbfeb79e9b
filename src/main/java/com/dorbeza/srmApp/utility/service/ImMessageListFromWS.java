/*
 * Builds the request body for fetching the latest message per chat buddy and turns the JSON reply
 * into LastMsgItem objects. PackageBody reads the account, GUID and app id from shared
 * preferences, and DecodeJSON fills the list that GetNewMsgBuddys returns. The returned Byte tells
 * the caller whether the list was filled, empty, rejected by the server or unreadable.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.LastMsgItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImMessageListFromWS  {
	
	/**
	 * Keys are read by index below, so reordering either array changes which key each step uses.
	 */
	private static final String REQUEST_TAG[] = { "AppId", "Guid", "Phone" };
	private static final String RESPONSE_TAG[] = { "errCode", "errMsg", "CustPhone", "ChatBuddys", "SayPhone", "SayNickname", "LatestChatId",
													"SendTime", "LatestMsg", "UnreadCount", "LatestContentType", "GroupType", "GmemberCount" };

	private String m_dcChatBuddy_Phone = "";
	private String m_dcChatBuddy_Guid = "";
	private String m_dcChatBuddy_AppId = "";
	private String m_strErrCode = "";
	private String m_strErrMsg = "";
	private ArrayList<LastMsgItem> m_arNewMsgBuddys;

	public ImMessageListFromWS() {
		m_arNewMsgBuddys = new ArrayList<LastMsgItem>();
	}

	public String GetErrCode() {
		return m_strErrCode;
	}

	public String GetErrMsg() {
		return m_strErrMsg;
	}

	public ArrayList<LastMsgItem> GetNewMsgBuddys() {
		return m_arNewMsgBuddys;
	}
	
	public JSONObject PackageBody() {
		JSONObject jsonBody = new JSONObject();

		SharedPreferences spRead = AppConfig.GetInfo().getSharedPreferences();
		// Without preferences, the three ids keep their earlier values, which start empty.
		if (spRead != null) {
			m_dcChatBuddy_Phone = spRead.getString("IMAccount", "");
			m_dcChatBuddy_Guid = spRead.getString("IMGUID", "");
			m_dcChatBuddy_AppId = AppConfig.GetInfo().GetAppId();
		}
		try {
			jsonBody.put(REQUEST_TAG[0], m_dcChatBuddy_AppId);
			jsonBody.put(REQUEST_TAG[1], m_dcChatBuddy_Guid);
			jsonBody.put(REQUEST_TAG[2], m_dcChatBuddy_Phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonBody;
	}
	
	public Byte DecodeJSON(JSONObject jsonBody) {
		Byte RespSignal = ServerRespDefine.RESP_GET_MSGLIST_SUCCESS;

		try {
			if( jsonBody.has(RESPONSE_TAG[0]))
				m_strErrCode = jsonBody.getString(RESPONSE_TAG[0]);
			if( jsonBody.has(RESPONSE_TAG[1]))
				m_strErrMsg = jsonBody.getString(RESPONSE_TAG[1]);
			
			// Any non-empty errCode, even "0", counts as an error. errCode and errMsg are only
			// overwritten when present, so a value from an earlier decode on the same object still
			// counts.
			if (0 < m_strErrCode.length()) {
				RespSignal = ServerRespDefine.RESP_GET_MSGLIST_ERROR;
			} else {
				// The list is cleared only on this path, so an error reply leaves the previous
				// buddies in place.
				m_arNewMsgBuddys.clear();
				if( jsonBody.has(RESPONSE_TAG[2]))
					jsonBody.getString(RESPONSE_TAG[2]);
				if( jsonBody.has(RESPONSE_TAG[3])) {
					JSONArray jsonArray= jsonBody.getJSONArray(RESPONSE_TAG[3]);
					int RespSize = jsonArray.length(); 
					for (int i=0; i<RespSize; i++) {
			        	JSONObject jsonItem = jsonArray.getJSONObject(i);
			        	LastMsgItem NewMsgBuddyItem = new LastMsgItem();
			        	if( jsonItem.has(RESPONSE_TAG[4]) )
			        		NewMsgBuddyItem.strAccount = jsonItem.getString(RESPONSE_TAG[4]);
						if( jsonItem.has(RESPONSE_TAG[5]) )
			        		NewMsgBuddyItem.strSayNickname = jsonItem.getString(RESPONSE_TAG[5]);
						if( jsonItem.has(RESPONSE_TAG[6]) )
							NewMsgBuddyItem.nLatestChatId = jsonItem.getInt(RESPONSE_TAG[6]);
						if( jsonItem.has(RESPONSE_TAG[7]) )
							NewMsgBuddyItem.strDataTime = jsonItem.getString(RESPONSE_TAG[7]);
						if( jsonItem.has(RESPONSE_TAG[8]) )
							NewMsgBuddyItem.strContent = jsonItem.getString(RESPONSE_TAG[8]);
						if( jsonItem.has(RESPONSE_TAG[9]) )
							NewMsgBuddyItem.nUnreadCount = jsonItem.getInt(RESPONSE_TAG[9]);
						// Only the first character is kept; an empty string leaves the field at
						// its default.
						if( jsonItem.has(RESPONSE_TAG[10]) && 0 < jsonItem.getString(RESPONSE_TAG[10]).length() )
							NewMsgBuddyItem.chContentType = jsonItem.getString(RESPONSE_TAG[10]).charAt(0);
						if( jsonItem.has(RESPONSE_TAG[11]) ) {
							int type = jsonItem.getInt(RESPONSE_TAG[11]);
							// GroupType 2 marks a group chat; any other number means not a group.
							if( type == 2 )
								NewMsgBuddyItem.bGroupType = true;
							else
								NewMsgBuddyItem.bGroupType = false;
						}
						if( jsonItem.has(RESPONSE_TAG[12]) )
							NewMsgBuddyItem.nGMemberCount = jsonItem.getInt(RESPONSE_TAG[12]);
			        	m_arNewMsgBuddys.add(NewMsgBuddyItem);
			        }
				}
			}
		} catch (NullPointerException e) {
			// A JSONException partway through the array leaves the items added so far in the list,
			// while the result reports a network error.
			RespSignal = ServerRespDefine.RESP_NETWORK_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace();
		} catch (JSONException e) {
			RespSignal = ServerRespDefine.RESP_NETWORK_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace();
		}
		
		// A successful reply with no buddies is reported as RESP_DO_NOTHING instead of success.
		if ( (RespSignal == ServerRespDefine.RESP_GET_MSGLIST_SUCCESS) && (m_arNewMsgBuddys.size() == 0) )
			return ServerRespDefine.RESP_DO_NOTHING;
		else
			return RespSignal;
	}
}
