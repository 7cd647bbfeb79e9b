/*
 * Builds a buddy search request from the stored IM account, GUID and a keyword, and decodes the
 * reply into a list of BuddyItem results. DecodeJSON fills m_arBuddys for GetBuddys and keeps the
 * server's error code and message. A reply counts as a success only when it has no error code and
 * at least one result.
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

class ImSearchBuddy
{

    private String m_strBuddy_Account = "";
    private String m_strBuddy_Guid = "";
    /**
     * Sent unchanged as the Rule value of every request; nothing in this class changes it.
     */
    private String m_strBuddy_Rule = "0";

    private ArrayList<BuddyItem> m_arBuddys = new ArrayList<BuddyItem>();

    private String m_strErrCode = "";
    private String m_strErrMsg = "";

    public ImSearchBuddy()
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

    public ArrayList<BuddyItem> GetBuddys()
    {
        return m_arBuddys;
    }

    public JSONObject PackageBody(String ANickName)
    {
        JSONObject jsonBody = new JSONObject();

        SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();
        if(sharedPreferences != null)
        {
            m_strBuddy_Account = sharedPreferences.getString("IMAccount", "");
            m_strBuddy_Guid = sharedPreferences.getString("IMGUID", "");
        }

        try
        {
            jsonBody.put("Account", m_strBuddy_Account);
            jsonBody.put("Guid", m_strBuddy_Guid);
            jsonBody.put("Keyword", ANickName);
            jsonBody.put("Rule", m_strBuddy_Rule);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }

        return jsonBody;
    }

    public Byte DecodeJSON(JSONObject AJsonObject)
    {
        Byte nRespCode = ServerRespDefine.RESP_SEARCH_BUDDYS_SUCCESS;

        try
        {
            JSONArray jsonArray;

            // All four top-level keys are read with getString or getJSONArray, which throw
            // JSONException when a key is missing, so a reply without errCode, errMsg, Keyword or
            // Items ends as RESP_SEARCH_BUDDYS_ERROR.
            m_strErrCode = AJsonObject.getString("errCode");
            m_strErrMsg = AJsonObject.getString("errMsg");

            // The keyword must be present in the response
            AJsonObject.getString("Keyword");

            jsonArray = AJsonObject.getJSONArray("Items");

            // The list is cleared only after Items was found, so a reply that fails before this
            // point leaves the previous search results in place.
            m_arBuddys.clear();
            int nNumber = jsonArray.length();

            for (int i = 0; i < nNumber; i++)
            {

                JSONObject itemObject = jsonArray.getJSONObject(i);

                // 读取数据
                BuddyItem entity = new BuddyItem();

                entity.strAccount = itemObject.getString("Account");
                entity.strNickName = itemObject.getString("Nickname");

                m_arBuddys.add(entity);

            }

        }
        catch (NullPointerException e)
        {
            // A null reply object lands here as a network error, unlike a malformed reply, which
            // becomes a search error below.
            nRespCode = ServerRespDefine.RESP_NETWORK_ERROR;
            m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            nRespCode = ServerRespDefine.RESP_SEARCH_BUDDYS_ERROR;
            m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
            e.printStackTrace();
        }

        // 是否正确有结果返回
        if ((nRespCode == ServerRespDefine.RESP_SEARCH_BUDDYS_SUCCESS) && (m_strErrCode.length() > 0 || m_arBuddys.size() <= 0))
        {
            // For example, a reply with an empty errCode and "Items": [] parses without exception
            // but still ends here as RESP_SEARCH_BUDDYS_ERROR. A RESP_NETWORK_ERROR result is
            // kept, because this check applies only to a success.
            nRespCode = ServerRespDefine.RESP_SEARCH_BUDDYS_ERROR;
        }

        return nRespCode;
    }
}
