/*
 * Requests profile details for one or more users and decodes the reply into UserItem objects.
 * PackageBody and PackageBodyView build the same body and differ only in the View flag, "N" or
 * "Y"; both record the queried accounts for log lines. DecodeJSON requires errMsg and errCode,
 * reads an optional userList and builds one UserItem per entry from whichever of eight optional
 * keys are present. It then returns the user-info error code when errCode is non-empty, the
 * network error on a parse failure, and success otherwise.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.utility.define.UserItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysGetUserInfo 
{
	private static final String TAG = "SysGetUserInfo";
	
	private String m_strErrCode;
	private String m_strErrMsg;
	private String m_strAccounts;
	/**
	 * Created once; DecodeJSON appends without clearing, so decoding twice on one instance
	 * accumulates users from both replies.
	 */
	private List<UserItem> m_userItems;
	
	public SysGetUserInfo()
	{
		m_strErrCode = "";
		m_strErrMsg = "";
		m_strAccounts = "";
		m_userItems = new ArrayList<UserItem>();
	}
	
	public String GetErrCode()
	{
		return m_strErrCode;
	}
	
	public String GetErrMsg()
	{
		return m_strErrMsg;
	}
	
	public List<UserItem> GetUserItems()
	{
		return m_userItems;
	}
	
	/**
	 * strAccount goes in Account and strAccounts is passed as given in QueryUsers; only
	 * strAccounts is kept for logging.
	 */
	public JSONObject PackageBody(Context context, String strAccount, String strAccounts)
	{
		m_strAccounts = strAccounts;
		
		JSONObject jsonInput = new JSONObject();
		SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();
		
		try 
		{
			jsonInput.put("App", AppConfig.GetInfo().GetAppNameSpace());
			jsonInput.put("AppId", AppConfig.GetInfo().GetAppId());		
			jsonInput.put("Guid", sharedPreferences.getString("IMGUID", ""));		
			jsonInput.put("Account", strAccount);
			jsonInput.put("QueryUsers", strAccounts);
			// View is "N" here and "Y" in PackageBodyView; nothing else in the two bodies differs.
			jsonInput.put("View", "N");
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return jsonInput;
	}
	
	public JSONObject PackageBodyView(Context context, String strAccount, String strAccounts)
	{
		m_strAccounts = strAccounts;
		
		JSONObject jsonInput = new JSONObject();
		SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();
		
		try 
		{
			jsonInput.put("App", AppConfig.GetInfo().GetAppNameSpace());
			jsonInput.put("AppId", AppConfig.GetInfo().GetAppId());		
			jsonInput.put("Guid", sharedPreferences.getString("IMGUID", ""));		
			jsonInput.put("Account", strAccount);
			jsonInput.put("QueryUsers", strAccounts);
			jsonInput.put("View", "Y");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return jsonInput;
	}
	
	public Byte DecodeJSON(JSONObject job)
	{
		Byte errorCode = ServerRespDefine.RESP_GET_USER_INFO_SUCCESS;
		String strName, strValue;
		try
		{
			// 取得errMsg
			strName = "errMsg";
			// errMsg and errCode are both required; a missing key throws JSONException and is
			// reported as a network error.
			strValue = job.getString(strName);
			m_strErrMsg = strValue;
			
			// 取得errCode
			strName = "errCode";
			strValue = job.getString(strName);
			m_strErrCode = strValue;
			
			strName = "userList";
			// An absent userList is not an error: the list stays as it was and the result depends
			// only on errCode.
			if(job.has(strName))
			{
				JSONArray userJSONArray = job.getJSONArray(strName);
				for(int i=0; i < userJSONArray.length(); i++)
				{
					// 使用者項目
					UserItem userItem = new UserItem();
					
					JSONObject nodeJSONObject = userJSONArray.getJSONObject(i);
		            
		            // userId
					strName = "userId";
					// Each user key is optional and a missing one only logs; getString turns a
					// JSON number into text, so a numeric id or phone is stored in string form.
					if(nodeJSONObject.has(strName))
		            {
		                String strUserId = nodeJSONObject.getString(strName);
		                userItem.setStrUserId(strUserId);
		                Log.d(TAG, TAG + "(Decode): userId = "+ strUserId);
		            }else
		            {
		            	Log.d(TAG, TAG + "(Decode): userId not in JSON String");
		            }
		            
		            // userName
					strName = "userName";
					if(nodeJSONObject.has(strName))
		            {
		                String strUserName = nodeJSONObject.getString(strName);
		                userItem.setStrUserName(strUserName);
		                Log.d(TAG, TAG + "(Decode): userName = "+ strUserName);
		            }else
		            {
		            	Log.d(TAG, TAG + "(Decode): userName not in JSON String");
		            }
					
					// officeTel
					strName = "officeTel";
					if(nodeJSONObject.has(strName))
		            {
		                String strOfficeTel = nodeJSONObject.getString(strName);
		                userItem.setStrOfficeTel(strOfficeTel);
		                Log.d(TAG, TAG + "(Decode): officeTel = "+ strOfficeTel);
		            }else
		            {
		            	Log.d(TAG, TAG + "(Decode): officeTel not in JSON String");
		            }
		            
					// mobilePhone
					strName = "mobilePhone";
					if(nodeJSONObject.has(strName))
		            {
		                String strMobilePhone = nodeJSONObject.getString(strName);
		                userItem.setStrMobilePhone(strMobilePhone);
		                Log.d(TAG, TAG + "(Decode): mobilePhone = "+ strMobilePhone);
		            }else
		            {
		            	Log.d(TAG, TAG + "(Decode): mobilePhone not in JSON String");
		            }
		            
		            // telephone
					strName = "telephone";
					if(nodeJSONObject.has(strName))
		            {
		                String strTelephone = nodeJSONObject.getString(strName);
		                userItem.setStrTelephone(strTelephone);
		                Log.d(TAG, TAG + "(Decode): telephone = "+ strTelephone);
		            }else
		            {
		            	Log.d(TAG, TAG + "(Decode): telephone not in JSON String");
		            }
		            
		            // photo
					strName = "photo";
					if(nodeJSONObject.has(strName))
		            {
		                String strPhoto = nodeJSONObject.getString(strName);
		                userItem.setStrPhoto(strPhoto);
		                Log.d(TAG, TAG + "(Decode): photo = "+ strPhoto);
		            }else
		            {
		            	Log.d(TAG, TAG + "(Decode): photo not in JSON String");
		            }
		            
		            // deptName
					strName = "deptName";
					if(nodeJSONObject.has(strName))
		            {
		                String strDeptName = nodeJSONObject.getString(strName);
		                userItem.setStrDeptName(strDeptName);
		                Log.d(TAG, TAG + "(Decode): deptName = "+ strDeptName);
		            }else
		            {
		            	Log.d(TAG, TAG + "(Decode): deptName not in JSON String");
		            }
		            
		            // userAlias
					strName = "userAlias";
					if(nodeJSONObject.has(strName))
		            {
		                String userAlias = nodeJSONObject.getString(strName);
		                userItem.setStrUserAlias(userAlias);
		                Log.d(TAG, TAG + "(Decode): userAlias = "+ userAlias);
		            }else 
		            {
		            	Log.d(TAG, TAG + "(Decode): userAlias not in JSON String");
		            }
					
		            // Added even when none of the eight keys was present.
		            m_userItems.add(userItem);
				}
				
				Log.i(TAG, TAG + "(Decode): Get UserInfo Success, UserIds = " + m_strAccounts);
			}
			
			// Checked after the list is filled, so with a non-empty errCode the parsed users stay
			// in m_userItems even though the error code is returned.
			if(m_strErrCode.length() > 0)
	        {
	        	errorCode = ServerRespDefine.RESP_GET_USER_INFO_ERROR;
	        	Log.e(TAG, TAG + "(Decode): Fail to get UserInfo, UserIds = " + m_strAccounts);
	        	return errorCode;
	        }
			
			
		}
		catch (NullPointerException e) 
		{
			errorCode = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			errorCode = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		} 
		
		return errorCode;
	}
}
