/*
 * Builds the JSON request for removing several buddies from the signed-in IM account, and turns
 * the server's reply into a status byte plus readable text. Both body builders read the account
 * and GUID from the app's shared preferences into fields. They then list each buddy as an object
 * holding only its account, and differ only in whether buddies arrive as plain account strings or
 * as BuddyItem entries. DecodeJSON is called on the reply afterwards and fills the error-code and
 * result fields that GetErrCode and GetResult expose.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.ServerRespDefine;
import com.welretix.imessageutility.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImDeleteBuddies 
{
	/**
	 * These hold the credentials last read from preferences. If preferences are unavailable, a
	 * body is built from whatever these held before, which is "" on a fresh instance.
	 */
	private String m_strDeleteBuddy_Phone = "";
	private String m_strDeleteBuddy_Guid = "";

	private String m_strErrCode = "";
	private String m_strResult = "";

	public ImDeleteBuddies() {
		
	}

	public String GetErrCode(){
		return m_strErrCode; 
	}
	
	public String GetResult(){
		return m_strResult;
	}
	
	public JSONObject PackageBody(ArrayList<String> Buddies)
	{
		JSONObject jsonBody = new JSONObject();
		AppConfig info = AppConfig.GetInfo();
		SharedPreferences settings = info.getSharedPreferences();
		if ( settings != null ) {
			m_strDeleteBuddy_Phone = settings.getString("IMAccount", "");
			m_strDeleteBuddy_Guid = settings.getString("IMGUID", "");
	    }
		
		try 
		{  
			jsonBody.put("Guid", m_strDeleteBuddy_Guid);
			jsonBody.put("Account", m_strDeleteBuddy_Phone);
			
			// Buddies to delete
    		JSONArray jsonArray = new JSONArray();
    		// Each buddy becomes {"Account": value}. An empty list yields "Buddies": [] rather
    		// than omitting the key.
    		int nBuddyNums = Buddies.size();
    		for (int i = 0 ; i < nBuddyNums ; i++) 
    		{
    			JSONObject json = new JSONObject();
        		json.put("Account", Buddies.get(i));
        		
        		jsonArray.put(json);
    		}
    		jsonBody.put("Buddies", jsonArray); 
		}  
		catch (JSONException e) 
		{  
		    // On a JSON error the body is returned as far as it got, so the caller may receive it
		    // without the buddy array.
		    e.printStackTrace();  
		}  
 
		return jsonBody;
	}

	public JSONObject NewPackageBody(ArrayList<BuddyItem> Buddies)
	{
		JSONObject jsonBody = new JSONObject();
		AppConfig info = AppConfig.GetInfo();
		SharedPreferences settings = info.getSharedPreferences();
		if ( settings != null ) {
			m_strDeleteBuddy_Phone = settings.getString("IMAccount", "");
			m_strDeleteBuddy_Guid = settings.getString("IMGUID", "");
	    }
		
		try 
		{  
			jsonBody.put("Guid", m_strDeleteBuddy_Guid);
			jsonBody.put("Account", m_strDeleteBuddy_Phone);
			
			// Buddies to delete
    		JSONArray jsonArray = new JSONArray();
    		int nBuddyNums = Buddies.size();
    		for (int i = 0 ; i < nBuddyNums ; i++) 
    		{
    			JSONObject json = new JSONObject();
        		// Only strAccount of each BuddyItem is sent; its other fields are not used here.
        		json.put("Account", Buddies.get(i).strAccount);
        		
        		jsonArray.put(json);
    		}
    		jsonBody.put("Buddies", jsonArray); 
		}  
		catch (JSONException e) 
		{  
		    e.printStackTrace();  
		}  
 
		return jsonBody;
	}
	
	public Byte DecodeJSON(JSONObject jsonResult)
	{
		// Starts as success and is downgraded by either check below. A reply counts as success
		// only when errCode is "" and Result is not "false".
		Byte errCode = ServerRespDefine.RESP_DELETE_BUDDYS_SUCCESS;
		m_strResult = "";
		
		try 
		{
			// errCode is read before Result. If errCode is missing, the exception path replaces
			// the result text with the network message and m_strErrCode keeps its earlier value.
			m_strErrCode = jsonResult.getString("errCode");
			m_strResult = jsonResult.getString("Result");
			
			if (m_strErrCode.length() > 0)
			{
				errCode = ServerRespDefine.RESP_DELETE_BUDDYS_ERROR;
			}
			
			if (m_strResult.equals("false")) {
				errCode = ServerRespDefine.RESP_DELETE_BUDDYS_ERROR;
				AppConfig info = AppConfig.GetInfo();
				// The server's "false" is replaced by the localized delete-failure text, so
				// GetResult returns that text instead of the raw flag.
				m_strResult = info.getString(R.string.delete_fail);
			}
		} 
		catch (NullPointerException e) {
			errCode = ServerRespDefine.RESP_DELETE_BUDDYS_ERROR;
			m_strResult = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace(); 
		} 
		catch (JSONException e) {  
            errCode = ServerRespDefine.RESP_DELETE_BUDDYS_ERROR;
			m_strResult = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace();
        } 
		return errCode;
	}
}
