package com.dorbeza.string.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dorbeza.srmApp.version.VersionControlManager;
import com.zalrarex.utility.IMDatabase;
import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.ChatItem;
import com.zalrarex.utility.define.LastMsgItem;
import com.zalrarex.utility.define.MapItem;
import com.zalrarex.utility.define.PushItem;
import com.zalrarex.utility.listener.OnProgressStatusListener;
import com.zalrarex.utility.listener.OnPushRequestListener;
import com.zalrarex.utility.listener.OnWebServiceRequestListener;
import com.zalrarex.utility.receive.PushMagnager;
import com.zalrarex.utility.webservice.ImWebServiceApi;

import java.util.ArrayList;

/**
 * Facade for the UI layer. It forwards every call to ImWebServiceApi, to the IMDatabase that
 * ImWebServiceApi holds, to AppConfig or to PushMagnager. The only state it keeps is its own
 * instance.
 */
public class UtilityMagnager {
	
    /**
     * Created on the first GetApi call and kept for the life of the process. Nothing in this class
     * sets it back to null.
     */
    private static UtilityMagnager m_Manager = null;
    
    /**
     * Only the context passed on the very first call is used, to set up the database. Later calls
     * return the same instance and ignore their context, so the first caller decides which context
     * initializes the database.
     */
    public static UtilityMagnager GetApi(Context context) {
        if (m_Manager == null) {
            m_Manager = new UtilityMagnager();
            // Runs once, together with creating the instance. Later database changes go through
            // ReSetDataBase instead of another call here.
            ImWebServiceApi.GetApi().InitialDataBase(context);
        }
        return m_Manager;
    }

    // Set Message Server Site.
    public void setMessageServiceSite(Context context ,String strMsgServerSite, final String strFileUpLoadSite,final String strFileDownLoadSite) {
    	// The message, upload and download sites are set one after another with no check between
    	// them. Each call overwrites all three values held by ImWebServiceApi.
    	ImWebServiceApi.GetApi().SetMsgServerSite(VersionControlManager.getInstance().getServerURL(strMsgServerSite));
    	ImWebServiceApi.GetApi().SetFileUpLoadServerSite(VersionControlManager.getInstance().getServerURL(strFileUpLoadSite));
    	ImWebServiceApi.GetApi().SetFileDownLoadServerSite(VersionControlManager.getInstance().getServerURL(strFileDownLoadSite));
    }
  //////////////////////////////////////DataBase/////////////////////////////////////////
    private IMDatabase GetDB() 
    {
    	// The database is looked up on every call rather than kept in a field. After
    	// ReSetDataBase, the following calls reach whatever database ImWebServiceApi holds by
    	// then.
    	return ImWebServiceApi.GetApi().GetDataBase();
    }
   
	public void ReSetDataBase(final Context c)
	{
		ImWebServiceApi.GetApi().ReSetDataBase(c);
	}
	public void closeDB()
	{
		
		// Closes the database that GetDB returns at this moment. Nothing in this class reopens it.
		GetDB().closeDB();
	}
	
    // Set Handler of UI.
    public void setHandler(Handler handler) {
        // The handler is stored in the ImWebServiceApi singleton, so setting it replaces the
        // handler for every user of that instance.
        ImWebServiceApi.GetApi().setHandler(handler);
    }
    
    public Handler GetHandler() {
        return ImWebServiceApi.GetApi().GetHandler();
    }
	//////////////////////////////////////////////////////////////////////////////////
	public void SetActivity(Activity Act)
	{
		// The activity is stored in the AppConfig singleton and shared with every caller. A later
		// call replaces it.
		AppConfig.GetInfo().SetActivity(Act);
	}
	public Activity GetActivity() {
		return AppConfig.GetInfo().GetActivity();
	}
	public void setSharedPreference(SharedPreferences mSharedPref) {
		// Stored in the AppConfig singleton and shared the same way as the activity.
		AppConfig.GetInfo().setSharedPreference(mSharedPref);
	}

	public SharedPreferences getSharedPreferences() {
		return AppConfig.GetInfo().getSharedPreferences();
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	public void SetHttpReqParseListener(OnWebServiceRequestListener listener)
	{
		ImWebServiceApi.GetApi().SetHttpReqParseListener(listener);
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	
	public void SetUpLoadStatusListener(OnProgressStatusListener listener)
	{
		ImWebServiceApi.GetApi().SetUploadStatusListener(listener);
	}
	public void SetDownLoadStatusListener(OnProgressStatusListener listener)
	{
		ImWebServiceApi.GetApi().SetDownloadStatusListener(listener);
	}
	public void SetIsAllowDownlaod(boolean isAllow)
	{
    	ImWebServiceApi.GetApi().SetIsAllowDownlaod(isAllow);
	}
	//////////////////////////////////////////////////////////////////////////////////

    public void SetPushRequestListener(OnPushRequestListener listener) {
        // The listener is stored in the PushMagnager singleton, so only the last one set is kept
        // there.
        PushMagnager.GetApi().SetPushRequestListener(listener);
    }

    public OnPushRequestListener GetPushRequestListener() {
        return PushMagnager.GetApi().GetPushRequestListener();
    }
    
  //////////////////////////////////////////////////////////////////////////////////
// Login through User's Account and Password.
    /**
     * DoLoginWithAccount.
     *
     * @param context the context
     * @param strAccount the string account
     * @param strPassword the string password
     */
    public void DoLoginWithAccount(Context context, String strAccount, String strPassword) {
        ImWebServiceApi.GetApi().DoLoginWithAccount(context, strAccount, strPassword);
    }
    
 // Get Error Message through Error Code in byte.
    /**
     * GetErrorMessage.
     *
     * @param byErrorCode the error code
     * @return the error message
     */
    public String GetErrorMessage(Byte byErrorCode) {
        return ImWebServiceApi.GetApi().GetErrorMessage(byErrorCode);
    }
    
 // Check Network is avaiable.
    /**
     * bIsNetworkAvailable.
     *
     * @param context the context
     * @return true, if is network available
     */
    public boolean bIsNetworkAvailable(Context context) {
        return ImWebServiceApi.GetApi().bIsNetworkAvailable(context);
    }
	
 // Do register with Account's token.
    /**
     * DoRegisterWithToken.
     *
     * @param strToken the string token
     */
    public void DoRegisterWithToken(String strToken) {
        ImWebServiceApi.GetApi().DoRegisterWithToken(strToken);
    }
  //////////////////////////////////////////////////////////////////////////////////
    // Check All table is created and all columns is created.
    /**
     * CheckDataBaseAllTable.
     */
    public void CheckDataBaseAllTable() {
        GetDB().CheckDataBaseAllTable();
    }
  //////////////////////////////////////////////////////////////////////////////////
    // Message List UI Api Start.
    // Query LastMsgItem from MessageList Table.
    /**
     * QueryMessageListTable.
     *
     * @param nFrom the starting record
     * @return the message list
     */
    public ArrayList<LastMsgItem> QueryMessageListTable(int nFrom) {
        return GetDB().QueryMessageListTable(nFrom);
    }

    // Search LastMsgItem from MessageList Table.
    /**
     * SearchMessageFromMessageListTable.
     *
     * @param strSearch the string search
     * @return the array list
     */
    public ArrayList<LastMsgItem> SearchMessageFromMessageListTable(String strSearch) {
        return GetDB().SearchMessageFromMessageListTable(strSearch);
    }

    // Delete LastMsgItem from MessageList Table through account.
    /**
     * DeleteLastestMsgFromMessageListTableByPhone.
     *
     * @param lastMsgitem the last msg item
     */
    public void DeleteLastestMsgFromMessageListTableByPhone(ArrayList<LastMsgItem> lastMsgitem) {
        // Deletion goes through ImWebServiceApi, not straight to the database, unlike the Query
        // and Insert calls that use GetDB.
        ImWebServiceApi.GetApi().DeleteLastestMsgFromMessageListTableByPhone(lastMsgitem);
    }

    public void DeleteLastestMsgFromMessageListTableByPhone(final String strSelectedPhoneNumber, Boolean isGroup, final int nDeleteCount) {
    	// Overload that deletes by phone or group id. isGroup is passed on boxed, and nDeleteCount
    	// is passed on unchanged.
    	ImWebServiceApi.GetApi().DeleteLastestMsgFromMessageListTableByPhone(strSelectedPhoneNumber, isGroup, nDeleteCount);
    }
    // Get Total Unread Message Count from MessageList Database Table.
    /**
     * QueryUnreadMsgCountFromMessageListTable.
     *
     * @return the int
     */
    public int QueryUnreadMsgCountFromMessageListTable() {
        return GetDB().QueryUnreadMsgCountFromMessageListTable();
    }
    // Get MessageList from Web service.
    /**
     * GetMessageListFromWS.
     */
    public void GetMessageListFromWS() {
        ImWebServiceApi.GetApi().GetMessageListFromWS();
    }
    // Insert/Update LastMsgItem into MessageList Table.
    /**
     * InsertLatestMessageToDB.
     *
     * @param lastMsgItem the last msg item
     */
    public void InsertLatestMessageToDB(LastMsgItem lastMsgItem) {
        GetDB().InsertLatestMessageToDB(lastMsgItem);
    }

    // Insert/Update LastMsgItem into MessageList Table.
    public void InsertLatestMessageToDB(ArrayList<LastMsgItem> lastMsgItem) {
        GetDB().InsertLatestMessageToDB(lastMsgItem);
    }
    // Check out the Mesage List Table has limit record.
    /**
     * CheckMsgListLimitRecords.
     *
     * @param context the context
     * @param nLimitCount the n limit count
     */
    public void CheckMsgListLimitRecords(Context context, int nLimitCount) {
        // The limit count and context are passed on unchanged. How rows above the limit are
        // handled is decided by IMDatabase.
        GetDB().CheckMsgListLimitRecords(context, nLimitCount);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Buddy List UI Api Start.
    // Get Buddy List from Web Service.
    /**
     * getBuddyListFromWS.
     */
    public void getBuddyListFromWS() {
        ImWebServiceApi.GetApi().GetBuddyListFromWS();
    }
    // Query Buddy List from Buddy List Table.
    /**
     * QueryBuddyFromBuddyListTable.
     *
     * @return the buddy list
     */
    public ArrayList<BuddyItem> QueryBuddyFromBuddyListTable() {
        return GetDB().QueryBuddyFromBuddyListTable();
    }
    // Search Buddy From Database.
    /**
     * IsBuddyPhoneExistInBuddyListTable.
     *
     * @param strBuddyPhone the string buddy phone
     * @return true, if is buddy phone exist in buddy list table
     */
    public Boolean IsBuddyPhoneExistInBuddyListTable(final String strBuddyPhone) {
        return GetDB().IsBuddyPhoneExistInBuddyListTable(strBuddyPhone);
    }

    /**
     * Search buddy from buddy list according to the buddy account and buddy
     * name of BuddyItem.
     *
     * @param strPhone Phone or name to search
     * @return the buddy ArrayList for this searching
     */
    public ArrayList<BuddyItem> SearchBuddyFromBuddyList(String strPhone) {
        return GetDB().SearchBuddyFromBuddyList(strPhone);
    }

    /**
     * Search buddy from WebService according to inputting patameter.
     *
     * @param strPhone Phone or name to search
     */
    public void SearchBuddyFromWS(String strPhone) {
        ImWebServiceApi.GetApi().SearchBuddyFromWS(strPhone);
    }
    /**
     * Add buddy to buddy list.
     *
     * @param buddyItems be added buddy item list
     */
    public void AddNewBuddyFromWS( ArrayList<BuddyItem> buddyItems) {
        ImWebServiceApi.GetApi().AddNewBuddyFromWS(buddyItems);
    }
     /**
     * Add buddy to buddy list.
     *
     * @param strAccountID is added buddy item of input
     * @param strAccountName is added buddy item of input
     */
    public void AddNewBuddyFromWS(String strAccountID,String strAccountName) {
    	 // Wraps the single buddy in a one-element list so it goes through the same list-based web
    	 // service call as the overload above.
    	 ArrayList<BuddyItem> buddyItems = new ArrayList<BuddyItem>();
    	 BuddyItem  buddyItem =new BuddyItem();
         // The account id goes into strAccount and the display name into strNickName. No other
         // BuddyItem fields are set.
         buddyItem.strAccount =strAccountID;
         buddyItem.strNickName = strAccountName;
         buddyItems.add(buddyItem);
         ImWebServiceApi.GetApi().AddNewBuddyFromWS(buddyItems);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Delete Buddy From Buddy List.
    // Delete buddy from BuddyList in database through buddy account.
    /**
     * DeleteBuddyFromBuddyListTableByPhone.
     *
     * @param strBuddyPhone the string buddy phone
     */
    public void DeleteBuddyFromBuddyListTableByPhone(String strBuddyPhone) {
        // Buddy deletion also goes through ImWebServiceApi rather than GetDB, like the
        // message-list deletes.
        ImWebServiceApi.GetApi().DeleteBuddyFromBuddyListTableByPhone(strBuddyPhone);
    }

    // Delete buddy from BuddyList in database through buddy account.
    /**
     * DeleteBuddyFromBuddyListTableByPhone.
     *
     * @param strPhoneList the string phone list
     */
    public void DeleteBuddyFromBuddyListTableByPhone(ArrayList<String> strPhoneList) {
        ImWebServiceApi.GetApi().DeleteBuddyFromBuddyListTableByPhone(strPhoneList);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Push List UI Api Start.
    // Query Push List from Push List Table.
    // Method for Query Push List from PushList Table.
    /**
     * QueryPushListTable.
     *
     * @param nLoadCount the n load count
     * @return the array list
     */
    public ArrayList<PushItem> QueryPushListTable(int nLoadCount) {
        return GetDB().QueryPushListTable(nLoadCount);
    }

    //Get Unread Message Count from Push List Database.
    // To calculate the Number of Unread Message.
    /**
     * QueryUnreadMsgCountFromPushListTable.
     *
     * @param nType the n type
     * @return the int
     */
    public int QueryUnreadMsgCountFromPushListTable(int nType) {
        return GetDB().QueryUnreadMsgCountFromPushListTable(nType);
    }

    // Get Push List from Web Service.
    /**
     * GetPushListFromWS.
     *
     * @param nMinutesAgoFromNow the n minutes ago from now
     */
    public void GetPushListFromWS(int nMinutesAgoFromNow) {
        ImWebServiceApi.GetApi().GetPushListFromWS(nMinutesAgoFromNow);
    }

    // Get Push List Detail Message from Web Service.
    /**
     * GetPushDetailContentFromWS.
     *
     * @param intId the int id
     */
    public void GetPushDetailContentFromWS(int intId) {
        ImWebServiceApi.GetApi().GetPushDetailContentFromWS(intId);
    }

    // Get Push Detail Content from PushList table.
    // From the Detail Message to show in Push Detail UI in database.
    // Get Push List Detail Message from Push List Table.
    /**
     * GetPushDetailContentFromDB.
     *
     * @param intId the int id
     * @return the string
     */
    public String GetPushDetailContentFromDB(int intId) {
        return GetDB().GetPushDetailContent(intId);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Delete Push Message from Push List Table.
    // Delete message from PushList in database through pushid(int).
    /**
     * DeletePushMessageFromPushListTable.
     *
     * @param pushId the push id
     */
    public void DeletePushMessageFromPushListTable(int pushId) {

    	// Wraps the single id in a one-element list so one push and many pushes are deleted by the
    	// same list-based call.
    	ArrayList<Integer> integerlist = new ArrayList<Integer>();
        integerlist.clear();
        integerlist.add(pushId);
        // The push delete is sent through ImWebServiceApi, not straight to the database.
        ImWebServiceApi.GetApi().DeletePushMessageFromPushListTable(integerlist);
    }

    // Delete Push Message from Push List Table.
    // Delete message from PushList in database through list of pushid(int).
    /**
     * DeletePushMessageFromPushListTable.
     *
     * @param pushId the push id
     */
    public void DeletePushMessageFromPushListTable(ArrayList<Integer> pushId) {
        ImWebServiceApi.GetApi().DeletePushMessageFromPushListTable(pushId);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Check out the Push List Table has limit record.
    /**
     * CheckPushListLimitRecords.
     *
     * @param context the context
     * @param limitCount the limit count
     */
    public void CheckPushListLimitRecords(Context context, int limitCount) {
        GetDB().CheckPushListLimitRecords(context, limitCount);
    }
    //////////////////////////////////////////////////////////////////////////////////
    //Individually

    // Query records from ChatTable in database when
    // User opens one table to see
    // the Chat content.
    /**
     * QueryRecordsFromChatTable.
     *
     * @param strPhone the string phone
     * @param groupChat the group chat
     * @param nStart the start position
     * @param limit the limit
     * @return the array list of chat items
     */
    public ArrayList<ChatItem> QueryRecordsFromChatTable(String strPhone,
            Boolean groupChat, int nStart, int limit) {
        // nStart and limit are passed on unchanged, so paging depends on the values the caller
        // supplies.
        return GetDB().QueryRecordsFromChatTable(strPhone, groupChat, nStart,
                limit);
    }

    // Query new records from ChatTable in database
    /**
     * QueryNewRecordsFromChatTable.
     *
     * @param strPhone the string phone
     * @param groupChat the group chat
     * @param nStart the start position
     * @param limit the limit
     * @return the array list of chat items
     */
    public ArrayList<ChatItem> QueryNewRecordsFromChatTable(String strPhone,
            Boolean groupChat, int nStart, int limit) {
        return GetDB().QueryNewRecordsFromChatTable(strPhone, groupChat, nStart,
                limit);
    }

    // Get the number of the records in Table.
    /**
     * QueryRecordsCountFromChatTable.
     *
     * @param strPhone the string phone
     * @return the int
     */
    public int QueryRecordsCountFromChatTable(String strPhone) {
        return GetDB().QueryRecordsCountFromChatTable(strPhone);
    }

    /**
     * Check out all unread chat message.
     *
     * @param strPhone phone or userAccount for Receivers
     */
    public void CheckUnreadMsg(String strPhone) {
        ImWebServiceApi.GetApi().CheckUnreadMsg(strPhone);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Delete Message from Chat Acitiviy
    // Method for Delete records from Chat Table when Deleting message.
    /**
     * DeleteRecordFromChatTable.
     *
     * @param strSelectedPhone the string selected phone
     * @param isGroup the group chat
     * @param selectedId the selected id
     */
    public void DeleteRecordFromChatTable(String strSelectedPhone, Boolean isGroup, int selectedId) {
        // Unlike the other deletes in this class, this one calls the database directly, with no
        // ImWebServiceApi step.
        GetDB().DeleteRecordFromChatTable(strSelectedPhone, isGroup, selectedId);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Check out the Chat Table has limit record.
    /**
     * CheckChatTableTotalRecords.
     *
     * @param c the c
     * @param strTableName the string table name
     * @param nLimit the n limit
     */
    public void CheckChatTableTotalRecords(Context c, String strTableName, int nLimit) {
        GetDB().CheckChatTableTotalRecords(c, strTableName, nLimit);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Insert Sent Message to Chat Database.
    /**
     * InsertSendMessageContentToDB.
     *
     * @param strPhone the string phone
     * @param isGroup the is group
     * @param chatItem the chat item
     * @return the long
     */
    public long InsertSendMessageContentToDB(String strPhone,
            Boolean isGroup, ArrayList<ChatItem> chatItem) {
        // isGroup is unboxed here, so a null value throws NullPointerException. Callers must pass
        // TRUE or FALSE.
        if (isGroup) {
            // In the group branch, strPhone is treated as the group id and the rows go to the
            // group message table.
            return GetDB().InsertGroupMessageContentToDB(strPhone, chatItem);
        } else {
            return GetDB().InsertSendMessageContentToDB(strPhone, chatItem);
        }
    }

    /**
     * Same routing as the list overload above, but nothing is returned, so the row id is not
     * available to the caller.
     */
    public void InsertSendMessageContentToDB(final String strPhone, final Boolean isGroup,final ChatItem chatItem) {
        // Unboxing a null isGroup throws NullPointerException here as well.
        if (isGroup) {
        	GetDB().InsertGroupMessageContentToDB(strPhone, chatItem);
        } else {
        	GetDB().InsertSendMessageContentToDB(strPhone, chatItem);
        }
    }

    /**
     * Send message to rest Server.
     *
     * @param strPhone the string phone
     * @param groupChat the group chat
     * @param chatItem the chat item
     */
    public void SendMessageWithContent(String strPhone, final Boolean groupChat,final ChatItem chatItem) {

        // groupChat is unboxed, so null throws NullPointerException. TRUE sends strPhone as a
        // group id through the group call.
        if (groupChat) {
            // Does the same as SendGroupMessageWithContent, which callers can use directly.
            ImWebServiceApi.GetApi().SendGroupMessageWithContent(strPhone, chatItem);
        } else {
            ImWebServiceApi.GetApi().SendMessageWithContent(strPhone, chatItem);
        }
    }
    /**
     * Get chat list from WebService according to the certain count and certain
     * user account.
     *
     * @param strPhone the string phone
     * @param groupChat the group chat
     * @param nCount the n count
     */
    public void GetChatListByPhoneFromWS(String strPhone, Boolean groupChat, int nCount) {

        // groupChat is unboxed, so null throws NullPointerException. In the group branch, strPhone
        // is passed as the group id.
        if (groupChat) {
            ImWebServiceApi.GetApi().GetGroupMsgWithGroupIdFromWS(strPhone, nCount);
        } else {
            ImWebServiceApi.GetApi().GetChatListByPhoneFromWS(strPhone, nCount);
        }
    }
    /**
     * Send image to the WebService.
     *
     * @param strPhone the string phone to send image
     * @param groupchat the groupchat
     * @param chatItem the chat item
     */
    public void SendImageToWS(String strPhone, final Boolean groupchat, final ChatItem chatItem) {

        // groupchat is unboxed, so null throws NullPointerException. The group branch gives the
        // same upload as SendImageToGroup.
        if (groupchat) {
            ImWebServiceApi.GetApi().UploadImageToGroup(strPhone, chatItem);
        } else {
            ImWebServiceApi.GetApi().UploadImage(strPhone, chatItem);
        }
    }
    /**
     * Download image from the WebService.
     *
     * @param strUrl the url to download image
     * @param strPath the local path to save file
     */
    public void DownloadImageFromWS(String strUrl, String strPath) {
        ImWebServiceApi.GetApi().DownloadImage(strUrl, strPath);
    }
    /**
     * Get Address from a location string.
     *
     * @param strLocationAddress the strLocationAddress
     * @return the Map Item object
     */
    public MapItem GetAddressFromLocation(String strLocationAddress) {
        return ImWebServiceApi.GetApi().GetAddressFromLocation(strLocationAddress);
    }

    /**
     * Get Address from latitude and longitude.
     *
     * @param a_Latitude the latitude
     * @param a_Longtue the longitude
     * @return the Map Item object
     */
    public MapItem GetAddressFromLocation(double a_Latitude, double a_Longtue) {
        // Overload taking coordinates. Latitude comes before longitude, in the same order
        // ImWebServiceApi receives them.
        return ImWebServiceApi.GetApi().GetAddressFromLocation(a_Latitude, a_Longtue);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    /**
     * Checks if the chat content table is existed or else create the table.
     *
     * @param strPhone the string phone
     * @param nTable the table
     */
    public void CheckTableIsExisted(String strPhone, int nTable) {
    	// The table name and type code are passed as given. The caller must already supply the
    	// full table name. This method adds no prefix, unlike CheckChatTableIsExisted below.
    	GetDB().CheckChatTableIsExisted(strPhone, nTable);
    }
    /**
     * Checks if the chat content table is existed or else create the table.
     *
     * @param strPhone the chat person's account
     */
    public void CheckChatTableIsExisted(String strPhone) {
        // The one-to-one chat table name is "T" followed by the account, for example account "abc"
        // gives table "Tabc". It is checked with type code 0.
        GetDB().CheckChatTableIsExisted("T" + strPhone,0);
    }
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * Checks if the group content table and Group ChatMember table is existed or
     * else create the table.
     *
     * @param strGid the group id
     */
    public void CheckGroupTableIsExisted(String strGid) {
    	// Each group needs two tables. The chat table, named by GetGroupChatTableName, is checked
    	// with type code 1.
    	GetDB().CheckChatTableIsExisted(GetDB().GetGroupChatTableName(strGid),1);
    	// The member table, named by GetGroupMemberTableName, is checked with type code 2. The two
    	// codes must match the table kinds, or the wrong layout is checked.
    	GetDB().CheckChatTableIsExisted(GetDB().GetGroupMemberTableName(strGid),2);
    }
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * Send group upload image request to rest server.
     *
     * @param strGid the string group id
     * @param chatItem the chat item
     */
    public void SendImageToGroup(String strGid, ChatItem chatItem) {
        // Same upload as SendImageToWS with groupchat TRUE.
        ImWebServiceApi.GetApi().UploadImageToGroup(strGid, chatItem);
    }
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * Insert send message content (array) to Database.
     *
     * @param strGid the group ID.
     * @param chatItem the chat item
     * @return the long
     */
    public long InsertGroupMessageContentToDB(final String strGid,
            final ArrayList<ChatItem> chatItem) {
        // Same as InsertSendMessageContentToDB with isGroup TRUE. Returns the long that the
        // database call gives back.
        return GetDB().InsertGroupMessageContentToDB(strGid, chatItem);
    }
    /**
     * Insert send message content (single) to Database.
     *
     * @param strGid the chat group ID
     * @param chatItem the single message content
     *
     */
    public void InsertGroupMessageContentToDB(final String strGid,
            final ChatItem chatItem) {
        // Single-item form of the group insert; it returns nothing.
        GetDB().InsertGroupMessageContentToDB(strGid, chatItem);
    }
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * Send group message with content to rest Server.
     *
     * @param strGid the string group id
     * @param chatItem the chat item
     */
    public void SendGroupMessageWithContent(final String strGid,
            final ChatItem chatItem) {
        // Same as SendMessageWithContent with groupChat TRUE.
        ImWebServiceApi.GetApi().SendGroupMessageWithContent(strGid, chatItem);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Group List UI Api Start.
    // Query Group List from Group List Table.
    /**
     * QueryGroupFromGroupListTable.
     *
     * @return the group list
     */
    public ArrayList<BuddyItem> QueryGroupFromGroupListTable() {
        return GetDB().QueryGroupFromGroupListTable();
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Query Group List from Group List Table when creator is myself.
    /**
     * QueryGroupFromGroupListbyMySelftCreate.
     *
     * @param strCreator the creator account
     * @return the group list
     */
    public ArrayList<BuddyItem> QueryGroupFromGroupListbyMySelftCreate(final String strCreator) {
        return GetDB().QueryGroupFromGroupListbyMySelftCreate(strCreator);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Create Group to Web Service.
    /**
     * CreateGroupToWS.
     *
     * @param strGroupName the string group name
     * @param strGroupSubject the string group subject
     * @param strGroupImagePath the string group image path
     * @param strMembers the string members of group
     */
    public void CreateGroupToWS(String strGroupName, String strGroupSubject, String strGroupImagePath,
    		final ArrayList<BuddyItem> strMembers) {
        ImWebServiceApi.GetApi().CreateGroup(strGroupName, strGroupSubject,strGroupImagePath, strMembers);
    }
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * UpdateGroupToWS.
     *
     * @param strGid the string gid
     * @param strGroupSubject the string group subject
     * @param strMembersToAdd the string members of group to add
     * @param strMembersToRemove the string mambers of group to remove
     */
    public void UpdateGroupToWS(String strGid, String strGroupSubject,
            final ArrayList<BuddyItem> strMembersToAdd,
            final ArrayList<BuddyItem> strMembersToRemove) {
        ImWebServiceApi.GetApi().UpdateGroupToWS(strGid, strGroupSubject, strMembersToAdd, strMembersToRemove);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Group List UI Api Start.
    // Get Group List from Web Service.
    /**
     * GetGroupsFromWS
     */
    public void GetGroupsFromWS() {
        ImWebServiceApi.GetApi().GetGroupsFromWS();
    }
    /**
     * get group from WS according to certain groupID.
     *
     * @param strGroupID ID of Group
     */
    public void GetGroupInfoFromWS(String strGroupID) {
        ImWebServiceApi.GetApi().GetGroupInfoFromWS(strGroupID);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Group Information UI api call.
    // To get Group Information from Database.
    /**
     * GetGroupInfoFromDB.
     *
     * @param strGid the string gid
     * @return the group information from db
     */
    public BuddyItem GetGroupInfoFromDB(String strGid) {
        return GetDB().GetGroupInfoFromDB(strGid);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Query Group Member List from Group Member List Table.
    // Query the members of Group from database.
    /**
     * QueryGroupMemberListTableFromDB.
     *
     * @param strGid the str gid
     * @return the buddy list
     */
    public ArrayList<BuddyItem> QueryGroupMemberListTableFromDB(
            String strGid) {
        return GetDB().QueryGroupMemberListTable(strGid);
    }
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * Get total group member number.
     *
     * @param strGid group ID
     * @return return the number of group members
     */
    public int GetGroupMemberCount(String strGid) {
        return GetDB().GetGroupMemberCount(strGid);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Delete Group Member from BuddyList Table and Group Member List Table.
    // This method is for client to use. Pass value in model.
    /**
     * DeleteMemberFromBuddyAndGroupListByAccount.
     *
     * @param buddyItem the buddy item
     */
    public void DeleteMemberFromBuddyAndGroupListByAccount(BuddyItem buddyItem) {
        // Overload that takes a single BuddyItem. The overload below takes parallel lists of
        // members and table ids instead.
        ImWebServiceApi.GetApi().DeleteMemberFromBuddyAndGroupListByAccount(buddyItem);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Delete Group Member from BuddyList Table and Group Member List Table.
    // This method is passing value by value.
    /**
     * DeleteMemberFromBuddyAndGroupListByAccount.
     *
     * @param strMember the str member
     * @param stTableID the st table id
     */
    public void DeleteMemberFromBuddyAndGroupListByAccount(
            ArrayList<String> strMember, ArrayList<String> stTableID) {
        // strMember and stTableID are passed as two separate lists, so each member's entry and its
        // table id must sit at the same index.
        ImWebServiceApi.GetApi().DeleteMemberFromBuddyAndGroupListByAccount(strMember, stTableID);
    }
      //////////////////////////////////////////////////////////////////////////////////
    /**
     * GetChairManAccountFromGroup.
     *
     * @param strGid the str gid
     * @return the chair man account
     */
    public String GetChairManAccountFromGroup(String strGid) {
        return GetDB().GetChairManAccountFromGroup(strGid);
    }
    ////////////////////////////////////////////////////////////////////////////////////
    // Search Group From Group List Table.
    /**
     * Search group from group list according to the group account and group
     * name of BuddyItem.
     *
     * @param strPhone Phone or name to search
     * @return the group ArrayList for this searching
     */
    public ArrayList<BuddyItem> SearchGroupFromGroupList(String strPhone) {
        return GetDB().SearchGroupFromGroupList(strPhone);
    }
	
}
