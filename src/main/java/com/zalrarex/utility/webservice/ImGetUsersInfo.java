/*
 * Builds a request asking the server for user details and parses the reply into a list of
 * BuddyItem entries. PackageBody takes the caller's credentials from shared preferences and app
 * config and wraps each given string in its own object under Users. DecodeJSON then fills
 * m_arUserInfoList, which GetCustomers returns, and stores the error code and message for
 * GetErrCode and GetErrMsg. An instance keeps its state between calls, so each DecodeJSON
 * overwrites what the previous reply left.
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

public class ImGetUsersInfo
{
    /**
     * Keys are picked by index, so the order here matters: PackageBody uses 0, 1 and 2 at the top
     * level, 4 for the array and 5 inside each array element.
     */
    private final static String[] REQUEST_TAG = new String[] {

            "Account",
            "Guid",
            "AppId",
            "UniqueId",
            "Users",

            "Account",
            "Nickname",

    };

    /**
     * DecodeJSON reads 0 and 1 at the top level, 3 as the array, and 4 and 5 inside each of its
     * elements.
     */
    private final static String[] RESPONSE_TAG = new String[] {

            "errCode",
            "errMsg",
            "UniqueId",
            "Users",

            "Account",
            "Nickname",
    };

    private String m_strAccount = "";
    private String m_strGuid = "";
    private String m_strAppId = "";
    private String m_strUniqueId = "";

    private String m_strErrCode = "";
    private String m_strErrMsg = "";
    
    ArrayList<BuddyItem> m_arUserInfoList = new ArrayList<BuddyItem>();

    public ImGetUsersInfo()
    {
    }
    
    public String GetErrCode()
    {
        return m_strErrCode;
    }
    
    public String GetErrMsg()
    {
        return m_strErrMsg;
    }
    
    public ArrayList<BuddyItem> GetCustomers()
    {
        return m_arUserInfoList;
    }

    public JSONObject PackageBody(ArrayList<String> arNicknames)
    {
        JSONObject jsonBody = new JSONObject();

        SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();
        // Without preferences the fields keep their earlier values, which start as empty strings,
        // so the request still goes out with blank credentials.
        if(sharedPreferences != null)
        {
            m_strAccount = sharedPreferences.getString("IMAccount", "");
            m_strGuid = sharedPreferences.getString("IMGUID", "");
            m_strAppId = AppConfig.GetInfo().GetAppId();
        }
        
        try
        {
            jsonBody.put(REQUEST_TAG[0], m_strAccount);
            jsonBody.put(REQUEST_TAG[1], m_strGuid);
            jsonBody.put(REQUEST_TAG[2], m_strAppId);
            
            int nNumber = arNicknames.size();
            JSONArray jsonUsers = new JSONArray();
            // Each string in arNicknames becomes an object such as {"Account": "amy"} under
            // REQUEST_TAG[5], and an empty list yields an empty Users array. A null list throws
            // NullPointerException, which the JSONException catch does not handle.
            for (int i = 0; i < nNumber; i++)
            {
                JSONObject jsonUser = new JSONObject();

                jsonUser.put(REQUEST_TAG[5], arNicknames.get(i));

                jsonUsers.put(jsonUser);
            }
            jsonBody.put(REQUEST_TAG[4], jsonUsers);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }

        return jsonBody;
    }
    
    public Byte DecodeJSON(JSONObject AJsonObject)
    {
        Byte nRespCode = ServerRespDefine.RESP_GET_USER_INFO_SUCCESS;

        // Only the list and the error code are reset; m_strErrMsg changes only when the reply
        // carries errMsg.
        m_arUserInfoList.clear();
        m_strErrCode = "";

        try
        {
            if (AJsonObject.has(RESPONSE_TAG[0]))
            {
                m_strErrCode = AJsonObject.getString(RESPONSE_TAG[0]);
            }
            if (AJsonObject.has(RESPONSE_TAG[1]))
            {
                m_strErrMsg = AJsonObject.getString(RESPONSE_TAG[1]);
            }

            // Any non-empty errCode ends decoding with the list left empty.
            if (m_strErrCode.length() > 0)
            {
                nRespCode = ServerRespDefine.RESP_GET_USER_INFO_ERROR;
                return nRespCode;
            }

            if (AJsonObject.has(RESPONSE_TAG[3]))
            {
                JSONArray jsontmpUsers = AJsonObject.getJSONArray(RESPONSE_TAG[3]);

                int nNumber = jsontmpUsers.length();

                for (int i = 0; i < nNumber; i++)
                {
                    JSONObject itemObject = jsontmpUsers.getJSONObject(i);

                    // 读取数据
                    BuddyItem entity = new BuddyItem();

                    // getString throws JSONException when a key is missing, so one incomplete
                    // entry makes the whole call report RESP_NETWORK_ERROR, while entries read
                    // before it stay in the list.
                    entity.strAccount = itemObject.getString(RESPONSE_TAG[4]);
                    entity.strNickName = itemObject.getString(RESPONSE_TAG[5]);

                    m_arUserInfoList.add(entity);

                }
            }
        }
        catch (NullPointerException e)
        {
            nRespCode = ServerRespDefine.RESP_NETWORK_ERROR;

            e.printStackTrace();
        }
        catch (JSONException e)
        {
            nRespCode = ServerRespDefine.RESP_NETWORK_ERROR;
            
            e.printStackTrace();
        }

        return nRespCode;
    }
}
