/*
 * Packages a password-change request as JSON and decodes the server reply into an error code and
 * message. PackageBody records the account for DecodeJSON's log lines, then fills App, AppId, the
 * saved IMGUID, the account and both passwords. DecodeJSON returns the success code, the
 * change-password error code when errCode is non-empty, or the network error code when the reply
 * is null or lacks a required key.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class SysChangePassword {

	private static final String TAG = "SysChangePassword";
	
	private String m_strErrCode;
	private String m_strErrMsg;
	private String m_strAccount;
	
	public SysChangePassword()
	{
		m_strErrCode = "";
		m_strErrMsg = "";
		m_strAccount = "";
	}
	
	public String GetErrCode()
	{
		return m_strErrCode;
	}
	
	public String GetErrMsg()
	{
		return m_strErrMsg;
	}
	
	public JSONObject PackageBody(Context context, String strAccount, String strOldPassword, String strNewPassword)
	{
		m_strAccount = strAccount;
		
		JSONObject jsonInput = new JSONObject();
		SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();
		
		try 
		{
			jsonInput.put("App", AppConfig.GetInfo().GetAppNameSpace());
			jsonInput.put("AppId", AppConfig.GetInfo().GetAppId());
			// Empty string when no IMGUID has been saved.
			jsonInput.put("Guid", sharedPreferences.getString("IMGUID", ""));		
			jsonInput.put("Account", strAccount);
			jsonInput.put("OldPassword", strOldPassword);
		    jsonInput.put("NewPassword", strNewPassword);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return jsonInput;
	}
	
	public Byte DecodeJSON(JSONObject job)
	{
		Byte errorCode = ServerRespDefine.RESP_CHANGE_PASSWORD_SUCCESS;
		String strName, strValue;
		try
		{
			// 取得errMsg
			strName = "errMsg";
			// Both keys are required: getString throws JSONException when one is absent, which is
			// reported as a network error. errMsg is read first, so a reply lacking only errCode
			// still leaves its errMsg stored.
			strValue = job.getString(strName);
			m_strErrMsg = strValue;
			
			// 取得errCode
			strName = "errCode";
			strValue = job.getString(strName);
			m_strErrCode = strValue;
			
			Log.i(TAG, TAG + "(Decode): Change Password Success, UserId = " + m_strAccount);
			
			// An empty errCode means success; any text at all, even "0", selects the error code.
			if(m_strErrCode.length() > 0)
	        {
	        	errorCode = ServerRespDefine.RESP_CHANGE_PASSWORD_ERROR;
	        	Log.e(TAG, TAG + "(Decode): Fail to Change Password, UserId = " + m_strAccount);
	        	return errorCode;
	        }
		}
		catch (NullPointerException e) 
		{
			errorCode = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			errorCode = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		}
		
		return errorCode;
	}
}
