/*
 * Builds the request body for fetching one group's details, and decodes the server's reply into a
 * cached snapshot of that group: chairman, name, member count, member list, version id and deleted
 * flag. PackageBody must run before DecodeJSON on the same instance. It stores the group id that
 * the reply's UniqueId is checked against, and the version id that decides whether the reply
 * carries anything new. DecodeJSON returns a ServerRespDefine code, and callers then read the
 * parsed state through the getters. The member list and chairman objects are kept and overwritten
 * in place across decodes.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImGetGroupInfo {
    
    /**
     * Keys are read by position in PackageBody, so reordering this array changes which value goes
     * out under which key.
     */
    private static final String[] REQUEST_TAG = { 
        "Account", "AppId", "Guid","UniqueId","GroupAccount","UpdateId"
    };
    
    /**
     * Indexed by position in DecodeJSON; 10 and 11 are keys inside each Members entry, and the
     * rest are top-level keys of the reply.
     */
    private static final String[] RESPONSE_TAG = { 
        "errCode", "errMsg", "UniqueId","ChairmanAccount","ChairmanNickname",
        "GroupAccount","GroupName","MemberCount","UpdateId","Members","Account","Nickname","IsDelete"
    };
    
    private String              m_strGroupId = "";
    private String              m_strGroupName = "";
    private int                 m_nGroupMemberCnt = 0 ;
    /**
     * Set by PackageBody to the requested group id; DecodeJSON treats a reply whose UniqueId
     * differs from it as an error.
     */
    private String              m_strUniqueId= "";
    
    private ArrayList<BuddyItem>    m_arMembers = new ArrayList<BuddyItem>() ;
    private BuddyItem               m_Chairman = new BuddyItem();//group owner
    /**
     * Holds the caller's known version after PackageBody, and the server's newer non-zero version
     * after a successful decode.
     */
    private int                     m_nVerUpdateId = 0;//group information version
    private Boolean                 m_bIsDelete = false;//delete group
    private String                  m_strErrCode = "";
    private String                  m_strErrMsg = "";
    
    public ImGetGroupInfo(){
        
    }
    public String GetErrCode() {
        return m_strErrCode;
    }

    public String GetErrMsg() {
        return m_strErrMsg;
    }
    public ArrayList<BuddyItem> GetMembers() {
        return m_arMembers;
    }
    public BuddyItem GetChairman() {
        return m_Chairman;
    }
    public int GetGroupMemberCnt(){
        return m_nGroupMemberCnt;
    }
    public String getGroupNameString(){
        return m_strGroupName;
    }
    public int GetGroupInfoVersionUpdateId(){
        return m_nVerUpdateId;
    }
    public Boolean GetGroupIsDelete(){
        return m_bIsDelete;
    }
    /**
     * Reads the signed-in account and GUID from shared preferences and the app id from AppConfig;
     * when preferences are unavailable, all three go out as empty strings. For example,
     * PackageBody("G1", 3) sends UniqueId and GroupAccount both as "G1" and UpdateId as 3, and
     * leaves DecodeJSON expecting UniqueId "G1" back.
     */
    public JSONObject PackageBody(String strGroupId,int nUpdateId){
        JSONObject jo = new JSONObject();
        
        SharedPreferences spfLocal = AppConfig.GetInfo().getSharedPreferences(); 
        
        String strMyAccount = "";
        String strGuid = "";
        String strAppId = "";
        
        if(spfLocal != null) {
            strMyAccount = spfLocal.getString("IMAccount", "");
            strGuid = spfLocal.getString("IMGUID", "");
            strAppId = AppConfig.GetInfo().GetAppId();
        }
        
        m_strGroupId = strGroupId;
        m_strUniqueId = strGroupId;
        m_nVerUpdateId = nUpdateId;
        
        try {
            jo.put(REQUEST_TAG[0], strMyAccount);
            jo.put(REQUEST_TAG[1], strAppId);
            jo.put(REQUEST_TAG[2], strGuid);
            jo.put(REQUEST_TAG[3], m_strUniqueId);
            jo.put(REQUEST_TAG[4], m_strGroupId);
            jo.put(REQUEST_TAG[5], m_nVerUpdateId);
        } catch (JSONException e1) {
            // A failed put is only logged, so the returned object can lack the keys after the
            // failing one.
            e1.printStackTrace();
        }
    
        return jo;
    }
    /**
     * Returns RESP_GET_GROUPINFO_ERROR for a non-empty errCode, a mismatched UniqueId, or any JSON
     * or null-pointer failure. Returns RESP_DO_NOTHING when the reply's UpdateId equals the known
     * version, and otherwise RESP_GET_GROUPINFO_SUCCESS with the state refreshed.
     */
    public Byte DecodeJSON(JSONObject jo){
        //{"errMsg":"", "errCode":"", "UniqueId":"", "ChairmanAccount":"", "ChairmanNickname":"",
        //"GroupAccount":"", "GroupName":"", "MemberCount":"", "UpdateId":"",  "Members":[{"Account":"", "Nickname":""}]}

        Byte bResult = ServerRespDefine.RESP_GET_GROUPINFO_SUCCESS;
        m_strErrMsg = "";//init ,for caller DoNothing 
        
        Log.d("LIB",String.format("[Dana][GeetGroupInfo]"));
        
        try {
            // get ErrCode、ErrMsg、UniqueId、ChairmanAccount、ChairmanNickname、GroupName、MemberCount、UpdateId
            // Members
            String strMemberNickname = "";
            JSONObject joMember ;
            JSONArray MemberArray ;
            
            String strMemberCount;
            
            int     nservervarisonId;
                         
            if (jo.has(RESPONSE_TAG[0])) {// errCode
                m_strErrCode = jo.getString(RESPONSE_TAG[0]);
            }
            
            if (jo.has(RESPONSE_TAG[1])) {// errMsg
                m_strErrMsg = jo.getString(RESPONSE_TAG[1]);
            }
            
            String strUniqueId = "";
            if (jo.has(RESPONSE_TAG[2])) {// UniqueId
                strUniqueId = jo.getString(RESPONSE_TAG[2]);
            }
            
            // With "G1" requested and no UniqueId in the reply, "" is compared with "G1", so the
            // error branch is taken and no group fields change.
            if(m_strErrCode.length()> 0 || !m_strUniqueId.equals(strUniqueId)) {
                bResult = ServerRespDefine.RESP_GET_GROUPINFO_ERROR;
                
            } else {
                
                //whether the group is deleted
                if (jo.has(RESPONSE_TAG[12])) {// 1 is group delete
                    // Read before the version check, so a deleted flag is recorded even when the
                    // method then returns RESP_DO_NOTHING.
                    int nGroupDelete = jo.getInt(RESPONSE_TAG[12]);
                    m_bIsDelete = nGroupDelete > 0;
                }
                
                if (jo.has(RESPONSE_TAG[8])) {// update group information id
                    // With a known version of 3, a reply UpdateId of 3 returns here; 5 moves the
                    // version to 5 and parsing goes on; 0 keeps 3 but still parses the rest. A
                    // reply with no UpdateId never takes the early return.
                    nservervarisonId = jo.getInt(RESPONSE_TAG[8]);
                    if(m_nVerUpdateId == nservervarisonId){
                        return ServerRespDefine.RESP_DO_NOTHING;//not change information
                    }
                    if(nservervarisonId != 0){
                        m_nVerUpdateId = nservervarisonId;
                    }
                }
                
                //get group chairman data
                if (jo.has(RESPONSE_TAG[3])) {// ChairmanAccount
                    m_Chairman.strAccount = jo.getString(RESPONSE_TAG[3]);
                }
                
                if (jo.has(RESPONSE_TAG[4])) {// ChairmanNickname
                    m_Chairman.strNickName = jo.getString(RESPONSE_TAG[4]);
                }
                // The chairman object is reused, so an account or nickname missing from this reply
                // keeps the value from an earlier decode.
                m_Chairman.bIsChairman = true;
                // Reset so that an absent MemberCount yields 0 rather than the previous count.
                m_nGroupMemberCnt = 0;
                
                if (jo.has(RESPONSE_TAG[5])) {// GroupAccount
                    jo.getString(RESPONSE_TAG[5]);
                            
                }
                if (jo.has(RESPONSE_TAG[6])) {// GroupName
                    m_strGroupName = jo.getString(RESPONSE_TAG[6]);
                            
                }
                
                if (jo.has(RESPONSE_TAG[7])) {// MemberCount
                    strMemberCount = jo.getString(RESPONSE_TAG[7]);
                    if(strMemberCount != null && strMemberCount.length()> 0){
                        m_nGroupMemberCnt = Integer.valueOf(strMemberCount);
                    } else {
                        m_nGroupMemberCnt = 0;
                    }
                }
                
                //group member list
                if (jo.has(RESPONSE_TAG[9])) {// Members
                    MemberArray = jo.getJSONArray(RESPONSE_TAG[9]);
                    
                    // The list is cleared only when Members is present: a reply without it leaves
                    // the previous list, while an empty array empties it.
                    m_arMembers.clear();
                    
                    BuddyItem tBuddyItem;
                    int nArrayLen = MemberArray.length();
                    
                    for (int i = 0; i < nArrayLen; i++) {
                        
                        joMember = MemberArray.getJSONObject(i);
                        tBuddyItem = new BuddyItem();
                        
                        if (joMember.has(RESPONSE_TAG[10])) {// Account
                            tBuddyItem.strAccount = joMember.getString(RESPONSE_TAG[10]);
                        }
                        
                        if (joMember.has(RESPONSE_TAG[11])) {// Nickname
                            tBuddyItem.strNickName = joMember.getString(RESPONSE_TAG[11]);
                        }
                        
                        // Compares against the chairman account parsed above, so the chairman's
                        // own row in the member list carries the flag too.
                        if(m_Chairman.strAccount.equals(tBuddyItem.strAccount)){
                            tBuddyItem.bIsChairman = true;
                        }
                        m_arMembers.add(tBuddyItem);
                        
                        strMemberNickname = tBuddyItem.strNickName ;
                        // Empty or missing nicknames are logged as the text "null"; the stored
                        // item keeps its own value.
                        if(strMemberNickname == null || strMemberNickname.length() <= 0){
                            strMemberNickname = "null" ;
                        }
                        Log.d("LIB",String.format("[Dana][GeetGroupInfo][x][%s][%s]",tBuddyItem.strAccount ,strMemberNickname));
                        
                    }
                    
                }
               
            }
            
        } catch (NullPointerException e) {
            // Both catches put a generic network error message in m_strErrMsg, replacing any
            // errMsg read from the reply; fields parsed before the failure keep their new values.
            bResult = ServerRespDefine.RESP_GET_GROUPINFO_ERROR;
            m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;

            e.printStackTrace();

        } catch (JSONException e) {
            bResult = ServerRespDefine.RESP_GET_GROUPINFO_ERROR;
            m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
            e.printStackTrace();
        }
    
        return bResult;
    }

}
