/*
 * Builds a phone-and-password login request carrying app and device details, and decodes the login
 * reply into account data for the caller. PackageBody records the phone and password and reads the
 * stored IMTOKEN preference. DecodeJSON then overwrites phone, access account, Guid and nickname
 * from whichever keys the reply contains. The nickname sent in a request is whatever an earlier
 * DecodeJSON on the same instance stored, which is empty on a fresh instance. Success or failure
 * is decided last, from the error code, after exceptions are handled.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.DeviceInfo;
import com.zalrarex.utility.define.ServerRespDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class SysValidateByAdapter {
	private static final String TAG = "SysValidateByAdapter";
	
	private String m_strGuid = "";
	private String m_strNickName = "";
	private String m_strPhone = "";
	private String m_strAccessAccount = "";
	private String m_strPassword = "";
	private String m_strToken = "";
	
	private String m_strErrCode = "";
    private String m_strErrMsg = "";
    
    // for caller: get Guid
	public String GetGuid() {
		return this.m_strGuid;
	}
	
	// for caller: get AccessAccount
	public String GetAccessAccount() {
		return this.m_strAccessAccount;
	}
	
	// for caller: get phone number
	public String GetPhone() {
		return this.m_strPhone;
	}
	
	// for caller: get nickname
	public String GetNickName() {
		return this.m_strNickName;
	}
	
    // for caller: get error code
	public String GetErrCode() {
		return this.m_strErrCode;
	}
	
	// for caller: get error message
	public String GetErrMsg() {
		return this.m_strErrMsg;
	}
	
	// for caller: get password
	public String GetPassword(){
		return this.m_strPassword;
	}
	
    // for caller: package body
    public JSONObject PackageBody(Context c, String strPhone, String strPassword) {
		// Stored so that GetPhone and GetPassword return these values even when the reply omits
		// Phone.
		m_strPhone = strPhone;
		m_strPassword = strPassword;
		
		JSONObject body = new JSONObject();
		
        // get app info
        DeviceInfo device = new DeviceInfo();
        String strAppNameSpace = AppConfig.GetInfo().GetAppNameSpace();
        String strAppVersion = AppConfig.GetInfo().GetAppVersion();
        String strAppName = AppConfig.GetInfo().GetAppName();
        Log.d(TAG, "AppVersion="+strAppVersion);
        Log.d(TAG, "AppVersion="+AppConfig.GetInfo().GetAppVersion());
        String strAppId = AppConfig.GetInfo().GetAppId();
        Log.d(TAG, "appid="+strAppId);
        String strAppKey = device.uniqueDeviceIdentifier(c);
        Log.d(TAG, "AppKey="+strAppKey);
        
        // get device info
        SharedPreferences pref = AppConfig.GetInfo().getSharedPreferences();
        // With no preferences, the token keeps its previous value, which is empty on a fresh
        // instance. It is still sent as a Token key, possibly empty.
        if(pref != null){
        	m_strToken = pref.getString("IMTOKEN", "");
        }
        // the token itself is not written to the log
        Log.d(TAG, "Token="+(m_strToken.length() > 0 ? "***" : ""));
        String strDeviceModel = device.deviceModel(c);
        Log.d(TAG, "Model="+strDeviceModel);
        String strDeviceVersion = device.systemVersion();
        Log.d(TAG, "DeviceVersion="+strDeviceVersion);
        String strCodeName = device.deviceCodeName();
        Log.d(TAG, "CodeName="+strCodeName);
        String strTradeMark = device.deviceTradeMark();
        Log.d(TAG, "TradeMark="+strTradeMark);
        String strDeviceId = device.getAndroidId(c);
        Log.d(TAG, "DeviceId="+strDeviceId);
        
        // package body data
        try {
        	body.put("App", strAppNameSpace);
        	body.put("AppId", strAppId);
        	body.put("AppName", strAppName);
        	body.put("AppVersion", strAppVersion);
        	body.put("CodeName", strCodeName);
        	body.put("DeviceVersion", strDeviceVersion);
        	body.put("MachineNo", strDeviceId);
        	body.put("Model", strDeviceModel);
        	body.put("Nickname", m_strNickName);
        	body.put("Password", m_strPassword);
        	body.put("Phone", m_strPhone);
        	body.put("Token", m_strToken);
        	body.put("TradeMark", strTradeMark);
		} catch (JSONException e) {
       		e.printStackTrace();
		}
        
        return body;
    }
    
    // for caller: decode response
    public Byte DecodeJSON(JSONObject jobj) {
    	Byte status = ServerRespDefine.RESP_LOGIN_SUCCESS;
    	
    	try {
	    	// decide ERROR or SUCCESS
    		Log.d(TAG,"ErrCode = " + jobj.optString("errCode"));
    		Log.d(TAG,"ErrMsg = " + jobj.optString("errMsg"));
    		
    		// Unlike the version and photo replies, every key here is optional. A missing key
    		// leaves the stored field unchanged instead of throwing.
    		if(jobj.has("errCode")){
    			m_strErrCode = jobj.getString("errCode");
    		}
    		
    		if(jobj.has("errMsg")){
    			m_strErrMsg = jobj.getString("errMsg");
    		}
        	
	    	if(jobj.has("Phone")){
	        	m_strPhone = jobj.getString("Phone");
	    	}
	    	if(jobj.has("AccessAccount")){
	    		m_strAccessAccount = jobj.getString("AccessAccount");
	    	}
	    	if(jobj.has("Guid")){
	    		m_strGuid = jobj.getString("Guid");
	    	}
	    	if(jobj.has("Nickname")){
	    		m_strNickName = jobj.getString("Nickname");
	    	}
	    }
	    catch (NullPointerException e) {
	    	// A null reply lands here. The status becomes a network error unless the error-code
	    	// check below replaces it.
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
