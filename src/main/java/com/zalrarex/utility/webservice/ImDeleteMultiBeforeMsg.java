/*
 * Builds a request to delete messages for several conversations, each identified by an account and
 * its latest chat id, and decodes the reply into a status byte. PackageBody reads the account and
 * GUID from shared preferences and adds one entry per LastMsgItem. DecodeJSON afterwards stores
 * the result text and error code for GetResult and GetErrCode, using the message-list delete
 * codes.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.LastMsgItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImDeleteMultiBeforeMsg 
{
	private String m_strAccount = "";
	private String m_strGuid = "";

	private String m_strErrCode = "";
	private String m_strResult = "";

	public ImDeleteMultiBeforeMsg() {
		
	}

	public String GetErrCode(){
		return m_strErrCode; 
	}
	
	public String GetResult(){
		return m_strResult;
	}
	
	public JSONObject PackageBody(ArrayList<LastMsgItem> arChatIds)
	{
		JSONObject jsonBody = new JSONObject();
		AppConfig info = AppConfig.GetInfo();
		SharedPreferences settings = info.getSharedPreferences();
		if ( settings != null ) {
			m_strAccount = settings.getString("IMAccount", "");
			m_strGuid = settings.getString("IMGUID", "");
	    }
		
		try 
		{  
			jsonBody.put("Account", m_strAccount);
			jsonBody.put("Guid", m_strGuid);
			
    		JSONArray jsonArray = new JSONArray();
    		int nNums = arChatIds.size();
    		for (int i = 0 ; i < nNums ; i++) 
    		{
    			JSONObject json = new JSONObject();
        		json.put("Account", arChatIds.get(i).strAccount);
        		// The chat id is sent as a decimal string, e.g. nLatestChatId 42 becomes "42".
        		// ImDeleteMultiMsg sends its ids as numbers instead.
        		json.put("ChatId", String.valueOf(arChatIds.get(i).nLatestChatId));
        		
        		jsonArray.put(json);
    		}
    		jsonBody.put("DeleteMsgList", jsonArray); 
		}  
		catch (JSONException e) 
		{  
		    e.printStackTrace();  
		}  
		
		return jsonBody;
	}
	
	public Byte DecodeJSON(JSONObject jsonResult)
	{
		// m_strResult is not cleared first. On success it is overwritten by the reply, and on any
		// exception by the network message.
		Byte errCode = ServerRespDefine.RESP_DELETE_MSGLIST_SUCCESS;
		
		try 
		{
			// Result is read before errCode, so a reply lacking errCode still ends with the
			// network message as its result and the error code returned.
			m_strResult = jsonResult.getString("Result");
			m_strErrCode = jsonResult.getString("errCode");
			
			if (m_strErrCode.length() > 0)
			{
				errCode = ServerRespDefine.RESP_DELETE_MSGLIST_ERROR;
			}
			
		} catch (NullPointerException e) {
			errCode = ServerRespDefine.RESP_DELETE_MSGLIST_ERROR;
			m_strResult = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace(); 
		} catch (JSONException e) {  
            errCode = ServerRespDefine.RESP_DELETE_MSGLIST_ERROR;
			m_strResult = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace();
        } 
		return errCode;
	}
}
