/*
 * Builds the JSON request body for liking a message or cancelling a like, then reads the server's
 * reply and writes the returned like total onto the PushMessageItem given to the constructor.
 * PackageBody stores the account and message id, which DecodeJSON uses only in its log lines.
 * GetPushMessageItem returns that same item instance, so callers see the updated count through it
 * after DecodeJSON.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.utility.define.PushMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SnSetLike {
	private static final String TAG = "SnSetLike";
	private String m_strErrCode = "";
	private String m_strErrMsg = "";
	private String m_strMsgId = "";
	private String m_strAccount = "";
	private PushMessageItem m_pushMessageItem;
	 
	public SnSetLike(PushMessageItem pushMessageItem) {
		m_pushMessageItem = pushMessageItem;
	}
	
	public String GetErrCode() {
		return m_strErrCode;
	}
	
	public String GetErrMsg() {
		return m_strErrMsg;
	}
	
	public PushMessageItem GetPushMessageItem() {
		return m_pushMessageItem;
	}
	
	/**
	 * isCancel is put into the body unchanged as an int; the context argument is not read, and the
	 * Guid falls back to an empty string when unset.
	 */
	public JSONObject PackageBody(Context context, String strAccount, String strMsgId, int isCancel) {
		m_strAccount = strAccount;
		m_strMsgId = strMsgId;
		JSONObject jsonLikeObj = new JSONObject();
		SharedPreferences sharedPref = AppConfig.GetInfo().getSharedPreferences();
		try {
			jsonLikeObj.put("AppId", AppConfig.GetInfo().GetAppId());
			jsonLikeObj.put("Guid", sharedPref.getString("IMGUID", ""));
			jsonLikeObj.put("Account", strAccount);
			jsonLikeObj.put("MsgId", strMsgId);
            jsonLikeObj.put("IsCancel", isCancel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonLikeObj;
	}
	
	// returns a ServerRespDefine response code
	public Byte DecodeJSON(JSONObject jsonLikeObj) {
		// Starts as success: a NullPointerException or JSONException switches it to the
		// network-error code, and a non-empty errCode then overrides either with the set-like
		// error code.
		Byte strMsg = ServerRespDefine.RESP_SET_SN_LIKE_SUCCESS;
		
		try {
			if (jsonLikeObj.has("errCode")) {
				m_strErrCode = jsonLikeObj.getString("errCode");
				Log.d(TAG, "SnSetLike(Decode): errCode = " + m_strErrCode);
			}
			else {
				Log.d(TAG, "SnSetLike(Decode): errCode not in JSON String");
			}
			
			if (jsonLikeObj.has("errMsg")) {
				m_strErrMsg = jsonLikeObj.getString("errMsg");
				Log.d(TAG, "SnSetLike(Decode): errMsg = " + m_strErrMsg);
			}
			else {
				Log.d(TAG, "SnSetLike(Decode): errMsg not in JSON String");
			}
			
			if (jsonLikeObj.has("TotalGood")) {
				// The count is written into the shared item in place, so every holder of that
				// PushMessageItem sees the new total; a null item raises NullPointerException,
				// which yields the network-error code.
				m_pushMessageItem.m_iLikeCounts = jsonLikeObj.getInt("TotalGood");
				Log.d(TAG, "SnSetLike(Decode): TotalGood = " + m_pushMessageItem.m_iLikeCounts);
			}
			else {
				// A reply without TotalGood and without errCode resets the item's count to 0
				// instead of keeping the old value.
				if (m_strErrCode.length() == 0) {
					m_pushMessageItem.m_iLikeCounts = 0;
				}
				Log.d(TAG, "SnSetLike(Decode): TotalGood not in JSON String");
			}
			
			Log.i(TAG, "SnSetLike(Decode): Set Like Success, MsgId = " + m_strMsgId + ", UserId = " + m_strAccount);
		
		} catch (NullPointerException e) {
			strMsg = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		} catch (JSONException e) {
			strMsg = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		}
		
		// Checked after the try block so that a server error code wins even when TotalGood was
		// read or parsing failed.
		if (m_strErrCode.length() > 0) {
			strMsg = ServerRespDefine.RESP_SET_SN_LIKE_ERROR;
			Log.e(TAG, "SnSetLike(Decode): Fail to Set Like, MsgId = " + m_strMsgId + ", UserId = " + m_strAccount);
		}
		
		return strMsg;
	}
}
