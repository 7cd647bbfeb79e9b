/*
 * Builds the request for polling one group conversation, and decodes the reply into chat items,
 * read and receiver counts, and a net set of member additions and removals. It extends ImGetMsg
 * and fills the inherited chat list, error fields and ids. PackageBody stores the caller's own
 * account, and DecodeJSON compares each sender against it, so PackageBody should run first. Each
 * DecodeJSON call empties the chat list and both member maps before parsing, so those getters
 * describe only the latest reply. The add and delete lists come from type '4' messages, where a
 * "+" and a "-" for the same account within one reply cancel out.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.ChatItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImGetGroupMsg extends ImGetMsg {
    
    /**
     * Used by position: 0 carries the chat id, 1 the phone passed to PackageBody, 2 the caller's
     * own account and 3 its GUID.
     */
    private static final String[] REQUEST_TAG = { 
        "ChatID", "SayPhone", "ToPhone", "Guid"
    };
    
    /**
     * Indexed by position. "ChatID" and "errCode" each appear twice because 0 to 5 and 17 to 19
     * are top-level keys, while 7 to 16 are read from each Chats entry.
     */
    private static final String[] RESPONSE_TAG = { 
        "errCode", "errMsg", "ChatID", "CustPhone", "MessageId","UniqueId",
        "Chats", "ChatID", "Content", "DataTime", "MessageID", "ToPhone", "SayPhone","ContentType","Funkey","FunBody",
        "errCode","ReceiverCount","ReadCount","MemberCount"
    };
    
    /**
     * 0 names the member-change array inside a chat entry, 1 to 3 are its per-member keys, and 4
     * and 5 are the UpdateFlag values for added and removed.
     */
    private static final String[] RESPONSE_MEMBER_CHANGE_TAG = { 
        "NewGroupMember", "Account", "Nickname","UpdateFlag",
        "+","-"
    };
    
    private int                 m_nReceiverCount = 0;
    private int                 m_nReadCount = 0;
    private int                 m_nMemberCnt = 0;
    private Boolean             m_bMemberChange = false;
    /**
     * Keyed by account, so repeats of the same member collapse to one entry and an opposite flag
     * can cancel it.
     */
    private Map<String,BuddyItem> m_mapAddList = new HashMap<String,BuddyItem> ();
    private Map<String,BuddyItem> m_mapDeleList = new HashMap<String,BuddyItem> ();
    public ImGetGroupMsg(){
        
    }
    
    @Override
    public int GetReceiverCount() {
        return m_nReceiverCount;
    }
    
    @Override
    public int GetReadCount() {
        return m_nReadCount;
    }
    public Boolean IsMemberListChange() {
        return m_bMemberChange;
    }
    /**
     * Copies the map values into a new list on each call; the order follows HashMap iteration, not
     * the order in the reply.
     */
    public ArrayList<BuddyItem>  GetAddMemberList() {
        ArrayList<BuddyItem> alList = new ArrayList<BuddyItem> () ;
        for (String key :m_mapAddList.keySet()) {
            alList.add(m_mapAddList.get(key));
        }
        
        return alList;
    }
    public ArrayList<BuddyItem>  GetDeleMemberList() {
        ArrayList<BuddyItem> alList = new ArrayList<BuddyItem> () ;
        for (String key :m_mapDeleList.keySet()) {
            alList.add(m_mapDeleList.get(key));
        }
        
        return alList;
    }
    /**
     * m_strMessageId holds the last decoded chat's message id, or, when the reply had no chats,
     * the reply's MessageId if present; an empty string yields -1.
     */
    public int GetMessageId() {
        if(m_strMessageId.length()<=0) {
            return -1;
        }else{
            return Integer.valueOf(m_strMessageId);
        }
    }
    public int GetGroupMemberCnt() {
        return m_nMemberCnt;
    }
    
    @Override
    public JSONObject PackageBody(String strToPhone,int nChatId){
        JSONObject jo = new JSONObject();
        
        SharedPreferences spfLocal = AppConfig.GetInfo().getSharedPreferences(); 
        
       
        if(spfLocal != null) {
            this.m_strChatSimplify_ToPhone= spfLocal.getString("IMAccount", "");
            this.m_strChatSimplify_Guid= spfLocal.getString("IMGUID", "");
        }
        
        try {
            jo.put(REQUEST_TAG[0], nChatId);
            jo.put(REQUEST_TAG[1], strToPhone);
            jo.put(REQUEST_TAG[2], m_strChatSimplify_ToPhone);
            jo.put(REQUEST_TAG[3], m_strChatSimplify_Guid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    
        return jo;
    }
    @Override
    public Byte DecodeJSON(JSONObject jo){
        /*{ "errMsg":"", "errCode":"", "UniqueId":"",  "ChatID":"", 
        "CustPhone":"", "MessageId":"", "Chats":[{"ChatID":1, "Content":"", 
        "DataTime":"", "MessageID":1, "ToPhone":"","SayPhone":"" , "ContentType":"" , "Funkey":"" , "FunBody":""}] }*/
        Byte    bResult = ServerRespDefine.RESP_GETMSG_SUCCESS;
        
        // Cleared before parsing so an error reply leaves no chats or member changes from a
        // previous call; the three counts are only assigned on the success branch and otherwise
        // keep earlier values.
        this.m_Chats.clear();
        this.m_mapAddList.clear();
        this.m_mapDeleList.clear();
        m_bMemberChange = false;
        
        Log.d("LIB",String.format("[Dana][GetGroupMsg]"));
        try {
            JSONArray jArray = null;
            JSONObject ItemOfMsg = null;
            ChatItem tItem ;
            BuddyItem memItem;
            
            m_strErrCode = jo.getString(RESPONSE_TAG[0]);
            m_strErrMsg = jo.getString(RESPONSE_TAG[1]);
            
            if(m_strErrCode.length()> 0 ) {
                bResult = ServerRespDefine.RESP_GETMSG_ERROR;
            }else{
                
                if (jo.has(RESPONSE_TAG[2])) {// ChatID(Conversation Id)
                    m_strChatID =  jo.getString(RESPONSE_TAG[2]);
                }
                
                if (jo.has(RESPONSE_TAG[3])) {// CustPhone
                    m_strCustPhone =  jo.getString(RESPONSE_TAG[3]);
                }
                
                if (jo.has(RESPONSE_TAG[4])) {// MessageId
                    m_strMessageId =  jo.getString(RESPONSE_TAG[4]);
                }
                
                if (jo.has(RESPONSE_TAG[5])) {// UniqueId
                    m_strUniqueId =  jo.getString(RESPONSE_TAG[5]);
                }
                
                //just group msg
                if (jo.has(RESPONSE_TAG[17])) {// ReceiverCount
                    // Each of the three counts falls back to 0 when its key is absent.
                    m_nReceiverCount =  jo.getInt(RESPONSE_TAG[17]);
                }else{
                    m_nReceiverCount = 0;
                }
                
                if (jo.has(RESPONSE_TAG[18])) {// ReadCount
                    m_nReadCount =  jo.getInt(RESPONSE_TAG[18]);
                }else{
                    m_nReadCount = 0;
                }
                
                if (jo.has(RESPONSE_TAG[19])) {// MemberCount
                    m_nMemberCnt =  jo.getInt(RESPONSE_TAG[19]);
                }else{
                    m_nMemberCnt = 0;
                }
                
                if (jo.has(RESPONSE_TAG[6])) {//Chats
                    // Each entry becomes one ChatItem appended to the inherited m_Chats in reply
                    // order; keys missing from an entry leave that field as ChatItem initialises
                    // it.
                    jArray = jo.getJSONArray(RESPONSE_TAG[6]);
                    int nArrayLen = jArray.length();
                    
                    for (int i = 0; i < nArrayLen; i++) {
                        
                        ItemOfMsg = jArray.getJSONObject(i);
                        tItem = new ChatItem();
                        
                        if (ItemOfMsg.has(RESPONSE_TAG[7])) {// ChatID
                            tItem.nChatId = ItemOfMsg.getInt(RESPONSE_TAG[7]);
                        }
                        
                        if (ItemOfMsg.has(RESPONSE_TAG[8])) {// Content
                            tItem.strMessage = ItemOfMsg.getString(RESPONSE_TAG[8]);
                        }
                        
                        if (ItemOfMsg.has(RESPONSE_TAG[9])) {// DataTime
                            tItem.strDataTime = ItemOfMsg.getString(RESPONSE_TAG[9]);
                        }
                        
                        if (ItemOfMsg.has(RESPONSE_TAG[10])) {// MessageID
                            tItem.nMessageId = ItemOfMsg.getInt(RESPONSE_TAG[10]);
                        }
                        
                        if (ItemOfMsg.has(RESPONSE_TAG[11])) {// ToPhone
                            tItem.strToPhone = ItemOfMsg.getString(RESPONSE_TAG[11]);
                        }
                        
                        if (ItemOfMsg.has(RESPONSE_TAG[12])) {// SayPhone
                            tItem.strSayPhone = ItemOfMsg.getString(RESPONSE_TAG[12]);
                        }
                        
                        
                        // Only the first character of ContentType is kept, so "4x" gives '4'; a
                        // missing, null or empty value becomes '0'.
                        if (ItemOfMsg.has(RESPONSE_TAG[13]) && !ItemOfMsg.isNull(RESPONSE_TAG[13])) {// ContentType
                            String strContentType = ItemOfMsg.getString(RESPONSE_TAG[13]);
                            if(strContentType.length()>0){
                                tItem.chContentType = strContentType.charAt(0);
                            }else{
                                tItem.chContentType = '0';
                            }
                        }else{
                            tItem.chContentType = '0';
                        }
                        
                        if (ItemOfMsg.has(RESPONSE_TAG[14])) {// Funkey
                            tItem.strFunkey =  ItemOfMsg.getString(RESPONSE_TAG[14]);
                        }
                        
                        if (ItemOfMsg.has(RESPONSE_TAG[15])) {// FunBody
                            tItem.strFunBody =  ItemOfMsg.getString(RESPONSE_TAG[15]);
                        }
                        
                        //whether send
                        if(m_strChatSimplify_ToPhone.equals(tItem.strSayPhone)) {
                            // A chat counts as the caller's own when its SayPhone equals the
                            // account stored by PackageBody.
                            tItem.bIsMySpeaker = true;
                        } else{
                            tItem.bIsMySpeaker = false;
                        }
                        
                        //ContentType 4 is just group member change 
                        if(tItem.chContentType == '4' && ItemOfMsg.has(RESPONSE_MEMBER_CHANGE_TAG[0])
                                && !ItemOfMsg.isNull(RESPONSE_MEMBER_CHANGE_TAG[0]))
                        {
                            JSONObject ItemMemberOfMsg = null;
                            
                            // analyze JSON
                            JSONArray jMemberArray = ItemOfMsg.getJSONArray(RESPONSE_MEMBER_CHANGE_TAG[0]);
                            int nMemberArrayLen = jMemberArray.length();
                            String strUpdateFlag;
                            for (int c = 0; c < nMemberArrayLen; c++) {
                                // Set inside the loop, so an empty NewGroupMember array leaves the
                                // change flag false.
                                m_bMemberChange = true;
                                
                                ItemMemberOfMsg = jMemberArray.getJSONObject(c);
                                memItem = new BuddyItem();
                                
                                if (ItemMemberOfMsg.has(RESPONSE_MEMBER_CHANGE_TAG[1])
                                        && !ItemMemberOfMsg.isNull(RESPONSE_MEMBER_CHANGE_TAG[1])) {// Account
                                    memItem.strAccount = ItemMemberOfMsg.getString(RESPONSE_MEMBER_CHANGE_TAG[1]);

                                }
                                if (ItemMemberOfMsg.has(RESPONSE_MEMBER_CHANGE_TAG[2])
                                        && !ItemMemberOfMsg.isNull(RESPONSE_MEMBER_CHANGE_TAG[2])) {// Nickname
                                    memItem.strNickName = ItemMemberOfMsg.getString(RESPONSE_MEMBER_CHANGE_TAG[2]);

                                }
                                
                                // An entry without UpdateFlag still sets m_bMemberChange, but it
                                // adds to neither map and is not logged.
                                if (ItemMemberOfMsg.has(RESPONSE_MEMBER_CHANGE_TAG[3])
                                        && !ItemMemberOfMsg.isNull(RESPONSE_MEMBER_CHANGE_TAG[3])) {// UpdateFlag
                                    strUpdateFlag = ItemMemberOfMsg.getString(RESPONSE_MEMBER_CHANGE_TAG[3]);
                                    // Within one reply, "+" then "-" for account A takes A out of
                                    // the add map and leaves it in neither map, and "-" then "+"
                                    // does the same from the delete map. Two "+" flags for A leave
                                    // one entry, the later item. Flags other than "+" and "-"
                                    // change neither map but are still logged.
                                    if(strUpdateFlag.equals(RESPONSE_MEMBER_CHANGE_TAG[4] ) ) { // + : Add
                                        
                                        if(this.m_mapDeleList.containsKey( memItem.strAccount )){
                                            //remove delete item
                                            this.m_mapDeleList.remove(memItem.strAccount);
                                        }else{
                                            this.m_mapAddList.put(memItem.strAccount, memItem);
                                        }
                                        
                                    }else if(strUpdateFlag.equals(RESPONSE_MEMBER_CHANGE_TAG[5] ) ){//  -  : Delete
                                        
                                        if(this.m_mapAddList.containsKey( memItem.strAccount )){
                                            //remove add item
                                            this.m_mapAddList.remove(memItem.strAccount);
                                        }else{
                                            this.m_mapDeleList.put(memItem.strAccount, memItem);
                                        }
                                    }
                                    String strMemberNickname = memItem.strNickName ;
                                    if(strMemberNickname == null || strMemberNickname.length() <= 0){
                                        strMemberNickname = "null" ;
                                    }
                                    Log.d("LIB",String.format("[Dana][GetGroupMsg][%s][%s][%s]",strUpdateFlag,memItem.strAccount ,strMemberNickname));
                                }
                            }
                        }
                        
                        // Overwritten for every chat, so after the loop it holds the last chat's
                        // message id, which GetMessageId then parses.
                        this.m_strMessageId = String.valueOf( tItem.nMessageId);
                        
                        //'2' only when an empty errCode is present, otherwise '1'
                        Boolean bIsSuccess = ItemOfMsg.has(RESPONSE_TAG[16]);// errCode
                        if(bIsSuccess){
                            String strErrCode = ItemOfMsg.getString(RESPONSE_TAG[16]);
                            bIsSuccess = strErrCode.length() == 0 ;
                        }
                        tItem.chIsSuccess = bIsSuccess ? '2' : '1';
                        
                        this.m_Chats.add(tItem);
                    }
                }
            }
            
        } catch (NullPointerException e) {
            // Here parse failures map to RESP_NETWORK_ERROR rather than RESP_GETMSG_ERROR. The
            // generic message replaces any errMsg already read, and chats added before the failure
            // stay in m_Chats.
            bResult = ServerRespDefine.RESP_NETWORK_ERROR;
            m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;

            e.printStackTrace();

        } catch (JSONException e) {
            bResult = ServerRespDefine.RESP_NETWORK_ERROR;
            m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
            e.printStackTrace();
        }
    
        return bResult;
    }
}
