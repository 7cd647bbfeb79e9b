/*
 * Sends a push token for the signed-in account and reads the error fields of the reply.
 * PackageBody reads the account and GUID from preferences on each call, and DecodeJSON sets the
 * result that GetErrorCode and GetErrorMsg explain.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;

import org.json.JSONException;
import org.json.JSONObject;

class ImUpdateToken 
{
	private String 		m_strAccount = "";
	private String 		m_strAppId 	 = "";
    private String 		m_strGuid 	 = "";
	private String 		m_strErrCode = "";
	private String 		m_strErrMsg  = "";
	
    public ImUpdateToken()
    {
    }
    
    public String GetErrorCode()
    {
    	return m_strErrCode;
    }
    
    public String GetErrorMsg()
    {
    	return m_strErrMsg;
    }
    
    public JSONObject PackageBody(String a_strToken)
    {   	
    	JSONObject body = new JSONObject();
		SharedPreferences settings = AppConfig.GetInfo().getSharedPreferences();
		if (settings != null)
		{
			m_strAccount 	= settings.getString("IMAccount", "");
			m_strGuid 		= settings.getString("IMGUID", "");
		}		

		try 
    	{    
			body.put("Account",	m_strAccount);
			body.put("AppId", 	AppConfig.GetInfo().GetAppId());
			body.put("Guid", 	m_strGuid);
			body.put("Token", 	a_strToken);

		} 
    	catch (JSONException e) 
    	{
    		e.printStackTrace();
		}
    	return body;
    }

 

    /**
     * Both the errCode and errMsg keys are required; if either is missing, the JSONException path
     * returns RESP_NETWORK_ERROR. Only a reply that parsed with an empty errCode counts as
     * success.
     */
    public Byte DecodeJSON(JSONObject jsonObject)
    {
    	Byte retByte = ServerRespDefine.RESP_UPDATE_TOKEN_SUCCESS;
    
		try 
		{
			m_strErrCode = jsonObject.getString("errCode");	// Error code.   
			m_strErrMsg = jsonObject.getString("errMsg");	// Error message.	
			
		} 
    	catch (NullPointerException ex) 
    	{   
    		retByte = ServerRespDefine.RESP_NETWORK_ERROR;
    		m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			ex.printStackTrace();
		}
		catch (JSONException ex) 
		{
			retByte = ServerRespDefine.RESP_NETWORK_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			ex.printStackTrace();
		}
		
		// Skipped after an exception, so a network error is never turned into
		// RESP_UPDATE_TOKEN_ERROR.
		if (retByte == ServerRespDefine.RESP_UPDATE_TOKEN_SUCCESS)
		{
			if (m_strErrCode.length() > 0)
			{
				retByte = ServerRespDefine.RESP_UPDATE_TOKEN_ERROR;
			}
		}
		
		return retByte;
    }
}
