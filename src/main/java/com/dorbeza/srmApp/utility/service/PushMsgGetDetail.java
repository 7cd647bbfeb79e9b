/*
 * Builds the request body for fetching one push message's detail, then writes the server's reply
 * back into the PushMessageItem given to the constructor. PackageBody sends the app id, the item's
 * m_strExtraId as ChatID, and the stored IMGUID and IMAccount preferences. DecodeJSON checks
 * errCode first. When the reply names the same MessageID and ChatID as the item, it writes
 * content, read status and like and reply counts into that item in place. Callers therefore read
 * the results through GetPushMessageItem or their own reference, and read the error code and
 * message through GetErrCode and GetErrMsg after DecodeJSON.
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

public class PushMsgGetDetail
{
    /**
     * Both stay empty until DecodeJSON reads errCode and errMsg from a reply.
     */
    private String m_strErrCode = "";
    private String m_strErrMsg = "";
    private PushMessageItem m_pushMessageItem;

    private static final String TAG = "PushMsgGetDetail";

    public String GetErrCode()
    {
        return m_strErrCode;
    }

    public String GetErrMsg()
    {
        return m_strErrMsg;
    }

    public PushMessageItem GetPushMessageItem() {return m_pushMessageItem;}

    /**
     * Constructor
     */
    public PushMsgGetDetail(PushMessageItem pushMessageItem)
    {
        m_pushMessageItem = pushMessageItem;
    }

    /**
     * Description: constructing The Request JSONObject
     *
     * @param   context    : Context
     * @return  JSONObject : The Request JSONObject
     */
    public JSONObject PackageBody(Context context)
    {
        JSONObject result = new JSONObject();
        SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();

        try
        {
            result.put("AppId",     AppConfig.GetInfo().GetAppId());
            result.put("ChatID",    m_pushMessageItem.m_strExtraId);
            // A missing IMGUID or IMAccount preference is sent as an empty string, not left out.
            result.put("Guid",       sharedPreferences.getString("IMGUID", ""));
            result.put("ToPhone",    sharedPreferences.getString("IMAccount", ""));
        }
        catch (JSONException e)
        {
            // A failing put is only logged, so the body returned then lacks that key and every key
            // after it.
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Description: The decoding process on the raw JSONObject fetched from the server
     */
    public Byte DecodeJSON(JSONObject jsonObject)
    {
        Byte result = ServerRespDefine.RESP_GET_PUSHCONTENT_SUCCESS;
        try
        {
            m_strErrCode = jsonObject.getString("errCode");
            m_strErrMsg = jsonObject.getString("errMsg");
            // Any non-empty errCode, whatever its value, marks the reply as an error. Both errCode
            // and errMsg are required: a missing one throws JSONException, which is returned as
            // RESP_NETWORK_ERROR.
            if (m_strErrCode.length() > 0)
            {
                result = ServerRespDefine.RESP_GET_PUSHCONTENT_ERROR;
            }
            else
            {
                // When either ID differs, nothing is written to the item and the success code is
                // still returned. A null m_strMessageId or m_strExtraId throws
                // NullPointerException, which the catch below maps to RESP_NETWORK_ERROR.
                if(m_pushMessageItem.m_strMessageId.equals(jsonObject.getString("MessageID"))&&
                        m_pushMessageItem.m_strExtraId.equals(jsonObject.getString("ChatID")))
                {
                    Log.d(TAG, "DecodeJSON: MsgId = " + jsonObject.getString("MessageID") );
                    Log.d(TAG, "DecodeJSON: ChatId = " + jsonObject.getString("ChatID") );
                    m_pushMessageItem.m_strExtraData = jsonObject.getString("Content");
                    // Marks the item read ("1") once its detail has been fetched.
                    m_pushMessageItem.m_strStatus =  "1";
                    if(jsonObject.has("IsSayGood")){
                        // Only 1 maps to "true", so 0 or 2 both give "false". A missing field
                        // falls back to "false" here and to 0 for the counts below.
                        m_pushMessageItem.m_strLikeStatus = jsonObject.getInt("IsSayGood")==1?"true":"false";
                        Log.d(TAG, "DecodeJSON: " + "IsSayGood" + " = " + jsonObject.getInt("IsSayGood") );
                    }else{
                        m_pushMessageItem.m_strLikeStatus = "false";
                        Log.d(TAG, "DecodeJSON: " + "IsSayGood not in " + "response JSON String" );
                    }
                    if(jsonObject.has("GoodCount")){
                        m_pushMessageItem.m_iLikeCounts = jsonObject.getInt("GoodCount");
                        Log.d(TAG, "DecodeJSON: " + "GoodCount" + " = " + jsonObject.getInt("GoodCount") );
                    }else{
                        m_pushMessageItem.m_iLikeCounts = 0;
                        Log.d(TAG, "DecodeJSON: " + "GoodCount not in " + "response JSON String" );
                    }
                    if(jsonObject.has("ResponseCount")){
                        m_pushMessageItem.m_iReplyCounts = jsonObject.getInt("ResponseCount");
                        Log.d(TAG, "DecodeJSON: " + "ResponseCount" + " = " + jsonObject.getInt("ResponseCount") );
                    }else{
                        m_pushMessageItem.m_iReplyCounts = 0;
                        Log.d(TAG, "DecodeJSON: " + "ResponseCount not in " + "response JSON String" );
                    }
                }

            }
        }
        catch (NullPointerException e)
        {
            result = ServerRespDefine.RESP_NETWORK_ERROR;
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            result = ServerRespDefine.RESP_NETWORK_ERROR;
            e.printStackTrace();
        }

        return result;
    }



}
