/*
 * Builds a request listing chat ids to delete for the signed-in account and decodes the reply into
 * a status byte. PackageBody fills in the account and GUID from shared preferences and wraps each
 * id in its own object. DecodeJSON then sets the result and error-code fields read by GetResult
 * and GetErrCode, using the push-message delete codes.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImDeleteMultiMsg 
{
	private String m_strPhone = "";
	private String m_strGuid = "";

	private String m_strErrCode = "";
	private String m_strResult = "";

	public ImDeleteMultiMsg() {
		
	}

	public String GetErrCode(){
		return m_strErrCode; 
	}
	
	public String GetResult(){
		return m_strResult;
	}
	
	public JSONObject PackageBody(ArrayList<Integer> arDeleteChatIdList)
	{
		JSONObject jsonBody = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		AppConfig info = AppConfig.GetInfo();
		SharedPreferences settings = info.getSharedPreferences();
		if ( settings != null ) {
			m_strPhone = settings.getString("IMAccount", "");
			m_strGuid = settings.getString("IMGUID", "");
	    }
		
		try 
		{  
			jsonBody.put("Guid", m_strGuid);
			jsonBody.put("Account", m_strPhone);
			
			{
				int nNums = arDeleteChatIdList.size();
				for (int i = 0; i < nNums; i++) 
				{
					JSONObject json = new JSONObject();
					// Here the id is put as a JSON number, e.g. [3, 7] becomes
					// [{"ChatId":3},{"ChatId":7}].
					json.put("ChatId", arDeleteChatIdList.get(i));
	        		
	        		jsonArray.put(json);
				}
				// An empty id list still sends "DeleteChatIdList": [].
				jsonBody.put("DeleteChatIdList", jsonArray);
			}
			
		}  
		catch (JSONException e) 
		{  
		    e.printStackTrace();  
		}  
 
		return jsonBody;
	}
	
	public Byte DecodeJSON(JSONObject jsonResult)
	{
		// Only a non-empty errCode or an exception turns this into the error code; the Result text
		// itself is not inspected.
		Byte errCode = ServerRespDefine.RESP_DELETE_PUSH_MSG_SUCCESS;
		
		try 
		{
			m_strResult = jsonResult.getString("Result");
			m_strErrCode = jsonResult.getString("errCode");
			
			if (m_strErrCode.length() > 0)
			{
				errCode = ServerRespDefine.RESP_DELETE_PUSH_MSG_ERROR;
			}
			
		} catch (NullPointerException e) {
			errCode = ServerRespDefine.RESP_DELETE_PUSH_MSG_ERROR;
			m_strResult = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace(); 
		} catch (JSONException e) {  
            errCode = ServerRespDefine.RESP_DELETE_PUSH_MSG_ERROR;
			m_strResult = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace();
        } 
		return errCode;
	}
}
