/*
 * Requests the broadcast push list for the signed-in account and parses each returned chat into a
 * PushItem. PackageBody builds the same AppId/Guid/ToPhone/ChatID body as the single-content
 * request. DecodeJSON clears the held list, refills it from "Chats" and picks a status byte;
 * GetPushList, GetErrCode and GetErrMsg expose the results. The list object is created once and
 * reused, so callers holding it see it change on the next decode.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.PushItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImGetBroadCastList 
{
	private String m_strPhone = "";
	private String m_strGuid = "";
	private String m_strAppId = "";
	/**
	 * This is the live list returned by GetPushList; DecodeJSON clears and refills this same
	 * object.
	 */
	private ArrayList<PushItem> m_arPushList;

	private String m_strErrCode = "";
	private String m_strErrMsg = "";

	public ImGetBroadCastList() {
		m_arPushList = new ArrayList<PushItem>();
	}

	public String GetErrCode(){
		return m_strErrCode; 
	}
	
	public String GetErrMsg(){
		return m_strErrMsg;
	}

	public ArrayList<PushItem> GetPushList() {
		return m_arPushList;
	}
	
	public JSONObject PackageBody(int chatId)
	{
		JSONObject jsonBody = new JSONObject();
		AppConfig info = AppConfig.GetInfo();
		SharedPreferences settings = info.getSharedPreferences();
		if ( settings != null ) {
			m_strPhone = settings.getString("IMAccount", "");
			m_strGuid = settings.getString("IMGUID", "");
			m_strAppId = info.GetAppId();
	    }
		
		try 
		{  
			jsonBody.put("AppId", m_strAppId);
			jsonBody.put("Guid", m_strGuid); 
			jsonBody.put("ToPhone", m_strPhone); 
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
		Byte errCode = ServerRespDefine.RESP_GET_PUSHLIST_SUCCESS;
		// Cleared up front, so an error reply leaves an empty list.
		m_arPushList.clear();
		
		try 
		{
			m_strErrCode = jsonResult.getString("errCode");
			m_strErrMsg = jsonResult.getString("errMsg");
			
			if (m_strErrCode.length() > 0)
			{
				errCode = ServerRespDefine.RESP_GET_PUSHLIST_ERROR;
			}
			else
			{
				JSONArray jsonArray = jsonResult.getJSONArray("Chats");

				int nLen = jsonArray.length();
				for (int i = 0 ; i < nLen ; i++)
				{
					JSONObject json = jsonArray.getJSONObject(i);
				
					PushItem pushItem = new PushItem();
					pushItem.strTitle = json.getString("Title");
					pushItem.strContent = json.getString("Content");
					pushItem.strSendTime = json.getString("DataTime");
					// ChatID and BroadcastOffice arrive as strings and are parsed only when
					// non-empty. For example, "12" sets nChatId to 12, while an empty string
					// leaves the PushItem default.
					String strChatId = json.getString("ChatID");
					if ((strChatId != null) && (strChatId.length() > 0))
						pushItem.nChatId = Integer.valueOf(strChatId);
					String strType = json.getString("BroadcastOffice");
					if ((strType != null) && (strType.length() > 0))
						pushItem.nType = Integer.valueOf(strType);
								
					m_arPushList.add(pushItem);
				}
			}
			
		} catch (NullPointerException e) {
			// Failures here report RESP_NETWORK_ERROR rather than the list error code. Items added
			// before the failure remain in the list.
			errCode = ServerRespDefine.RESP_NETWORK_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace(); 
		} catch (JSONException e) {  
            errCode = ServerRespDefine.RESP_NETWORK_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace();
        }
		
		// Check list count
		if ((errCode == ServerRespDefine.RESP_GET_PUSHLIST_SUCCESS)
				&& (m_arPushList.size() <= 0)) 
		{
			// A successful reply with an empty Chats array returns RESP_DO_NOTHING instead of
			// success.
			errCode = ServerRespDefine.RESP_DO_NOTHING;
		}
		
		return errCode;
	}
}
