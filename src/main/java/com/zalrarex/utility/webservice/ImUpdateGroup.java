/*
 * Builds the request that renames a group and adds or removes its members, then checks the
 * server's reply. The constructor reads the account, GUID and app id once, so an existing instance
 * does not see later preference changes. PackageBody records the group id, and DecodeJSON expects
 * the reply's UniqueId to echo it, so PackageBody must be called first on the same instance.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImUpdateGroup 
{
	private String 			m_strAccount	= "";
	private String 			m_strGuid		= "";
	private String 			m_strAppId		= "";
	private String 			m_strGroupName	= "";
	private String 			m_strUniqueId	= "";
    private BuddyItem       m_Chairman      = new BuddyItem();
    /**
     * Holds the reply's "UpdateId"; it stays 0 until a reply carries one and keeps the older value
     * when a later reply omits it.
     */
    private int             m_nVerUpdateId  = 0;
	private String 			m_strErrCode	= "";
	private String 			m_strErrMsg		= "";
	
    public ImUpdateGroup()
    {
		SharedPreferences settings = AppConfig.GetInfo().getSharedPreferences();
		if (settings != null)
		{
			m_strAccount 	= settings.getString("IMAccount", "");
			m_strGuid 		= settings.getString("IMGUID", "");
			m_strAppId 		= AppConfig.GetInfo().GetAppId();
		}		
    }
    
    public String GetErrCode()
    {
    	return m_strErrCode;
    }
    
    public String GetErrMsg()
    {
    	return m_strErrMsg;
    }
    
    public BuddyItem GetChairman()
    {
    	return m_Chairman;
    }
    
    public String getGroupNameString()
    {
        return m_strGroupName;
    }

    public int GetGroupInfoVersionUpdateId()
	{
		return m_nVerUpdateId;
	}
    
    /**
     * Both lists go into one "Members" array, all additions first with UpdateFlag "+", then all
     * removals with "-". Adding A and removing B yields
     * [{"Account":A,"UpdateFlag":"+"},{"Account":B,"UpdateFlag":"-"}], and empty lists give an
     * empty array.
     */
    public JSONObject PackageBody(String a_strGroupId, String a_strGroupName, ArrayList<BuddyItem> a_AddList, ArrayList<BuddyItem> a_DelList)
    {   	
    	JSONObject body = new JSONObject();
    	m_strUniqueId = a_strGroupId;
    	m_strGroupName = a_strGroupName;

		Log.d("LIB", String.format("[Alden][UpdateGroupToWS]"));
		
    	try 
    	{    		    		
			body.put("Account", m_strAccount);
			body.put("AppId", m_strAppId);
			body.put("Guid", m_strGuid);
			body.put("UniqueId", m_strUniqueId);
			body.put("GroupAccount", a_strGroupId);
			body.put("GroupName", a_strGroupName);
			  
            JSONArray jsonArrayMember = new JSONArray();

			JSONObject member;
			int nAddCount = a_AddList.size();
			// add list
			for (int i = 0; i < nAddCount; i++)
			{
			    member = new JSONObject();
				member.put("Account", a_AddList.get(i).strAccount );
				member.put("UpdateFlag", "+");
				jsonArrayMember.put(member);

			    // The text "null" only fills the log line when the nickname is missing or empty;
			    // it is never put in the request.
			    String szName = "null";
			    if (a_AddList.get(i).strNickName != null && a_AddList.get(i).strNickName.length() > 0)
                {
                    szName = a_AddList.get(i).strNickName;
                }
                Log.d("LIB", String.format("[Alden][UpdateGroupToWS][%s][%s][%s]", "+", a_AddList.get(i).strAccount, szName));
			}

			// delete list
			int nDelCount = a_DelList.size();
			for (int n = 0; n < nDelCount; n++)
			{
                member = new JSONObject();
                member.put("Account", a_DelList.get(n).strAccount);
                member.put("UpdateFlag", "-");
                jsonArrayMember.put(member);

                String szName = "null";
                if (a_DelList.get(n).strNickName != null && a_DelList.get(n).strNickName.length() > 0)
                {
                    szName = a_DelList.get(n).strNickName;
                }
                Log.d("LIB", String.format("[Alden][UpdateGroupToWS][%s][%s][%s]", "-", a_DelList.get(n).strAccount, szName));
			}
			
			body.put("Members", jsonArrayMember);
					  
		} 
    	catch (JSONException e) 
    	{
    		e.printStackTrace();
		}
		finally
		{
			// Returning from finally hands back the body even after a JSONException, possibly
			// without later keys such as "Members".
			return body;
		}
    }
 

    /**
     * Success needs an empty errCode and a UniqueId equal to the group id given to PackageBody. A
     * reply without UniqueId compares "" with that id, so it fails for any non-empty group id.
     */
    public Byte DecodeJSON(JSONObject jsonObject)
    {
    	Byte retByte = ServerRespDefine.RESP_UPDATE_GROUP_SUCCESS;
		String strUniqueId = "";
    
    	m_strErrMsg = "";
		try 
		{
			if (jsonObject.has("errCode"))
				m_strErrCode = jsonObject.getString("errCode");	// Error code.   
			
			if (jsonObject.has("errMsg"))
				m_strErrMsg = jsonObject.getString("errMsg");	// Error message.	
			
			if (jsonObject.has("UpdateId"))
				m_nVerUpdateId = jsonObject.getInt("UpdateId");
			
			if (jsonObject.has("UniqueId"))
			{
				strUniqueId = jsonObject.getString("UniqueId");
			}			
			
    		if (m_strErrCode.length() > 0 || m_strUniqueId.equals(strUniqueId) == false)
    		{        
    			retByte = ServerRespDefine.RESP_UPDATE_GROUP_ERROR;
    		}
		} 
    	catch (NullPointerException ex) 
    	{   
    		// A null reply reports RESP_NETWORK_ERROR, while a malformed one reports
    		// RESP_UPDATE_GROUP_ERROR.
    		retByte = ServerRespDefine.RESP_NETWORK_ERROR;
    		m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			ex.printStackTrace();
		}
		catch (JSONException ex) 
		{
			retByte = ServerRespDefine.RESP_UPDATE_GROUP_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			ex.printStackTrace();
		}
		
		return retByte;
    }

}
