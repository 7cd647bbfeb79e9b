/*
 * Builds the request body for a version-info query and decodes the server's reply into fields that
 * callers then read through the getters. A caller first sends the JSONObject from PackageBody. It
 * then passes the response to DecodeJSON, whose Byte result reports success, a server error, a
 * null reply or malformed JSON. Only after that do the getters hold server values. Fields start
 * empty and are overwritten only when the reply contains the matching key, so a reused instance
 * keeps values from an earlier reply.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class SysGetVersionInfo {
    private static final String TAG = "SysGetVersionInfo";
    /**
     * Empty means the server reported no error; DecodeJSON treats any non-empty value as a failed
     * request.
     */
    private String m_strErrCode = "";
    private String m_strErrMsg = "";
    private String m_strAccounts = "";
    private String m_strCurrentVersion = "";
    private String m_strMinVersion = "";
    private String m_strDownloadUrl = "";
    private String m_strReleaseNote = "";
    private String m_deptId = "";
    private String m_checkId = "";
	
    // for caller: get error code
	public String GetErrCode() {
		return this.m_strErrCode;
	}
	
	// for caller: get error message
	public String GetErrMsg() {
		return this.m_strErrMsg;
	}
	
	// for caller: get current version of server
	public String GetCurrentVersion() {
		return this.m_strCurrentVersion;
	}
		
	// for caller: get min version allowed by server
	public String GetMinVersion() {
		return this.m_strMinVersion;
	}
		
	// for caller: get download url
	public String GetDownloadUrl() {
		return this.m_strDownloadUrl;
	}
	
	// for caller: get release note for current version of server
	public String GetReleaseNote() {
		return this.m_strReleaseNote;
	}
	
	// for caller: get dept id
	public String GetDeptId() {
		return this.m_deptId;
	}
	
	// for caller: get check id
	public String GetCheckId() {
		return this.m_checkId;
	}
	
    // for caller: package body
    public JSONObject PackageBody(Context c, String strAccounts) {
		JSONObject body = new JSONObject();
        SharedPreferences pref = AppConfig.GetInfo().getSharedPreferences();
        
        try {
        	body.put("App", AppConfig.GetInfo().GetAppNameSpace());
        	body.put("AppId", AppConfig.GetInfo().GetAppId());
        	body.put("Guid", pref.getString("IMGUID", ""));
        	body.put("Account", strAccounts);
		} catch (JSONException e) {
       		e.printStackTrace();
		}
        
        return body;
    }
    
    // for caller: decode response
    public Byte DecodeJSON(JSONObject jobj) {
    	// Starts as success and is only downgraded by the checks below.
    	Byte status = ServerRespDefine.RESP_GET_VERSION_INFO_SUCCESS;
    	
    	try {	    		
    		// getString throws JSONException when the key is absent, so a reply without errMsg or
    		// errCode ends in RESP_JSON_ERROR before any version field is read.
    		m_strErrMsg = jobj.getString("errMsg");
    		
    		m_strErrCode = jobj.getString("errCode");
    		
    		// start to parse version info returned from server
    		if (true == jobj.has("CurrentVersion")) {
    			m_strCurrentVersion = jobj.getString("CurrentVersion");
    			Log.d("DevTrace", "SysGetVersionInfo(Decode): CurrentVersion = " + m_strCurrentVersion);
    		}
    		else {
    			Log.d("DevTrace", "SysGetVersionInfo(Decode): CurrentVersion not in JSON String!");
    		}
    		
    		if (true == jobj.has("MinVersion")) {
    			m_strMinVersion = jobj.getString("MinVersion");
    			Log.d("DevTrace", "SysGetVersionInfo(Decode): MinVersion = " + m_strMinVersion);
    		}
    		else {
    			Log.d("DevTrace", "SysGetVersionInfo(Decode): MinVersion not in JSON String!");
    		}
    		
    		if (true == jobj.has("DownloadUrl")) {
    			// DownloadUrl carries a nested object: getString yields its JSON text, which is
    			// parsed again here. If that text is not valid JSON, the JSONException skips
    			// everything after it, but CurrentVersion and MinVersion stay stored.
    			JSONObject downloadUrl = new JSONObject(jobj.getString("DownloadUrl"));
    			
    			if (true == downloadUrl.has("url")) {
        			m_strDownloadUrl = downloadUrl.getString("url");
        			Log.d("DevTrace", "SysGetVersionInfo(Decode): DownloadUrl = " + m_strDownloadUrl);
        		}
        		else {
        			Log.d("DevTrace", "SysGetVersionInfo(Decode): DownloadUrl not in JSON String!");
        		}
    			
    			if (true == downloadUrl.has("memo")) {
        			m_strReleaseNote = downloadUrl.getString("memo");
        			Log.d("DevTrace", "SysGetVersionInfo(Decode): ReleaseNote = " + m_strReleaseNote);
        		}
        		else {
        			Log.d("DevTrace", "SysGetVersionInfo(Decode): ReleaseNote not in JSON String!");
        		}
    			
    			if (true == downloadUrl.has("checkId")) {
    				m_checkId = downloadUrl.getString("checkId");
        			Log.d("DevTrace", "SysGetVersionInfo(Decode): CheckId = " + m_checkId);
        		}
        		else {
        			Log.d("DevTrace", "SysGetVersionInfo(Decode): CheckId not in JSON String!");
        		}
    		}
    		else {
    			Log.d("DevTrace", "SysGetVersionInfo(Decode): DownloadUrl(before parsing) not in JSON String!");
    		}
    		
    		if (true == jobj.has("deptId")) {
    			m_deptId = jobj.getString("deptId");
    			Log.d("DevTrace", "SysGetVersionInfo(Decode): deptId = " + m_deptId);
    		}
    		
	    	// decide ERROR or SUCCESS
	    	Log.i("DevTrace", "SysGetVersionInfo(Decode): Get App Version Info Success, UserIds = " + m_strAccounts);
    		// Example: errCode "" keeps RESP_GET_VERSION_INFO_SUCCESS. errCode "E100" gives
    		// RESP_GET_VERSION_INFO_ERROR even though the version fields above were parsed and
    		// stored.
    		if (m_strErrCode.length() > 0) {
    			status = ServerRespDefine.RESP_GET_VERSION_INFO_ERROR;
    			Log.e("DevTrace", "SysGetVersionInfo(Decode): Fail to get App Version Info, UserIds = " + m_strAccounts);
    		}
	    }
	    catch (NullPointerException e) {
	    	// A null jobj fails on its first getString call, so a missing response is reported as
	    	// a network error rather than a JSON error.
	    	status = ServerRespDefine.RESP_NETWORK_ERROR;
	    	e.printStackTrace();
	    }
	    catch (JSONException e) {
	    	// Reached for a missing errMsg or errCode key, or for DownloadUrl text that cannot be
	    	// parsed.
	    	status = ServerRespDefine.RESP_JSON_ERROR;
	    	e.printStackTrace();
	    }
    	
		return status;    	
    }
}
