/*
 * Sends one chat message to a group and decodes the server's reply into chat items, counts and
 * group member changes. PackageBody refreshes the sender's account, GUID and app id from shared
 * preferences into fields inherited from ImSendMsg, then copies the ChatItem into the request.
 * DecodeJSON resets per-reply state, reads the top-level results, then walks the Chats array,
 * turning each element into a ChatItem in m_Chats. Entries of content type '4' also carry added
 * and removed members, which are collected into the add and delete lists and flagged through
 * IsMemberListChange. Each item's speaker flag depends on m_dcChat_SayPhone, which PackageBody
 * refreshes.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.ChatItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImSendGroupMsg extends ImSendMsg
{
    /**
     * PackageBody puts every index from 0 to 9 in order, turning the numeric and char fields of
     * the ChatItem into strings.
     */
    private final static String[] REQUEST_TAG = new String[]{

            "AppId",
            "Guid",
            "ChatID",
            "UniqueId",
            "SayPhone",
            "ToPhone",
            "Content",
            "ContentType",
            "Funkey",
            "FunBody",
    };

    /**
     * Indices 0 to 4, 16 and 18 are read from the top level of the reply, and 5 names the Chats
     * array. Indices 6 to 15 are read inside each Chats element, so index 15 is the per-message
     * errCode, separate from the reply-level errCode at 0.
     */
    private final static String[] RESPONSE_TAG = new String[]{
            "errCode",
            "errMsg",
            "CustPhone",
            "MessageId",
            "UniqueId",
            "Chats",
            "ChatID",
            "Content",
            "DataTime",
            "MessageID",
            "ToPhone",
            "SayPhone",
            "ContentType",
            "Funkey",
            "FunBody",


            "errCode",
            "ReceiverCount",
            "ReadCount",
            "MemberCount",
    };

    /**
     * Index 0 names the member array inside a content type '4' chat item, and 1 to 3 are read from
     * each of its elements. Indices 4 and 5 are the UpdateFlag values that route a member to the
     * add list or the delete list.
     */
    private final static String[] RESPONSE_MEMBER_CHANGE_TAG = new String[]{
            "NewGroupMember",
            "Account",
            "Nickname",
            "UpdateFlag",
            "+",
            "-",
    };

    /**
     * Set from ReceiverCount on each reply that passes the error check, and set to 0 when the key
     * is absent.
     */
    private int m_nReceiverCount = 0;
    private int m_nReadCount = 0;
    /**
     * Set from MemberCount on each reply that passes the error check, and set to 0 when the key is
     * absent.
     */
    private int m_nMemberCnt = 0;


    protected String m_strChatSimplify_ToPhone = "";
    /**
     * Member changes of the last reply; DecodeJSON resets them.
     */
    private Boolean m_bMemberChange = false;
    /**
     * Holds members whose UpdateFlag is "+". Members with "-" go to m_arDeleteList, and members
     * with any other or missing flag go to neither list.
     */
    private ArrayList<BuddyItem> m_arAddList = new ArrayList<BuddyItem>();
    private ArrayList<BuddyItem> m_arDeleteList = new ArrayList<BuddyItem>();

    public ImSendGroupMsg()
    {

    }

    public int GetReceiverCount()
    {
        return m_nReceiverCount;
    }

    public int GetReadCount()
    {
        return m_nReadCount;
    }

    public Boolean IsMemberListChange()
    {
        return m_bMemberChange;
    }

    public ArrayList<BuddyItem> GetAddMemberList()
    {
        return m_arAddList;
    }

    public ArrayList<BuddyItem> GetDeleMemberList()
    {
        return m_arDeleteList;
    }

    public int GetGroupMemberCnt()
    {
        return m_nMemberCnt;
    }

    /**
     * m_dcChat_SayPhone, loaded here, is what DecodeJSON compares with each reply item's SayPhone,
     * whereas the SayPhone sent in the body comes from AItem. A null AItem throws
     * NullPointerException, which is not caught here because only JSONException is handled.
     */
    @Override
    public JSONObject PackageBody(ChatItem AItem)
    {
        JSONObject jsonBody = new JSONObject();

        SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();
        if (sharedPreferences != null)
        {
            m_dcChat_SayPhone = sharedPreferences.getString("IMAccount", "");
            m_dcChat_Guid = sharedPreferences.getString("IMGUID", "");
            m_dcChat_AppId = AppConfig.GetInfo().GetAppId();
        }

        try
        {

            jsonBody.put(REQUEST_TAG[0], m_dcChat_AppId);
            jsonBody.put(REQUEST_TAG[1], m_dcChat_Guid);
            // Numbers go out as strings: nChatId 57 becomes "57" and chContentType '4' becomes
            // "4".
            jsonBody.put(REQUEST_TAG[2], String.valueOf(AItem.nChatId));
            jsonBody.put(REQUEST_TAG[3], String.valueOf(AItem.nSeqID));
            jsonBody.put(REQUEST_TAG[4], AItem.strSayPhone);
            jsonBody.put(REQUEST_TAG[5], AItem.strToPhone);
            jsonBody.put(REQUEST_TAG[6], AItem.strMessage);
            jsonBody.put(REQUEST_TAG[7], String.valueOf(AItem.chContentType));
            jsonBody.put(REQUEST_TAG[8], AItem.strFunkey);
            jsonBody.put(REQUEST_TAG[9], AItem.strFunBody);

        } catch (JSONException e1)
        {
            e1.printStackTrace();
        }

        return jsonBody;
    }

    /**
     * Returns RESP_SENDMSG_SUCCESS only when the reply has no errCode, has a non-null Chats array
     * and every element parses. Missing keys inside an element are skipped, but a value of the
     * wrong type for getInt, getJSONObject or getJSONArray raises JSONException. That turns the
     * whole result into RESP_SENDMSG_ERROR, with the items read before it left in m_Chats.
     */
    @Override
    public Byte DecodeJSON(JSONObject AJsonObject)
    {
        Byte nRespCode = ServerRespDefine.RESP_SENDMSG_SUCCESS;

        // The lists, the flag and the error strings are cleared first. The counts, CustPhone,
        // MessageId and UniqueId are not, so an error reply leaves their earlier values in place.
        m_Chats.clear();
        m_arAddList.clear();
        m_arDeleteList.clear();
        m_bMemberChange = false;
        m_errCode = "";
        m_errMsg = "";

        try
        {
            if (AJsonObject.has(RESPONSE_TAG[0]))
            {
                m_errCode = AJsonObject.getString(RESPONSE_TAG[0]);
            }
            if (AJsonObject.has(RESPONSE_TAG[1]))
            {
                m_errMsg = AJsonObject.getString(RESPONSE_TAG[1]);
            }

            // A non-empty errCode returns at once with m_Chats empty and no member change.
            if (m_errCode.length() > 0)
            {
                nRespCode = ServerRespDefine.RESP_SENDMSG_ERROR;
                return nRespCode;
            }

            if (AJsonObject.has(RESPONSE_TAG[2]))
            {
                m_CustPhone = AJsonObject.getString(RESPONSE_TAG[2]);
            }

            if (AJsonObject.has(RESPONSE_TAG[3]))
            {
                m_strMessageId = AJsonObject.getString(RESPONSE_TAG[3]);
            }

            if (AJsonObject.has(RESPONSE_TAG[4]))
            {
                // Integer.valueOf throws NumberFormatException for a non-numeric UniqueId; neither
                // catch below handles it, so the exception leaves this method.
                m_nUniqueId = Integer.valueOf(AJsonObject.getString(RESPONSE_TAG[4]));
            }

            if (AJsonObject.has(RESPONSE_TAG[16]))
            {
                m_nReceiverCount = AJsonObject.getInt(RESPONSE_TAG[16]);
            }
            else
            {
                m_nReceiverCount = 0;
            }
            if (AJsonObject.has(RESPONSE_TAG[18]))
            {
                m_nMemberCnt = AJsonObject.getInt(RESPONSE_TAG[18]);
            }
            else
            {
                m_nMemberCnt = 0;
            }

            // A missing or JSON null Chats is treated as a failed send, even though the counts
            // above were already updated.
            if (AJsonObject.has(RESPONSE_TAG[5]) && !AJsonObject.isNull(RESPONSE_TAG[5]))
            {
                JSONArray jsontmpChats = AJsonObject.getJSONArray(RESPONSE_TAG[5]);

                int nNumber = jsontmpChats.length();

                for (int i = 0; i < nNumber; i++)
                {
                    JSONObject itemObject = jsontmpChats.getJSONObject(i);

                    // 读取数据
                    ChatItem entity = new ChatItem();

                    if (itemObject.has(RESPONSE_TAG[6]))
                    {
                        entity.nChatId = itemObject.getInt(RESPONSE_TAG[6]);

                        // Only the first element updates m_nChatID; if that element lacks ChatID,
                        // m_nChatID keeps its old value.
                        if (i == 0)
                            m_nChatID = entity.nChatId;
                    }

                    if (itemObject.has(RESPONSE_TAG[7]))
                    {
                        entity.strMessage = itemObject.getString(RESPONSE_TAG[7]);
                    }

                    if (itemObject.has(RESPONSE_TAG[8]))
                    {
                        entity.strDataTime = itemObject.getString(RESPONSE_TAG[8]);
                    }

                    if (itemObject.has(RESPONSE_TAG[9]))
                    {
                        // As with UniqueId, a non-numeric MessageID throws NumberFormatException
                        // out of the method.
                        entity.nMessageId = Integer.valueOf(itemObject.getString(RESPONSE_TAG[9]));

                    }

                    if (itemObject.has(RESPONSE_TAG[10]))
                    {
                        entity.strToPhone = itemObject.getString(RESPONSE_TAG[10]);
                    }

                    if (itemObject.has(RESPONSE_TAG[11]))
                    {
                        entity.strSayPhone = itemObject.getString(RESPONSE_TAG[11]);
                    }

                    // 解决ContentType为null 的异常
                    if (itemObject.has(RESPONSE_TAG[12]) && !itemObject.isNull(RESPONSE_TAG[12]))
                    {
                        String strTmp = itemObject.getString(RESPONSE_TAG[12]);

                        if (strTmp.length() > 0)
                        {
                            // Only the first character is kept, so "4" gives '4' and "12" gives
                            // '1'.
                            entity.chContentType = strTmp.charAt(0);
                        }
                        else
                        {
                            entity.chContentType = '0';
                        }
                    }
                    else
                    {
                        entity.chContentType = '0';
                    }

                    if (itemObject.has(RESPONSE_TAG[13]))
                    {
                        entity.strFunkey = itemObject.getString(RESPONSE_TAG[13]);
                    }

                    if (itemObject.has(RESPONSE_TAG[14]))
                    {
                        entity.strFunBody = itemObject.getString(RESPONSE_TAG[14]);
                    }

                    // Marks the item as our own when its SayPhone equals the account that
                    // PackageBody loaded from preferences.
                    if (m_dcChat_SayPhone.equals(entity.strSayPhone))
                    {
                        entity.bIsMySpeaker = true;
                    }
                    else
                    {
                        entity.bIsMySpeaker = false;
                    }

                    // Content type '4' carries a group member change
                    if(entity.chContentType == '4')
                    {
                        if(itemObject.has(RESPONSE_MEMBER_CHANGE_TAG[0])
                                && !itemObject.isNull(RESPONSE_MEMBER_CHANGE_TAG[0]))
                        {
                            JSONArray jsontmpUser = itemObject.getJSONArray(RESPONSE_MEMBER_CHANGE_TAG[0]);

                            int nUserCnt = jsontmpUser.length();
                            for(int j=0;j<nUserCnt;j++)
                            {
                                // The flag is set inside the loop, so an empty NewGroupMember
                                // array leaves it false. Any entry sets it, even one whose
                                // UpdateFlag is missing or unrecognised.
                                m_bMemberChange = true;
                                JSONObject jsontmpObject = jsontmpUser.getJSONObject(j);

                                BuddyItem item = new BuddyItem();

                                if(jsontmpObject.has(RESPONSE_MEMBER_CHANGE_TAG[1])
                                        && !jsontmpObject.isNull(RESPONSE_MEMBER_CHANGE_TAG[1]))
                                {
                                    item.strAccount = jsontmpObject.getString(RESPONSE_MEMBER_CHANGE_TAG[1]);
                                }

                                if(jsontmpObject.has(RESPONSE_MEMBER_CHANGE_TAG[2])
                                        && !jsontmpObject.isNull(RESPONSE_MEMBER_CHANGE_TAG[2]))
                                {
                                    item.strNickName = jsontmpObject.getString(RESPONSE_MEMBER_CHANGE_TAG[2]);
                                }

                                if(jsontmpObject.has(RESPONSE_MEMBER_CHANGE_TAG[3])
                                        && !jsontmpObject.isNull(RESPONSE_MEMBER_CHANGE_TAG[3]))
                                {
                                    String strUpdateFlag = jsontmpObject.getString(RESPONSE_MEMBER_CHANGE_TAG[3]);
                                    // For example,
                                    // {"Account":"a1","Nickname":"Ann","UpdateFlag":"+"} is added
                                    // to m_arAddList, and the same entry with "-" goes to
                                    // m_arDeleteList.
                                    if(strUpdateFlag.equals(RESPONSE_MEMBER_CHANGE_TAG[4]))
                                    {
                                        m_arAddList.add(item);
                                    }
                                    else if(strUpdateFlag.equals(RESPONSE_MEMBER_CHANGE_TAG[5]))
                                    {
                                        m_arDeleteList.add(item);
                                    }
                                }
                            }
                        }
                    }

                    // 需要再次的判断(发送成功的标志)
                    if (itemObject.has(RESPONSE_TAG[15]))
                    {
                        // Maps the per-message errCode to the item's send state: "" gives '2' and
                        // any other text gives '1'. An element without errCode also gets '1'.
                        String strErrCode = itemObject.getString(RESPONSE_TAG[15]);
                        if (strErrCode.length() == 0)
                            entity.chIsSuccess = '2';
                        else
                            entity.chIsSuccess = '1';
                    }
                    else
                        entity.chIsSuccess = '1';

                    m_Chats.add(entity);
                }
            }
            else
            {
                nRespCode = ServerRespDefine.RESP_SENDMSG_ERROR;
                m_errMsg = ServerRespDefine.NETWORK_ERROR_MSG;
            }
        }
        catch (NullPointerException e)
        {
            // A null reply object ends here and, like a JSON error, is reported as a send error
            // with the generic network message.
            nRespCode = ServerRespDefine.RESP_SENDMSG_ERROR;
            m_errMsg = ServerRespDefine.NETWORK_ERROR_MSG;
            e.printStackTrace();
        } catch (JSONException e)
        {
            nRespCode = ServerRespDefine.RESP_SENDMSG_ERROR;
            m_errMsg = ServerRespDefine.NETWORK_ERROR_MSG;
            e.printStackTrace();
        }

        return nRespCode;
    }
}
