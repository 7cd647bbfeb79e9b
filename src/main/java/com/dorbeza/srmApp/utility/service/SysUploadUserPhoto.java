/*
 * Builds the request body that uploads a user photo together with customer fields, and turns the
 * server's reply into an upload status. PackageBody should run before DecodeJSON, because it
 * stores the account that DecodeJSON writes into its log lines. Callers then read the error code
 * and message through the getters.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class SysUploadUserPhoto {
	private static final String TAG = "SysUploadUserPhoto";
	private String m_strErrCode = "";
    private String m_strErrMsg = "";
    private String m_strAccount = "";
	
    // for caller: get error code
	public String GetErrCode() {
		return this.m_strErrCode;
	}
	
	// for caller: get error message
	public String GetErrMsg() {
		return this.m_strErrMsg;
	}

    // for caller: package body
    public JSONObject PackageBody(Context c, String strAccount, String strImage, String customAccount, String customName, String customReserveDay) {
		m_strAccount = strAccount;
		
		JSONObject body = new JSONObject();
        SharedPreferences pref = AppConfig.GetInfo().getSharedPreferences();
        
        try {
        	body.put("App", AppConfig.GetInfo().GetAppNameSpace());
        	body.put("AppId", AppConfig.GetInfo().GetAppId());
        	body.put("Guid", pref.getString("IMGUID", ""));
        	body.put("Account", strAccount);
        	body.put("Image", strImage);
        	
        	body.put("customAccount", customAccount);
        	body.put("customName", customName);
        	body.put("customReserveDay", customReserveDay);
		} catch (JSONException e) {
       		e.printStackTrace();
		}
        
        return body;
    }
    
    // for caller: decode response
    public Byte DecodeJSON(JSONObject jobj) {
    	Byte status = ServerRespDefine.RESP_UPLOAD_USER_PHOTO_SUCCESS;
    	
    	try {	    		
    		// Both keys are read with getString, so a reply lacking either one throws and yields
    		// RESP_NETWORK_ERROR, just as a null reply does.
    		m_strErrMsg = jobj.getString("errMsg");
    		
    		m_strErrCode = jobj.getString("errCode");
    		
	    	// decide ERROR or SUCCESS
	    	Log.i(TAG, "SysUploadUserPhoto(Decode): Upload User Photo Success, UserId = " + m_strAccount);
    		// Any non-empty errCode marks the upload as failed, whatever errMsg says.
    		if (m_strErrCode.length() > 0) {
    			status = ServerRespDefine.RESP_UPLOAD_USER_PHOTO_ERROR;
    			Log.e(TAG, "SysUploadUserPhoto(Decode): Fail to Upload User Photo, UserId = " + m_strAccount);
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
    	
		return status;    	
    }
}
