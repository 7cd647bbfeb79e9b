/*
 * Builds the request body for a push message list and turns the server's reply into
 * PushMessageItem objects. PackageBody sends the app id, the given chat, message and SayPhone
 * values, and the stored IMGUID and IMAccount preferences. DecodeJSON clears the kept list and
 * checks errCode. It then walks the Chats array and keeps only the entries whose required fields
 * all read and parse. GetPushMessageItems returns the very list object that DecodeJSON fills. A
 * later DecodeJSON call therefore empties and refills a list an earlier caller still holds.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.utility.define.PushMessageItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgGetList
{
    private String m_strErrCode = "";
    private String m_strErrMsg = "";
    /**
     * Created once and never replaced. DecodeJSON clears and refills it on every call.
     */
    private List<PushMessageItem> m_pushMessageItems = new ArrayList<PushMessageItem>();

    private static final String TAG = "PushMsgGetList";

    public String GetErrCode()
    {
        return m_strErrCode;
    }

    public String GetErrMsg()
    {
        return m_strErrMsg;
    }

    public List<PushMessageItem> GetPushMessageItems()
    {
        return m_pushMessageItems;
    }


    public PushMsgGetList()
    {
    }

    /**
     * Description: constructing The Request JSONObject
     * @param   context    : Context
     * @return  JSONObject : The Request JSONObject
     */
    public JSONObject PackageBody(Context context, String strChatId, String strMsgId, String strSayPhone)
    {
        JSONObject result = new JSONObject();
        SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();


        try
        {
            result.put("AppId",     AppConfig.GetInfo().GetAppId());
            Log.d(TAG, "AppId" + " = " + AppConfig.GetInfo().GetAppId() );
            result.put("ChatID",    strChatId);
            Log.d(TAG, "ChatID" + " = " + strChatId );
            // A missing IMGUID or IMAccount preference is sent as an empty string.
            result.put("Guid",       sharedPreferences.getString("IMGUID", ""));
            Log.d(TAG, "Guid" + " = " + sharedPreferences.getString("IMGUID", "") );
            result.put("MessageID",     strMsgId);
            Log.d(TAG, "messageId" + " = " + strMsgId);
            result.put("SayPhone",     strSayPhone);
            Log.d(TAG, "sayPhone" + " = " + strSayPhone);
            result.put("ToPhone",    sharedPreferences.getString("IMAccount", ""));
            Log.d(TAG, "ToPhone" + " = " + sharedPreferences.getString("IMAccount", "") );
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
        Byte ret = ServerRespDefine.RESP_GET_PUSHLIST_SUCCESS;
        Log.d(TAG, "before clear");
        // Cleared before parsing, so an error reply or an exception before the loop leaves the
        // list empty rather than holding the previous batch.
        m_pushMessageItems.clear();
        try
        {
            m_strErrCode = jsonObject.getString("errCode");
            m_strErrMsg = jsonObject.getString("errMsg");
            Log.d(TAG, "errCode"  + " = " + jsonObject.getString("errCode") );
            Log.d(TAG, "errMsg"   + " = " + jsonObject.getString("errMsg")  );
            // Any non-empty errCode marks an error. A missing errCode, errMsg or Chats throws
            // JSONException, which is returned as RESP_NETWORK_ERROR.
            if (m_strErrCode.length() > 0)
            {
                ret = ServerRespDefine.RESP_GET_PUSHLIST_ERROR;
            }
            else
            {
                JSONArray jsonMessages = jsonObject.getJSONArray("Chats");
                // Read once, so every item in this batch gets the same send date and time: the
                // moment of decoding, not a value from the reply.
                Calendar calendar = Calendar.getInstance();
                for(int i = 0; i < jsonMessages.length(); i++)
                {
                    // A Chats element that is not an object throws JSONException here. That ends
                    // the whole loop with RESP_NETWORK_ERROR, and the items added so far stay in
                    // the list.
                    JSONObject jsonMessage = jsonMessages.getJSONObject(i);
                    // Any field that fails to read only drops this entry. The rest of the
                    // batch carries on.
                    boolean boolFetchDataSuccess = true;
                    PushMessageItem pushMessageItem = new PushMessageItem();
                    // initial like num and reply num
                    pushMessageItem.m_iLikeCounts = 0; // type int
                    pushMessageItem.m_iReplyCounts = 0; // type int
                    pushMessageItem.m_strCollectedStatus = "";
                    try
                    {
                        // Reads a 12-hour stamp with an AM/PM marker in US locale. The 24-hour
                        // output turns "PM 03:04:05" into "15:04:05", and the output formats use
                        // the device's default locale.
                        SimpleDateFormat sfOriginalFormatTime = new SimpleDateFormat("yyyy/MM/dd aa hh:mm:ss", Locale.US);
                        Date dDate = sfOriginalFormatTime.parse(jsonMessage.getString("DataTime"));
                        pushMessageItem.m_strCreateDate = new SimpleDateFormat("yyyy/MM/dd").format(dDate);
                        pushMessageItem.m_strCreateTime = new SimpleDateFormat("HH:mm:ss").format(dDate);
                    }
                    catch (Exception e)
                    {
                        boolFetchDataSuccess = false;
                        Log.e(TAG, "Can't Get Create Date & Time!");
                        e.printStackTrace();
                    }
                    try
                    {
                        pushMessageItem.m_strExtraData = jsonMessage.getString("Content");
                    }
                    catch (Exception e)
                    {
                        boolFetchDataSuccess = false;
                        Log.e(TAG, "Can't Get MessageBody!");
                    }
                    // m_strExtraId is for chatId
                    try
                    {
                        pushMessageItem.m_strExtraId = jsonMessage.getString("ChatID");
                    }
                    catch (Exception e)
                    {
                        boolFetchDataSuccess = false;
                        Log.e(TAG, "Can't Get ChatID!");
                    }
                    // m_strExtraType is for Content Type
                    try
                    {
                        pushMessageItem.m_strExtraType = jsonMessage.getString("ContentType");
                    }
                    catch (Exception e)
                    {
                        boolFetchDataSuccess = false;
                        Log.e(TAG, "Can't Get action!");
                    }
                    // The list reply carries no like data, so each item starts unliked with zero
                    // like and reply counts. PushMsgGetDetail.DecodeJSON can later set these
                    // fields.
                    pushMessageItem.m_strLikeStatus = "false";
                    try
                    {
                        pushMessageItem.m_strMessageId = jsonMessage.getString("MessageID");
                    }
                    catch (Exception e)
                    {
                        boolFetchDataSuccess = false;
                        Log.e(TAG, "Can't Get MessageId!");
                    }
                    try
                    {
                        pushMessageItem.m_strMessageText = jsonMessage.getString("Title");
                    }
                    catch (Exception e)
                    {
                        boolFetchDataSuccess = false;
                        Log.e(TAG, "Can't Get MessageTitle!");
                    }
                    try
                    {
                        // Both reads share one try, so a missing ExtraMsg drops the entry even
                        // when ViaAccount was read.
                        pushMessageItem.m_strMessageType = jsonMessage.getString("ViaAccount");
                        pushMessageItem.m_strExtraMsg = jsonMessage.getString("ExtraMsg");
                    }
                    catch (Exception e)
                    {
                        boolFetchDataSuccess = false;
                        Log.e(TAG, "Can't Get PushType!");
                    }
                    pushMessageItem.m_strSendDate = new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
                    pushMessageItem.m_strSendTime = new SimpleDateFormat("HH:mm:ss").format(calendar.getTime());
                    try
                    {
                        // Keeps IsRead as the raw string. PushMsgGetDetail writes "1" into this
                        // same field.
                        pushMessageItem.m_strStatus = jsonMessage.getString("IsRead");
                    }
                    catch (Exception e)
                    {
                        boolFetchDataSuccess = false;
                        Log.e(TAG, "Can't Get IsRead!");
                    }
                    pushMessageItem.m_strFeedback = "Y";
                    // initial collected status
                    pushMessageItem.m_strCollectedStatus = "false";
                    // A dropped entry leaves no trace except the log line from its failing read.
                    if (boolFetchDataSuccess) m_pushMessageItems.add(pushMessageItem);

                }
            }
        }
        catch (NullPointerException e)
        {
            ret = ServerRespDefine.RESP_NETWORK_ERROR;
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            ret = ServerRespDefine.RESP_NETWORK_ERROR;
            e.printStackTrace();
        }

        // A clean reply that keeps no items, such as an empty Chats array or one where every entry
        // failed, returns RESP_GET_PUSHLIST_ERROR. GetErrCode stays empty in that case, which
        // tells it apart from a server-reported error.
        if (ret == ServerRespDefine.RESP_GET_PUSHLIST_SUCCESS && m_pushMessageItems.size() <= 0)
            ret = ServerRespDefine.RESP_GET_PUSHLIST_ERROR;
        return ret;
    }



}
