/*
 * Fetches and parses the left-drawer menu configuration made of blocks, push-message categories
 * and services. requestParameter supplies empid and hash form parameters from saved preferences,
 * while PackageBody is an empty JSON object. DecodeJSONString clears the three lists and expects a
 * top-level JSON array whose elements 0, 1 and 2 hold blockList, messageCategory and serviceList;
 * each entry becomes an item appended in server order. The getters return the live lists, so a
 * later decode empties what callers already hold. Nothing here sets the error code or message, so
 * they stay empty.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.utility.define.LeftDrawerBlockItem;
import com.dorbeza.srmApp.utility.define.LeftDrawerPushCategoryItem;
import com.dorbeza.srmApp.utility.define.LeftDrawerServiceItem;
import com.dorbeza.srmApp.utility.define.ServerResponseDefine;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysGetLeftDrawerList 
{
	private static final String	TAG = "SysGetLeftDrawerList";

	private String m_strRequestUrl;
	private String m_strErrCode;
	private String m_strErrMsg;
	
	/**
	 * Created once and reused: DecodeJSONString clears and refills these lists rather than
	 * replacing them.
	 */
	private ArrayList<LeftDrawerBlockItem> m_Blocks;
	private ArrayList<LeftDrawerPushCategoryItem> m_PushCategories;
	private ArrayList<LeftDrawerServiceItem> m_Services;
	
	public SysGetLeftDrawerList()
	{
		m_strRequestUrl = "";
		m_Blocks = new ArrayList<LeftDrawerBlockItem>();
		m_PushCategories = new ArrayList<LeftDrawerPushCategoryItem>();
		m_Services = new ArrayList<LeftDrawerServiceItem>();
		
		m_strErrCode = "";
		m_strErrMsg = "";
	}
	
	public String GetErrCode()
	{
		return m_strErrCode;
	}
	
	public String GetErrMsg()
	{
		return m_strErrMsg;
	}
	
	public ArrayList<LeftDrawerBlockItem> GetBlockList()
	{
		return m_Blocks;
	}
	
	public ArrayList<LeftDrawerPushCategoryItem> GetPushCategoryList()
	{
		return m_PushCategories;
	}
	
	public ArrayList<LeftDrawerServiceItem> GetServiceList()
	{
		return m_Services;
	}
	
	// 建立請求參數
	public List<BasicNameValuePair> requestParameter()
    {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair> ();
        SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();
        
        // With no preferences available the list is returned empty, with neither parameter.
        if(sharedPreferences != null)
        {
	        String IMCompanyUUID = sharedPreferences.getString("IMAccount", "");
	        params.add(new BasicNameValuePair("empid", IMCompanyUUID));
	        
	        String IMPassword = sharedPreferences.getString("IMPassword", "");
	        // The hash parameter carries the saved "IMPassword" value exactly as stored; no
	        // hashing happens here.
	        params.add(new BasicNameValuePair("hash", IMPassword));
        }

        return params;
    }
	
	public JSONObject PackageBody()
    {
        JSONObject jsonObject = new JSONObject();
        return jsonObject;
    }
	
	public Byte DecodeJSONString(String strJSON)
	{
		Byte errorCode = ServerResponseDefine.RESP_GET_LEFT_SLIDE_SUCCESS;
		
		// Cleared before parsing, so a failure part way leaves only what was parsed before it, for
		// example every block but no categories when element 1 is malformed.
		m_Blocks.clear();
		m_PushCategories.clear();
		m_Services.clear();
		
		String strValue;
		
		try
		{
			// The layout is positional: the array needs at least three objects in this order, and
			// fewer makes getJSONObject throw JSONException, giving the get-message error.
			JSONArray jsonArray = new JSONArray(strJSON);
			
			// 分區資料
			JSONObject blockJSONObject = jsonArray.getJSONObject(0);
			JSONArray blockJSONArray = blockJSONObject.getJSONArray("blockList");
			for(int i=0; i < blockJSONArray.length(); i++)
			{
				JSONObject messageJSONObject = blockJSONArray.getJSONObject(i);
				LeftDrawerBlockItem item = new LeftDrawerBlockItem();
				
				strValue = messageJSONObject.getString("id");
				// Numeric fields are read with getString, which also turns JSON numbers into text,
				// then Integer.valueOf; a non-numeric value throws NumberFormatException, which
				// neither catch handles, so it propagates to the caller.
				item.nId = Integer.valueOf(strValue);
				
				// Every key read with getString is required; a missing one throws JSONException
				// and stops the whole decode.
				strValue = messageJSONObject.getString("image");
				item.strImage = strValue;
				
				strValue = messageJSONObject.getString("name_zh_cn");
				item.strNameCn = strValue;
				
				strValue = messageJSONObject.getString("name_en");
				item.strNameEn = strValue;
				
				strValue = messageJSONObject.getString("name_zh_tw");
				item.strNameTw = strValue;
				
				strValue = messageJSONObject.getString("order");
				item.nOrder = Integer.valueOf(strValue);
				
				m_Blocks.add(item);
			}
			
			// 通知分類資料
			JSONObject pushCategoryJSONObject = jsonArray.getJSONObject(1);
			JSONArray pushCategoryJSONArray = pushCategoryJSONObject.getJSONArray("messageCategory");
			for(int i=0; i < pushCategoryJSONArray.length(); i++)
			{
				JSONObject messageJSONObject = pushCategoryJSONArray.getJSONObject(i);
				LeftDrawerPushCategoryItem item = new LeftDrawerPushCategoryItem();
				
				strValue = messageJSONObject.getString("id");
				item.nId = Integer.valueOf(strValue);
				
				// block_id is stored as given, with no check that a block with that id was parsed
				// above.
				strValue = messageJSONObject.getString("block_id");
				item.nBlockId = Integer.valueOf(strValue);
				
				strValue = messageJSONObject.getString("image");
				item.strImage = strValue;
				
				strValue = messageJSONObject.getString("name_zh_cn");
				item.strNameCn = strValue;
				
				strValue = messageJSONObject.getString("name_en");
				item.strNameEn = strValue;
				
				strValue = messageJSONObject.getString("name_zh_tw");
				item.strNameTw = strValue;
				
				strValue = messageJSONObject.getString("mapping");
				item.strMapping = strValue;
				
				strValue = messageJSONObject.getString("order");
				item.nOrder = Integer.valueOf(strValue);
				
				m_PushCategories.add(item);
			}
			
			// 服務資料
			JSONObject serviceJSONObject = jsonArray.getJSONObject(2);
			JSONArray serviceJSONArray = serviceJSONObject.getJSONArray("serviceList");
			for(int i=0; i < serviceJSONArray.length(); i++)
			{
				JSONObject messageJSONObject = serviceJSONArray.getJSONObject(i);
				LeftDrawerServiceItem item = new LeftDrawerServiceItem();
				
				strValue = messageJSONObject.getString("id");
				item.nId = Integer.valueOf(strValue);
				
				strValue = messageJSONObject.getString("block_id");
				item.nBlockId = Integer.valueOf(strValue);
				
				strValue = messageJSONObject.getString("action");
				// action goes through Integer.valueOf like the other numeric fields, so it must be
				// an integer string.
				item.nAction = Integer.valueOf(strValue);
				
				strValue = messageJSONObject.getString("image");
				item.strImage = strValue;
				
				strValue = messageJSONObject.getString("name_zh_cn");
				item.strNameCn = strValue;
				
				strValue = messageJSONObject.getString("name_en");
				item.strNameEn = strValue;
				
				strValue = messageJSONObject.getString("name_zh_tw");
				item.strNameTw = strValue;

				strValue = messageJSONObject.getString("url");
				item.strUrl = strValue;
				
				strValue = messageJSONObject.getString("order");
				item.nOrder = Integer.valueOf(strValue);
				
				m_Services.add(item);
			}
		}
		catch (NullPointerException e) 
		{
			errorCode = ServerRespDefine.RESP_NETWORK_ERROR;
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			errorCode = ServerRespDefine.RESP_GETMSG_ERROR;
			e.printStackTrace();
		}
		
		return errorCode;
	}
}
