/*
 * Builds the JSON request that sends one chat message, and decodes the server's reply into error
 * fields and a list of ChatItem objects. PackageBody loads the sender account, GUID and app id
 * into fields. DecodeJSON later compares each returned chat's speaker with that stored account, so
 * PackageBody is expected to run first on the same instance. The decoded state stays in fields,
 * and the getters read it after DecodeJSON returns.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ChatItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImSendMsg
{
	// JSON path
	private static final String[] REQUEST_TAG  = {"AppId", "Guid", "ChatID", "UniqueId", "SayPhone", "ToPhone", "Content", "ContentType", "Funkey", "FunBody"};
	/**
	 * Both tables are read by position: PackageBody writes REQUEST_TAG in index order. DecodeJSON
	 * reads RESPONSE_TAG 0 to 4 at the top level and 6 to 15 inside each entry of the "Chats"
	 * array at index 5. Inserting a name therefore shifts every later lookup.
	 */
	private static final String[] RESPONSE_TAG = {"errCode", "errMsg", "CustPhone", "MessageId", "UniqueId", "Chats", 
												  "ChatID", "Content", "DataTime", "MessageID", "ToPhone", "SayPhone", "ContentType", "Funkey", "FunBody", "errCode"};
	// === Variables	
	// Post to ws
	protected String 	m_dcChat_SayPhone = "";        
	protected String 	m_dcChat_Guid 	  = "";        
	protected String 	m_dcChat_AppId 	  = "";	
	/**
	 * Set by DecodeJSON from the first chat entry only, and left unchanged when that entry has no
	 * ChatID or the reply has no chats.
	 */
	protected int		m_nChatID		  = 0;
	// Return value from ws
	protected String 	m_CustPhone   = "";
	/**
	 * DecodeJSON never resets these, so a successful reply that omits MessageId or UniqueId keeps
	 * the earlier value.
	 */
	protected String 	m_strMessageId= "";
	protected int    	m_nUniqueId   = 0;
	protected String 	m_errCode     = "";		// Return code
	protected String 	m_errMsg 	  = "";		// Return message
	protected String 	m_strAccount  = "";
	protected ArrayList<HashMap<String, String>> m_ChatSendResults = new ArrayList<HashMap<String, String>>();
	/**
	 * Cleared at the start of each DecodeJSON, and GetChatInfo returns this same list, so a caller
	 * holding it sees it refilled by the next decode.
	 */
	protected ArrayList<ChatItem> m_Chats = new ArrayList<ChatItem>();
	    
    public ImSendMsg()
    {    	
    }
    
    public String GetErrorCode()
    {
    	return m_errCode;
    } 
    
    public String GetErrorMsg()
    {
    	return m_errMsg;
    }
	    	
    public int GetUniqueId()
    {
    	return m_nUniqueId; 
    }
    
    public int GetChatID()
    {
    	return m_nChatID;
    }
    
    public void SetErrorMsg(String errMsg)
    {
    	m_errMsg = errMsg;
    }
    
    public ArrayList<ChatItem> GetChatInfo()
    {
    	return m_Chats;
    }

    
    /**
     * Returns -1 when no MessageId has been decoded; otherwise it parses the stored text as a
     * decimal int, so "42" gives 42.
     */
    public int GetMessageId()
    {
    	int nMessageId = -1;
    	if (m_strMessageId.length() > 0)
    	{
    		nMessageId = Integer.valueOf(m_strMessageId);
    	}    	
    	return nMessageId;
    }
    
    /**
     * Numbers and the content type are sent as strings: nChatId 7 and chContentType '1' become
     * "ChatID":"7" and "ContentType":"1". A JSONException is only printed, so the body may be
     * partly filled.
     */
    public JSONObject PackageBody(ChatItem a_chatItem)
    {   	
    	JSONObject body = new JSONObject();
		SharedPreferences settings = AppConfig.GetInfo().getSharedPreferences();
		if (settings != null)
		{
			m_dcChat_SayPhone = settings.getString("IMAccount", "");
			m_dcChat_Guid 	  = settings.getString("IMGUID", "");
			m_dcChat_AppId 	  = AppConfig.GetInfo().GetAppId();
		}

		try 
    	{    
			body.put(REQUEST_TAG[0], m_dcChat_AppId);
			body.put(REQUEST_TAG[1], m_dcChat_Guid);
			body.put(REQUEST_TAG[2], String.valueOf(a_chatItem.nChatId));
			body.put(REQUEST_TAG[3], String.valueOf(a_chatItem.nSeqID));
			body.put(REQUEST_TAG[4], a_chatItem.strSayPhone);
			body.put(REQUEST_TAG[5], a_chatItem.strToPhone);
			body.put(REQUEST_TAG[6], a_chatItem.strMessage);
			body.put(REQUEST_TAG[7], String.valueOf(a_chatItem.chContentType));
			body.put(REQUEST_TAG[8], a_chatItem.strFunkey);
			body.put(REQUEST_TAG[9], a_chatItem.strFunBody);
		} 
    	catch (JSONException e) 
    	{
    		e.printStackTrace();
		} 
    	return body;
    }

    /**
     * Returns RESP_SENDMSG_ERROR for a non-empty errCode and for any parse failure, where errMsg
     * becomes the network error text. Otherwise it returns RESP_SENDMSG_SUCCESS.
     */
    public Byte DecodeJSON(JSONObject jsonObject)
    {
    	Byte retByte = ServerRespDefine.RESP_SENDMSG_SUCCESS;
    	m_Chats.clear();
    	m_errMsg = "";
    	m_errCode = "";
    
		try 
		{
			
			if (jsonObject.has(RESPONSE_TAG[0]))
				m_errCode = jsonObject.getString(RESPONSE_TAG[0]);	// Error code.   
			
			if (jsonObject.has(RESPONSE_TAG[1]))
				m_errMsg = jsonObject.getString(RESPONSE_TAG[1]);	// Error message.	
			
    		if (m_errCode != null && m_errCode.length() > 0 )
    		{        
    			retByte = ServerRespDefine.RESP_SENDMSG_ERROR;
    		}
    		else
    		{
    			
    			if (jsonObject.has(RESPONSE_TAG[2]))
    				m_CustPhone = jsonObject.getString(RESPONSE_TAG[2]);	
    			if (jsonObject.has(RESPONSE_TAG[3]))
    				m_strMessageId = jsonObject.getString(RESPONSE_TAG[3]);		// message id
    			if (jsonObject.has(RESPONSE_TAG[4]))
    				m_nUniqueId = Integer.valueOf(jsonObject.getString(RESPONSE_TAG[4]));
    			
    			// chat info arrays (Chat id & chat message pairs)
    			if (jsonObject.has(RESPONSE_TAG[5]) && !jsonObject.isNull(RESPONSE_TAG[5]))
    			{
					// A "Chats" key that is present but JSON null is skipped, leaving m_Chats
					// empty.
					JSONArray json_array_chats = jsonObject.getJSONArray(RESPONSE_TAG[5]);				
					int count = json_array_chats.length();
				
					for (int i = 0; i < count; i++)
					{
						JSONObject chatItemJson = json_array_chats.getJSONObject(i);
				
						ChatItem chatItem = new ChatItem();
						String tmpContentType;
						if (chatItemJson.has(RESPONSE_TAG[6]))
						{
							chatItem.nChatId = chatItemJson.getInt(RESPONSE_TAG[6]);
							// only record the first chat id
							if (i == 0)
							{
								m_nChatID = chatItem.nChatId;
							}							
						}
						if (chatItemJson.has(RESPONSE_TAG[7]))
							chatItem.strMessage = chatItemJson.getString(RESPONSE_TAG[7]);
						if (chatItemJson.has(RESPONSE_TAG[8]))
							chatItem.strDataTime = chatItemJson.getString(RESPONSE_TAG[8]);
						if (chatItemJson.has(RESPONSE_TAG[9]))
							chatItem.nMessageId = Integer.valueOf(chatItemJson.getString(RESPONSE_TAG[9]));
						if (chatItemJson.has(RESPONSE_TAG[10]))
							chatItem.strToPhone = chatItemJson.getString(RESPONSE_TAG[10]);
						if (chatItemJson.has(RESPONSE_TAG[11]))
							chatItem.strSayPhone = chatItemJson.getString(RESPONSE_TAG[11]);
						// Only the first character of the returned content type is kept, so "3"
						// becomes '3'; a missing, null or empty value becomes '0'.
						if (chatItemJson.has(RESPONSE_TAG[12]) && !chatItemJson.isNull(RESPONSE_TAG[12]))
						{
							tmpContentType = chatItemJson.getString(RESPONSE_TAG[12]);
							if (tmpContentType.length() > 0 )
								chatItem.chContentType = tmpContentType.charAt(0);
							else
								chatItem.chContentType = '0';
						}
						else
						{
							chatItem.chContentType = '0';
						}
						if (chatItemJson.has(RESPONSE_TAG[13]))
							chatItem.strFunkey = chatItemJson.getString(RESPONSE_TAG[13]);
						if (chatItemJson.has(RESPONSE_TAG[14]))
							chatItem.strFunBody = chatItemJson.getString(RESPONSE_TAG[14]);						
						
						// Compares with the account loaded by PackageBody; before any such call it
						// is "", so only chats with an empty SayPhone count as the user's own.
						if (m_dcChat_SayPhone.equals(chatItem.strSayPhone))
							chatItem.bIsMySpeaker = true;
						else
							chatItem.bIsMySpeaker = false;

						// '1' by default, and '2' only when the entry carries an errCode whose
						// value is an empty string.
						chatItem.chIsSuccess = '1';
						if (chatItemJson.has(RESPONSE_TAG[15]))
						{
							String strErrCode = chatItemJson.getString(RESPONSE_TAG[15]);
							if (strErrCode != null && strErrCode.length() == 0 )
							{
								chatItem.chIsSuccess = '2';
							}
						}
						
						m_Chats.add(chatItem);
					}
    			}				
    		}
		} 
    	catch (NullPointerException ex) 
    	{   
    		retByte = ServerRespDefine.RESP_SENDMSG_ERROR;
    		m_errMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			ex.printStackTrace();
		}
		catch (JSONException ex) 
		{
			retByte = ServerRespDefine.RESP_SENDMSG_ERROR;
			m_errMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			ex.printStackTrace();
		}
		
		return retByte;
    }
    
    /**
     * Each pair of hex digits becomes one byte, high digit first: "1F" gives (1 << 4) + 15 = 31,
     * and "FF" gives 255, which is the byte -1.
     */
    public static byte[] hexStringToByteArray(String s) 
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

}
