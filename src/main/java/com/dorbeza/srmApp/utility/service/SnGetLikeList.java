/*
 * Builds the JSON request body for fetching who liked a message, then parses the server's reply
 * into LikeItem objects and a comma-separated string of distinct accounts. PackageBody stores the
 * account and message id, which DecodeJSON uses only in its log lines, so calling PackageBody
 * first gives meaningful logs. DecodeJSON appends to the item list and id string held by the
 * instance, so decoding a second reply adds to the earlier results rather than replacing them.
 * Callers read the results through the getters after decoding.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.utility.define.LikeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnGetLikeList {
	private static final String TAG = "SnGetLikeList";
	private String m_strErrCode = "";
	private String m_strErrMsg = "";
	private String m_strMsgId = "";
	private String m_strAccount = "";

	private List<LikeItem> m_likeItems = new ArrayList<LikeItem>();
	/**
	 * Distinct accounts from the decoded list joined by commas, e.g. "a,b"; the leading comma left
	 * by the append step is removed at the end of the List branch.
	 */
	private String m_strUserIds = "";
	
	public SnGetLikeList() {
		
	}
	
	public String GetErrCode() {
		return m_strErrCode;
	}
	
	public String GetErrMsg() {
		return m_strErrMsg;
	}
	
	public List<LikeItem> GetLikeItemList() {
		return m_likeItems;
	}

	public String GetUserIds() {
		return m_strUserIds;
	}
	
	/**
	 * The context argument is not read, and the Guid falls back to an empty string when the
	 * preference is unset. A JSONException is only printed, and the object filled so far is still
	 * returned.
	 */
	public JSONObject PackageBody(Context context, String strAccount, String strMsgId, int maxNumber) {
		m_strAccount = strAccount;
		m_strMsgId = strMsgId;
		JSONObject jsonLikeObj = new JSONObject();
		SharedPreferences sharedPref = AppConfig.GetInfo().getSharedPreferences();
		try {
			jsonLikeObj.put("AppId", AppConfig.GetInfo().GetAppId());
			jsonLikeObj.put("Guid", sharedPref.getString("IMGUID", ""));
			jsonLikeObj.put("Account", strAccount);
            jsonLikeObj.put("MsgId", strMsgId);
            jsonLikeObj.put("MaxNumber", maxNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonLikeObj;
	}
	
	// returns a ServerRespDefine response code
	public Byte DecodeJSON(JSONObject jsonLikeObj) {
		// Starts as success: a NullPointerException or JSONException switches it to the
		// network-error code, and a non-empty errCode then overrides either with the like-list
		// error code, even when parsing also failed.
		Byte strMsg = ServerRespDefine.RESP_GET_SN_LIKE_LIST_SUCCESS;
		
		try {
			if (jsonLikeObj.has("errCode")) {
				m_strErrCode = jsonLikeObj.getString("errCode");
				Log.d(TAG, "SnGetLikeList(Decode): errCode = " + m_strErrCode);
			}
			else {
				Log.d(TAG, "SnGetLikeList(Decode): errCode not in JSON String");
			}
			
			if (jsonLikeObj.has("errMsg")) {
				m_strErrMsg = jsonLikeObj.getString("errMsg");
				Log.d(TAG, "SnGetLikeList(Decode): errMsg = " + m_strErrMsg);
			}
			else {
				Log.d(TAG, "SnGetLikeList(Decode): errMsg not in JSON String");
			}
			
			if (jsonLikeObj.has("List")) {
				JSONArray jsonList = jsonLikeObj.getJSONArray("List");
				
				for (int i = 0; i < jsonList.length(); i++) {
					LikeItem like = new LikeItem();
					// Each entry is cast to JSONObject; any other element type raises
					// ClassCastException, which neither catch clause handles, so it leaves the
					// method.
					JSONObject item = (JSONObject) jsonList.get(i);
					if (item.has("Account")) {
						like.setStrEmpId(item.getString("Account"));
						
						// Wrapping both sides in commas matches whole ids only: with m_strUserIds
						// ",a12" the check for "a1" looks for ",a1," in ",,a12," and fails, so
						// "a1" is appended, while a repeated "a12" is found and skipped.
						if (("," + m_strUserIds + ",").contains("," + like.getStrEmpId() + ",") == false){
							m_strUserIds += "," + like.getStrEmpId(); 
						}
						Log.d(TAG, "SnGetLikeList(Decode): Account = " + like.getStrEmpId());
					}
					else {
						Log.d(TAG, "SnGetLikeList(Decode): Account not in JSON String");
					}
					
					if (item.has("Nickname")) {
						like.setStrEmpName(item.getString("Nickname"));
						Log.d(TAG, "SnGetLikeList(Decode): Nickname = " + like.getStrEmpName());
					}
					else {
						Log.d(TAG, "SnGetLikeList(Decode): Nickname not in JSON String");
					// Uses the account as the display name; if Account is also missing, getString
					// throws JSONException and the whole decode returns the network-error code.
					like.setStrEmpName(item.getString("Account"));
					}
					
					if (item.has("ProfileVer")) {
						like.setIntProfileVer(item.getInt("ProfileVer"));
						Log.d(TAG, "SnGetLikeList(Decode): ProfileVer = " + like.getIntProfileVer());
					}
					else {
						Log.d(TAG, "SnGetLikeList(Decode): ProfileVer not in JSON String");
					}
					
					if (item.has("Time")) {
						like.setStrLikeTime(item.getString("Time"));
						Log.d(TAG, "SnGetLikeList(Decode): Time = " + like.getStrLikeTime());
					}
					else {
						Log.d(TAG, "SnGetLikeList(Decode): Time not in JSON String");
					}
					
					// Items are kept in the server's order even when some fields are missing.
					m_likeItems.add(like);
				}
				
				// Every append adds a leading comma, so only the first character needs stripping;
				// an empty list leaves the string empty.
				if (m_strUserIds.startsWith(",")){
					m_strUserIds = m_strUserIds.substring(1);
				}
				
				Log.d(TAG, "SnGetLikeList(Decode): userIds length = " + m_strUserIds.length());
				Log.d(TAG, "SnGetLikeList(Decode): List length = " + m_likeItems.size());
			}
			else {
				Log.d(TAG, "SnGetLikeList(Decode): List not in JSON String");
			}
			
			// MsgId and ChatId from the reply are read only for logging; the ids in the log lines
			// below come from PackageBody.
			if (jsonLikeObj.has("MsgId")) {
				String strParseMsgId = jsonLikeObj.getString("MsgId");
				Log.d(TAG, "SnGetLikeList(Decode): MsgId = " + strParseMsgId);
			}
			else {
				Log.d(TAG, "SnGetLikeList(Decode): MsgId not in JSON String");
			}
			
			if (jsonLikeObj.has("ChatId")) {
				String strChatId = jsonLikeObj.getString("ChatId");
				Log.d(TAG, "SnGetLikeList(Decode): ChatId = " + strChatId);
			}
			else {
				Log.d(TAG, "SnGetLikeList(Decode): ChatId not in JSON String");
			}
			
			Log.i(TAG, "SnGetLikeList(Decode): Get Like List Success, MsgId = " + m_strMsgId + ", UserId = " + m_strAccount);
		
		} catch (NullPointerException e) {
			strMsg = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		} catch (JSONException e) {
			strMsg = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		}
		
		if (m_strErrCode.length() > 0) {
			strMsg = ServerRespDefine.RESP_GET_SN_LIKE_LIST_ERROR;
			Log.e(TAG, "SnGetLikeList(Decode): Fail to Get Like List, MsgId = " + m_strMsgId + ", UserId = " + m_strAccount);
		}
		
		return strMsg;
	}
}
