/*
 * Builds the JSON request body for posting a reply to a push message and decodes the server's
 * answer. PackageBody records the account and message id, which DecodeJSON uses only in its log
 * lines, so PackageBody is expected to run first on the same instance. DecodeJSON keeps errCode
 * and errMsg, and writes the server's TotalResponse count into the PushMessageItem given to the
 * constructor, which callers read back through GetPushMessageItem. The returned Byte is a
 * ServerRespDefine code: success, reply error when errCode is non-empty, or network error when
 * parsing throws.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.utility.define.PushMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SnSetReplyContent 
{
	private static final String TAG = "SnSetReplyContent";
	
	private String m_strErrCode;
	private String m_strErrMsg;
	private String m_strMsgId;
	private String m_strAccount;
	
	/**
	 * Held by reference, so DecodeJSON's update of m_iReplyCounts is visible to whoever owns the
	 * same PushMessageItem.
	 */
	private PushMessageItem m_pushMessageItem;
	
	public SnSetReplyContent(PushMessageItem pushMessageItem)
	{
		m_strErrCode = "";
		m_strErrMsg = "";
		m_strMsgId = "";
		m_strAccount = "";
		m_pushMessageItem = pushMessageItem;
	}
	
	public String GetErrCode()
	{
		return m_strErrCode;
	}
	
	public String GetErrMsg()
	{
		return m_strErrMsg;
	}
	
	public PushMessageItem GetPushMessageItem()
	{
		return m_pushMessageItem;
	}
	
	public JSONObject PackageBody(Context context, String strAccount, String strMsgId, String strResponse)
    {
		m_strAccount = strAccount;
		m_strMsgId = strMsgId;
		
        JSONObject jsonInput = new JSONObject();
    	// Guid comes from the saved "IMGUID" preference; when none is saved the body carries an
    	// empty string.
    	SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();
        String strAppId = AppConfig.GetInfo().GetAppId();
        // On a JSONException the stack trace is printed and the partly filled object is still
        // returned.
        try
        {
            jsonInput.put("AppId", strAppId);
            jsonInput.put("Guid", sharedPreferences.getString("IMGUID", ""));
            jsonInput.put("Account", strAccount);
            jsonInput.put("MsgId", strMsgId);
            jsonInput.put("Response", strResponse);
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        }
        return jsonInput;
    }

    public Byte DecodeJSON(JSONObject job)
    {
    	// Starts as success and changes only on a caught exception or a non-empty errCode below.
    	Byte errorCode = ServerRespDefine.RESP_SET_SN_REPLY_SUCCESS;
        String strName, strValue;
        try
        {
            strName = "errCode";
            // Every field is optional: a missing key only logs and leaves the earlier value, empty
            // from the constructor or whatever a previous decode on this instance stored.
            if(job.has(strName))
            {
                strValue = job.getString(strName);
                m_strErrCode = strValue;
                Log.d("Marlo", TAG + "(Decode): errCode = "+ strValue);
            }else
            {
            	Log.d("Marlo", TAG + "(Decode): errCode not in JSON String");
            }
            
            strName = "errMsg";
            if(job.has(strName))
            {
                strValue = job.getString(strName);
                m_strErrMsg = strValue;
                Log.d("Marlo", TAG + "(Decode): errMsg = "+ strValue);
            }else
            {
            	Log.d("Marlo", TAG + "(Decode): errMsg not in JSON String");
            }
            
            // TotalResponse
            strName = "TotalResponse";
            if(job.has(strName))
            {
                // getInt accepts a number or a numeric string; anything else throws JSONException,
                // giving the network error while keeping the errCode and errMsg already read.
                m_pushMessageItem.m_iReplyCounts = job.getInt(strName);
                Log.d("Marlo", TAG + "(Decode): TotalResponse = "+ m_pushMessageItem.m_iReplyCounts);
            }else
            {
            	Log.d("Marlo", TAG + "(Decode): TotalResponse not in JSON String");
            }
            
            Log.i("Marlo", TAG + "(Decode): Set Reply Content Success, MsgId = " + m_strMsgId + ", UserId = " + m_strAccount);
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
        
        // Checked after the try, so a non-empty errCode overrides even a network-error result; for
        // example {"errCode":"E1","TotalResponse":"x"} returns the reply error, not the network
        // error.
        if(m_strErrCode.length() > 0)
        {
            errorCode = ServerRespDefine.RESP_SET_SN_REPLY_ERROR;
            Log.e("Marlo", TAG + "(Decode): Fail to Set Reply Content, MsgId = " + m_strMsgId + ", UserId = " + m_strAccount);
        }
        return errorCode;
    }

}
