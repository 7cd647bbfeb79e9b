/*
 * Builds the request that deletes push messages by chat id and reads the server's reply into a
 * result string and an error code.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgDelete {
	
	private String m_strPhone = "";
	private String m_strGuid = "";
	private String m_strErrCode = "";
	private String m_strResult = "";
	
	public String GetErrCode() {
		return m_strErrCode;
	}
	
	public String GetResult() {
		return m_strResult;
	}
	
	public JSONObject PackageBody(ArrayList<Integer> arIntChatId) {

		JSONObject jsonBody = new JSONObject();
		JSONArray js = new JSONArray();
		
		String appId = AppConfig.GetInfo().GetAppId();
		String strChatIds = "";
		
		// Ids are joined with commas: [3, 7, 12] first becomes ",3,7,12", and the leading comma is
		// then cut to give "3,7,12". An empty list sends an empty string.
		for( Integer e : arIntChatId )
			strChatIds += "," + e.toString();
		
		if( strChatIds.length() > 0 ) {
			strChatIds = strChatIds.substring(1);
		}

		SharedPreferences spRead = AppConfig.GetInfo().getSharedPreferences();
		if (spRead != null) {
			m_strPhone = spRead.getString("IMAccount", "");
			m_strGuid = spRead.getString("IMGUID", "");
		}
		try {
			jsonBody.put("AppId", appId);
			jsonBody.put("Guid", m_strGuid);
			jsonBody.put("Phone", m_strPhone);
			jsonBody.put("ChatId", strChatIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonBody;
	}
	
	public Byte DecodeJSON(JSONObject jsonBody) {
		Byte RespSignal = ServerRespDefine.RESP_DELETE_PUSH_MSG_SUCCESS;

		try {
			// getString throws when Result or errCode is missing, which turns the reply into a
			// network error.
			m_strResult = jsonBody.getString("Result");
			m_strErrCode = jsonBody.getString("errCode");
			// Any non-empty errCode marks the deletion as failed.
			if( m_strErrCode.length() > 0 ) {
				RespSignal = ServerRespDefine.RESP_DELETE_PUSH_MSG_ERROR;
			}
		} catch (NullPointerException e) {
			RespSignal = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		} catch (JSONException e) {
			RespSignal = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		}
		
		return RespSignal;
	}
}
