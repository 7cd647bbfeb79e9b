/*
 * Builds the request for removing a single buddy, identified by phone, and decodes the server's
 * reply into a status byte. PackageBody pulls the account and GUID from shared preferences and
 * sends them alongside the buddy's phone. DecodeJSON then sets the error code and result text read
 * by GetErrCode and GetResult.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;

import org.json.JSONException;
import org.json.JSONObject;

class ImDeleteBuddy 
{
	private String m_strDeleteBuddy_Phone = "";
	private String m_strDeleteBuddy_Guid = "";

	private String m_strErrCode = "";
	private String m_strResult = "";

	public ImDeleteBuddy() {
		
	}

	public String GetErrCode(){
		return m_strErrCode; 
	}
	
	public String GetResult(){
		return m_strResult;
	}
	
	public JSONObject PackageBody(String strPhone)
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
			// Here the own account goes under "Phone" and the target under "BuddyPhone", whereas
			// the multi-buddy request uses "Account" for both.
			jsonBody.put("Phone", m_strDeleteBuddy_Phone);
			jsonBody.put("BuddyPhone", strPhone); 

		}  
		catch (JSONException e) 
		{  
		    e.printStackTrace();  
		}  
 
		return jsonBody;
	}

	public Byte DecodeJSON(JSONObject jsonResult)
	{
		// Shares the delete-buddies success and error codes. Only a non-empty errCode marks
		// failure, and Result is passed through unchanged, even when it is "false".
		Byte errCode = ServerRespDefine.RESP_DELETE_BUDDYS_SUCCESS;
		m_strResult = "";
		
		try 
		{
			// If jsonResult is null or either key is missing, the catch blocks return the error
			// code with the network message as the result.
			m_strErrCode = jsonResult.getString("errCode");
			m_strResult = jsonResult.getString("Result");
			
			if (m_strErrCode.length() > 0)
			{
				errCode = ServerRespDefine.RESP_DELETE_BUDDYS_ERROR;
			}
			
		} catch (NullPointerException e) {
			errCode = ServerRespDefine.RESP_DELETE_BUDDYS_ERROR;
			m_strResult = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace(); 
		} catch (JSONException e) {  
            errCode = ServerRespDefine.RESP_DELETE_BUDDYS_ERROR;
			m_strResult = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace();
        } 
		return errCode;
	}
}
