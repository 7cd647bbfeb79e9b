/*
 * Fetches the buddy list of the signed-in account and turns each returned customer into a
 * BuddyItem. PackageBody reads the phone, GUID and app id from configuration into the request.
 * DecodeJSON then replaces the held list when errCode is empty and sets the error fields, all of
 * which are read back through the getters.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImGetBuddy 
{
	private String m_strCustomer_Phone = "";
	private String m_strCustomer_Guid = "";
	private String m_strCustomer_AppId = "";

	private String m_strErrCode = "";
	private String m_strErrMsg = "";
	
	/**
	 * This field is package-visible and returned directly by GetCustomers, so callers share this
	 * one list.
	 */
	ArrayList<BuddyItem> m_Customers = null;

	public ImGetBuddy() {
		m_Customers = new ArrayList<BuddyItem>();
	}

	public String GetErrCode(){
		return m_strErrCode; 
	}
	
	public String GetErrMsg(){
		return m_strErrMsg;
	}

	public ArrayList<BuddyItem> GetCustomers() {
		return m_Customers;
	}
	
	public JSONObject PackageBody()
	{
		JSONObject jsonBody = new JSONObject();
		AppConfig info = AppConfig.GetInfo();
		SharedPreferences settings = info.getSharedPreferences();
		if ( settings != null ) {
			m_strCustomer_Phone = settings.getString("IMAccount", "");
			m_strCustomer_Guid = settings.getString("IMGUID", "");
			m_strCustomer_AppId = info.GetAppId();
	    }
		
		try 
		{  
			jsonBody.put("Phone", m_strCustomer_Phone);
			jsonBody.put("Guid", m_strCustomer_Guid);
			jsonBody.put("AppId", m_strCustomer_AppId);
				}  
		catch (JSONException e) 
		{  
		    e.printStackTrace();  
		}  
 
		return jsonBody;
	}
	
	public Byte DecodeJSON(JSONObject jsonResult)
	{
		// Unlike the broadcast list, an empty customer array is still reported as success.
		Byte errCode = ServerRespDefine.RESP_GET_BUDDYS_SUCCESS;
		
		try 
		{
			m_strErrCode = jsonResult.getString("errCode");
			m_strErrMsg = jsonResult.getString("errMsg");
			
			if (m_strErrCode.length() > 0)
			{
				errCode = ServerRespDefine.RESP_GET_BUDDYS_ERROR;
			}
			else
			{
				JSONArray jsonArray = jsonResult.getJSONArray("Customers");
				// Cleared only after errCode is empty and "Customers" exists, so an error reply
				// keeps the previous call's list. A failure mid-loop leaves a partial list.
				m_Customers.clear();
				int nLen = jsonArray.length();
				for (int i = 0 ; i < nLen ; i++)
				{
					JSONObject json = jsonArray.getJSONObject(i);
				
					BuddyItem buddy = new BuddyItem();
					// The server's Phone field is stored as the buddy's account, the same field
					// the delete requests send back under "Account".
					buddy.strAccount = json.getString("Phone");
					buddy.strNickName = json.getString("Nickname");
					buddy.strState = json.getString("State");
					buddy.strIsBusy = json.getString("isBusy");
				
					m_Customers.add(buddy);
				}
			}
			
		} catch (NullPointerException e) {
			errCode = ServerRespDefine.RESP_GET_BUDDYS_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace(); 
		} catch (JSONException e) {  
            errCode = ServerRespDefine.RESP_GET_BUDDYS_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			e.printStackTrace();
        } 
		return errCode;
	}
}
