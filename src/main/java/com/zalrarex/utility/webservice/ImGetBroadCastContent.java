/*
 * Requests the content of one broadcast push message by chat id and decodes the reply. PackageBody
 * fills in the account, GUID and app id from configuration and sends them with the id. DecodeJSON
 * then sets the error code, error message and content exposed by the getters, reading Content only
 * when errCode is empty.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;

import org.json.JSONException;
import org.json.JSONObject;

class ImGetBroadCastContent 
{
	private String m_strPhone = "";
	private String m_strGuid = "";
	private String m_strAppId = "";
	private String m_strContent = "";

	private String m_strErrCode = "";
	private String m_strErrMsg = "";

	public ImGetBroadCastContent() {
		
	}

	public String GetErrCode(){
		return m_strErrCode; 
	}
	
	public String GetErrMsg(){
		return m_strErrMsg;
	}

	public String GetPushMsgContent() {
		return m_strContent;
	}
	
	public JSONObject PackageBody(int chatId)
	{
		JSONObject jsonBody = new JSONObject();
		AppConfig info = AppConfig.GetInfo();
		SharedPreferences settings = info.getSharedPreferences();
		if ( settings != null ) {
			m_strPhone = settings.getString("IMAccount", "");
			m_strGuid = settings.getString("IMGUID", "");
			// The app id is read only when preferences exist; if they don't, it keeps its earlier
			// value.
			m_strAppId = info.GetAppId();
	    }
		
		try 
		{  
			jsonBody.put("AppId", m_strAppId);
			jsonBody.put("Guid", m_strGuid); 
			jsonBody.put("ToPhone", m_strPhone); 
			// The id is sent as a decimal string, e.g. 15 becomes "15".
			jsonBody.put("ChatID", String.valueOf(chatId)); 
		}  
		catch (JSONException e) 
		{  
		    e.printStackTrace();  
		}  
 
		return jsonBody;
	}
	
	public Byte DecodeJSON(JSONObject jsonResult)
	{
		Byte errCode = ServerRespDefine.RESP_GET_PUSHCONTENT_SUCCESS;
		// Cleared first, so a failed reply leaves GetPushMsgContent returning "".
		m_strContent = "";
		
		try 
		{
			m_strErrCode = jsonResult.getString("errCode");
			m_strErrMsg = jsonResult.getString("errMsg");
			
			if (m_strErrCode.length() > 0)
			{
				errCode = ServerRespDefine.RESP_GET_PUSHCONTENT_ERROR;
			}
			else
			{
				// A missing Content key on an otherwise successful reply lands in the
				// JSONException handler and reports the network error.
				m_strContent = jsonResult.getString("Content");
			}
			
		} catch (NullPointerException e) {
			errCode = ServerRespDefine.RESP_GET_PUSHCONTENT_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace(); 
		} catch (JSONException e) {  
            errCode = ServerRespDefine.RESP_GET_PUSHCONTENT_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace();
        } 
		return errCode;
	}
}
