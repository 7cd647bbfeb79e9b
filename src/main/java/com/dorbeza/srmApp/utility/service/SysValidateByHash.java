/*
 * Builds a login request from an account and Guid the caller already holds, and decodes the reply
 * into an error state and a nickname. PackageBody stores the account and Guid. GetAccount and
 * GetGuid then return them unchanged, since DecodeJSON reads only errCode, errMsg and Nickname.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class SysValidateByHash {
	private static final String TAG = "SysValidateByHash";
	
	private String m_strGuid = "";
	private String m_strNickName = "";
	private String m_strAccount = "";
	private String m_strPassword = "";
	
	private String m_strErrCode = "";
    private String m_strErrMsg = "";
    
    // for caller: get Guid
	public String GetGuid() {
		return this.m_strGuid;
	}
	
	// for caller: get nickname
	public String GetNickName() {
		return this.m_strNickName;
	}
	
	// for caller: get account
	public String GetAccount() {
		return this.m_strAccount;
	}
	
    // for caller: get error code
	public String GetErrCode() {
		return this.m_strErrCode;
	}
	
	// for caller: get error message
	public String GetErrMsg() {
		return this.m_strErrMsg;
	}
	
    // for caller: package body
    public JSONObject PackageBody(Context c, String strAccount, String strGuid) {
		m_strAccount = strAccount;
		m_strGuid = strGuid;
		
		// get token
		String strToken = "";
		SharedPreferences pref = AppConfig.GetInfo().getSharedPreferences();
		if(pref != null){
        	strToken = pref.getString("IMTOKEN", "");
        }
		
        // package body data
		JSONObject body = new JSONObject();
        
        String strAppId = AppConfig.GetInfo().GetAppId();
		String strAppNameSpace = AppConfig.GetInfo().GetAppNameSpace();
        String strAppName = AppConfig.GetInfo().GetAppName();
        
        try {
        	body.put("AppId", strAppId);
        	body.put("App", strAppNameSpace);
        	body.put("Guid", m_strGuid);
        	body.put("Account", m_strAccount);
        	body.put("AppName", strAppName);
        	// set token
        	if(strToken.equals("")==false){
        		body.put("Token", strToken);
        	}
		} catch (JSONException e) {
       		e.printStackTrace();
		}
        
        return body;
    }
    
    // for caller: decode response
    public Byte DecodeJSON(JSONObject jobj) {
    	Byte status = ServerRespDefine.RESP_LOGIN_SUCCESS;
    	
    	try {	    		
    		if(jobj.has("errCode")){
    			m_strErrCode = jobj.getString("errCode");
    		}
    		
    		if(jobj.has("errMsg")){
    			m_strErrMsg = jobj.getString("errMsg");
    		}
    		if(jobj.has("Nickname")){
	    		m_strNickName = jobj.getString("Nickname");
	    	}
	    }
	    catch (NullPointerException e) {
	    	status = ServerRespDefine.RESP_NETWORK_ERROR;
	    	e.printStackTrace();
	    }
	    catch (JSONException e) {
	    	status = ServerRespDefine.RESP_NETWORK_ERROR;
	    	e.printStackTrace();
	    }
    	
    	// decide login success or fail
    	if(m_strErrCode.length()>0){
    		status = ServerRespDefine.RESP_LOGIN_ERROR;
    	}
    	
		return status;    	
    }
	
}
