/*
 * Logs in with a phone and password, sending device details and the stored push token, then reads
 * the account identity from the reply. PackageBody keeps the phone and password in fields. A
 * successful DecodeJSON overwrites the client id, GUID, phone and nickname with the server's
 * values, and the getters expose the result.
 */
package com.zalrarex.utility.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.DeviceInfo;
import com.zalrarex.utility.define.ServerRespDefine;

import org.json.JSONException;
import org.json.JSONObject;

class ImValidByAdapter 
{
	private String m_strClientID		= "";
	private String m_strGuid			= "";
	private String m_strNickName		= "";
	private String m_strPhone			= "";
	private String m_strPassword 		= "";
	private String m_strToken			= "";
	private String m_strErrCode			= "";
	private String m_strErrMsg			= "";
	
    public ImValidByAdapter()
    {
    }
    
    public String GetClientId()
    {
    	return m_strClientID;
    }
    
    public String GetGuid()
    {
    	return m_strGuid;
    }

    public String GetNickName()
    {
    	return m_strNickName;
    }
        
    public String GetPhone()
    {
    	return m_strPhone;
    }
    
    public String GetErrCode()
    {
    	return m_strErrCode;
    }
    
    public String GetErrMsg()
    {
    	return m_strErrMsg;
    }
    
    public String GetPassword()
    {
    	return m_strPassword;
    }
    
    /**
     * The body combines the caller's credentials, identifiers from DeviceInfo and app details from
     * AppConfig. The token comes from preferences and stays empty when they are unavailable, and a
     * JSONException is only printed, so some keys may be absent.
     */
    public JSONObject PackageBody(Context context, String strPhone, String strPassword)
    {   	
    	m_strPhone = strPhone;
    	m_strPassword = strPassword;
    	JSONObject body = new JSONObject();
    	// Collect device information.
    	DeviceInfo deviceinfo = new DeviceInfo();    	
		String strAppVersion   = AppConfig.GetInfo().GetAppVersion();		
		String strAppId 	   = AppConfig.GetInfo().GetAppId();
		String strApkKey 	   = deviceinfo.uniqueDeviceIdentifier(context);
		SharedPreferences settings = AppConfig.GetInfo().getSharedPreferences();

		if (settings != null)
		{
			m_strToken	  = settings.getString("IMTOKEN", "");
		}
		
		String strDeviceModel   = deviceinfo.deviceModel(context);
		String strDeviceVersion = deviceinfo.systemVersion();
		String strCodeName		= deviceinfo.deviceCodeName();
		String strTradeMark		= deviceinfo.deviceTradeMark();
		String strMachineNo		= deviceinfo.uniqueGlobalDeviceIdentifier(context);
		   
		try 
    	{    
			body.put("ApKey", strApkKey);
			body.put("AppId", strAppId);
			body.put("AppVersion", strAppVersion);
			body.put("CodeName", strCodeName);
			body.put("DeviceVersion", strDeviceVersion);
			body.put("MachineNo", strMachineNo);
			body.put("Model", strDeviceModel);			
			body.put("Password", m_strPassword);
			body.put("Phone", m_strPhone);
			body.put("Token", m_strToken);
			body.put("TradeMark", strTradeMark);
		} 
    	catch (JSONException e) 
    	{
    		e.printStackTrace();
		}
    	return body;
    }
    

    /**
     * Both the errCode and errMsg keys are required; if either is missing, the result is
     * RESP_LOGIN_ERROR with the network error text, and a null reply gives RESP_NETWORK_ERROR.
     */
    public Byte DecodeJSON(JSONObject jsonObject)
    {
    	Byte retByte = ServerRespDefine.RESP_LOGIN_SUCCESS;
    
		try 
		{
			m_strErrCode = jsonObject.getString("errCode");	// Error code.   
			m_strErrMsg = jsonObject.getString("errMsg");	// Error message.	
			
    		// Here a non-empty errMsg alone also counts as failure, even when errCode is empty.
    		if ((m_strErrCode != null && m_strErrCode.length() > 0 ) || (m_strErrMsg != null && m_strErrMsg.length() > 0 ))
    		{        
    			retByte = ServerRespDefine.RESP_LOGIN_ERROR;
    			
    		}
    		else
    		{
				// Identity fields are read only on success and each is optional, so a missing key
				// keeps the earlier value; a returned Phone replaces the one passed to
				// PackageBody.
				if (jsonObject.has("ClientID"))
    				m_strClientID = jsonObject.getString("ClientID");
				if (jsonObject.has("Guid"))
    				m_strGuid 	  = jsonObject.getString("Guid");
				if (jsonObject.has("Phone"))
    				m_strPhone	  = jsonObject.getString("Phone");
				if (jsonObject.has("Nickname"))
    				m_strNickName = jsonObject.getString("Nickname");
    		}
		} 
    	catch (NullPointerException ex) 
    	{   
    		retByte = ServerRespDefine.RESP_NETWORK_ERROR;
    		m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			ex.printStackTrace();
		}
		catch (JSONException ex) 
		{
			retByte = ServerRespDefine.RESP_LOGIN_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			ex.printStackTrace();
		}
		return retByte;
    }

	

}
