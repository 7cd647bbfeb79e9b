/*
 * Builds the JSON request body for fetching replies to a message from a starting sequence in a
 * given direction, then parses the server's reply into ReplyItem objects and a comma-separated
 * string of distinct reply authors. PackageBody stores the account and message id, which
 * DecodeJSON uses only in its log lines. DecodeJSON appends to the reply list and id string held
 * by the instance, so decoding a second reply adds to the earlier results. Reply text is
 * URL-decoded before being stored on each item.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.utility.define.ReplyItem;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnGetReplyList {
	private static final String TAG = "SnGetReplyList";
	private String m_strErrCode = "";
	private String m_strErrMsg = "";
	private String m_strMsgId = "";
	private String m_strAccount = "";

	private List<ReplyItem> m_replyItems = new ArrayList<ReplyItem>();
	private String m_strUserIds = "";
	 
	public SnGetReplyList() {
				
	}
	
	public String GetErrCode() {
		return m_strErrCode;
	}
	
	public String GetErrMsg() {
		return m_strErrMsg;
	}
	
	public List<ReplyItem> GetReplyItemList() {
		return m_replyItems;
	}
	
	public String GetUserIds() {
		return m_strUserIds;
	}
	
	/**
	 * Sequence, MaxNumber and Dir go into the body unchanged; the context argument is not read,
	 * and the Guid falls back to an empty string when the preference is unset. A JSONException is
	 * only printed, and the object filled so far is returned.
	 */
	public JSONObject PackageBody(Context context, String strAccount, String strMsgId, int startSequence, int maxNumber, int nDir) {
		m_strAccount = strAccount;
		m_strMsgId = strMsgId;
		JSONObject jsonReplyObj = new JSONObject();

		SharedPreferences sharedPref = AppConfig.GetInfo().getSharedPreferences();
		try {
			jsonReplyObj.put("AppId", AppConfig.GetInfo().GetAppId());
			jsonReplyObj.put("Guid", sharedPref.getString("IMGUID", ""));
			jsonReplyObj.put("Account", strAccount);
			jsonReplyObj.put("MsgId", strMsgId);
			jsonReplyObj.put("Sequence", startSequence);
            jsonReplyObj.put("MaxNumber", maxNumber);
            jsonReplyObj.put("Dir", nDir);
            jsonReplyObj.put("MaxNumber", maxNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonReplyObj;
	}
	
	// returns a ServerRespDefine response code
	public Byte DecodeJSON(JSONObject jsonReplyObj) {
		// Starts as success: a NullPointerException or JSONException switches it to the
		// network-error code, and a non-empty errCode then overrides either with the reply-list
		// error code.
		Byte strMsg = ServerRespDefine.RESP_GET_SN_REPLY_LIST_SUCCESS;
		
		try {
			if (jsonReplyObj.has("errCode")) {
				m_strErrCode = jsonReplyObj.getString("errCode");
				Log.d(TAG, "SnGetReplyList(Decode): errCode = " + m_strErrCode);
			}
			else {
				Log.d(TAG, "SnGetReplyList(Decode): errCode not in JSON String");
			}
			
			if (jsonReplyObj.has("errMsg")) {
				m_strErrMsg = jsonReplyObj.getString("errMsg");
				Log.d(TAG, "SnGetReplyList(Decode): errMsg = " + m_strErrMsg);
			}
			else {
				Log.d(TAG, "SnGetReplyList(Decode): errMsg not in JSON String");
			}
			
			if (jsonReplyObj.has("List")) {
				JSONArray jsonList = jsonReplyObj.getJSONArray("List");
				
				for (int i = 0; i < jsonList.length(); i++) {
					ReplyItem reply = new ReplyItem();
					// Each entry is cast to JSONObject; any other element type raises
					// ClassCastException, which neither catch clause handles.
					JSONObject item = (JSONObject) jsonList.get(i);
					if (item.has("Id")) {
						// A missing Id, Sequence or ProfileVer leaves that field of the ReplyItem
						// unset rather than failing the decode.
						reply.setIntId(item.getInt("Id"));
						Log.d(TAG, "SnGetReplyList(Decode): Id = " + reply.getIntId());
					}
					else {
						Log.d(TAG, "SnGetReplyList(Decode): Id not in JSON String");
					}
					
					if (item.has("Sequence")) {
						reply.setIntSequence(item.getInt("Sequence"));
						Log.d(TAG, "SnGetReplyList(Decode): Sequence = " + reply.getIntSequence());
					}
					else {
						Log.d(TAG, "SnGetReplyList(Decode): Sequence not in JSON String");
					}
					
					if (item.has("Account")) {
						reply.setStrEmpId(item.getString("Account"));
						
						// Commas on both sides match whole ids only: with ",u10" held, the check
						// for "u1" looks for ",u1," in ",,u10," and fails, so "u1" is appended,
						// while a second "u10" is skipped.
						if (("," + m_strUserIds + ",").contains("," + reply.getStrEmpId() + ",") == false){
							m_strUserIds += "," + reply.getStrEmpId(); 
						}
						
						Log.d(TAG, "SnGetReplyList(Decode): Account = " + reply.getStrEmpId());
					}
					else {
						Log.d(TAG, "SnGetReplyList(Decode): Account not in JSON String");
					}
					
					if (item.has("Nickname")) {
						reply.setStrEmpName(item.getString("Nickname"));
						Log.d(TAG, "SnGetReplyList(Decode): Nickname = " + reply.getStrEmpName());
					}
					else {
						Log.d(TAG, "SnGetReplyList(Decode): Nickname not in JSON String");
					// Uses the account as the display name; if Account is also missing, getString
					// throws JSONException and the decode returns the network-error code.
					reply.setStrEmpName(item.getString("Account"));
					}
					
					if (item.has("ProfileVer")) {
						reply.setIntProfileVer(item.getInt("ProfileVer"));
						Log.d(TAG, "SnGetReplyList(Decode): ProfileVer = " + reply.getIntProfileVer());
					}
					else {
						Log.d(TAG, "SnGetReplyList(Decode): ProfileVer not in JSON String");
					}
					
					if (item.has("Time")) {
						reply.setStrCommentTime(item.getString("Time"));
						Log.d(TAG, "SnGetReplyList(Decode): Time = " + reply.getStrCommentTime());
					}
					else {
						Log.d(TAG, "SnGetReplyList(Decode): Time not in JSON String");
					}
					
					if (item.has("Response")) {
						String strSNName = item.getString("Response");
						// Decodes form-style escapes with the platform default charset, so
						// "hi%21+there" becomes "hi! there"; a malformed escape throws
						// IllegalArgumentException, which neither catch clause handles.
						strSNName = URLDecoder.decode(strSNName);
						
						reply.setStrComment(strSNName);
						
						Log.d(TAG, "SnGetReplyList(Decode): Response = " + reply.getStrComment());
					}
					else {
						Log.d(TAG, "SnGetReplyList(Decode): Response not in JSON String");
					}

					// Items are kept in the server's order even when fields are missing.
					m_replyItems.add(reply);
				}
				
				// Each append adds a leading comma, so only the first needs stripping; an empty
				// list leaves the string empty.
				if (m_strUserIds.startsWith(",")){
					m_strUserIds = m_strUserIds.substring(1);
				}

				// This is the server array's length, which counts only this call's items, not any
				// added by an earlier decode on the same instance.
				Log.d(TAG, "SnGetReplyList(Decode): List length = " + jsonList.length());
			}
			else {
				Log.d(TAG, "SnGetReplyList(Decode): List not in JSON String");
			}
			
			// MsgId and ChatId are read only for logging; the ids in the log lines come from
			// PackageBody.
			if (jsonReplyObj.has("MsgId")) {
				String strParseMsgId = jsonReplyObj.getString("MsgId");
				Log.d(TAG, "SnGetReplyList(Decode): MsgId = " + strParseMsgId);
			}
			else {
				Log.d(TAG, "SnGetReplyList(Decode): MsgId not in JSON String");
			}
			
			if (jsonReplyObj.has("ChatId")) {
				String strChatId = jsonReplyObj.getString("ChatId");
				Log.d(TAG, "SnGetReplyList(Decode): ChatId = " + strChatId);
			}
			else {
				Log.d(TAG, "SnGetReplyList(Decode): ChatId not in JSON String");
			}
			
			Log.i(TAG, "SnGetReplyList(Decode): Get Reply List Success, MsgId = " + m_strMsgId + ", UserId = " + m_strAccount);
		
		} catch (NullPointerException e) {
			strMsg = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		} catch (JSONException e) {
			strMsg = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		}
		
		// Checked after the try block so that a server error code wins over both success and a
		// parse failure.
		if (m_strErrCode.length() > 0) {
			strMsg = ServerRespDefine.RESP_GET_SN_REPLY_LIST_ERROR;
			Log.e(TAG, "SnGetReplyList(Decode): Fail to Get Reply List, MsgId = " + m_strMsgId + ", UserId = " + m_strAccount);
		}
		
		return strMsg;
	}
}
