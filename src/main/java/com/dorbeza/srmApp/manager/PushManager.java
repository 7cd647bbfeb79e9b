/*
 * Keeps process-wide, in-memory lists of push messages and to-do items that mirror a SQLite store
 * reached through PushMsgSQLiteOpenHelper, and keeps an unread count for the push list.
 * setContextForSQLite must run first: it creates or reopens the helper and loads both lists, and
 * nearly every other method dereferences the helper without a null check. Methods that touch the
 * cached lists also write the same change to SQLite and recount unread items. The LIKE, count,
 * collected, gift and photo methods and the query methods work on SQLite alone. Listing and unread
 * counting by type read the comma-separated type filter held in GlobalValue.
 */
package com.dorbeza.srmApp.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.dorbeza.srmApp.dialog.SendPhotoParams;
import com.dorbeza.srmApp.fragment.PushMsgListFragment;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.PushMessageItem;
import com.dorbeza.srmApp.utility.service.PushMsgSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	
	private String TAG="PushManager";
	
	/**
	 * Values stored in m_strStatus; setPushUnreadCount counts only PUSH_STATUS_UNREAD, and
	 * addArPushMessageItems and getFilteredPushUnreadCountWithFliter compare against the same "0"
	 * literal directly.
	 */
	public static final String	PUSH_STATUS_READ	= "1";
	public static final String	PUSH_STATUS_UNREAD	= "0";
	public static final String	PUSH_STATUS_TODO	= "128";

	private static PushManager		m_instance 					= null;
	private Context					m_context	 				= null;
	private PushMsgSQLiteOpenHelper	m_sqlitePush				= null;
	/**
	 * Both lists are replaced wholesale by initPushMessageItems; afterwards the push list is
	 * edited in place, while the to-do list only ever shrinks through deleteTodoMessageItems.
	 */
	private ArrayList<PushMessageItem>	m_arPushMessageItems		= new ArrayList<PushMessageItem>();
	private ArrayList<PushMessageItem>	m_arTodoMessageItems		= new ArrayList<PushMessageItem>();
	/**
	 * Recomputed from m_arPushMessageItems by setPushUnreadCount after every change to that list.
	 */
	private int						m_iPushUnreadCount			= 0;
	private boolean					m_bIsPushRegistered			= false;
	private ArrayList<String>		m_arContactItems			= new ArrayList<String>();

	/**
	 * 建構子
	 */
	private PushManager() {

	}

	/**
	 * 取得物件實體，以套用Singleton設計模式
	 */
	public static PushManager getInstance() {
		// Lazily creates the single shared instance on first call.
		if (m_instance == null) {
			m_instance = new PushManager();
		}
		return m_instance;
	}

	public void setContextForSQLite(Context context) {
		m_context = context;

		// The helper is built only on the first call, with the context passed then; later calls
		// reopen it and only replace m_context, which is what the insert calls later receive.
		if (m_sqlitePush == null) {
			m_sqlitePush = new PushMsgSQLiteOpenHelper(m_context);
		}
		else {
			m_sqlitePush.openDatabase();
		}
		// Replaces both cached lists with fresh database reads and recounts unread items.
		initPushMessageItems();
	}

	/**
	 * 第一次取出SQlite中推播訊息資料庫內的所有訊息
	 */
	private void initPushMessageItems() {
		m_arPushMessageItems = m_sqlitePush.selectPushMessageItem();
		m_arTodoMessageItems = m_sqlitePush.selectTodoMessageItem();
		setPushUnreadCount();
	}

	/**
	 * 關閉資料庫
	 */
	public void closeSQLite() {
		if (m_sqlitePush != null) {
			m_sqlitePush.close();
		}
	}

	/**
	 * 刪除資料庫
	 * */
	public void deleteDatabase() {
		// Unlike closeSQLite, this has no null guard, so it needs setContextForSQLite to have run.
		m_sqlitePush.deleteDatabase();
	}

	/**
	 * 取得推播列表的資料
	 */
	public ArrayList<PushMessageItem> getArPushMessageItems() {

		//判斷是否顯示所有訊息還是只是篩選部分訊息
		if(GlobalValue.getStrMessageTypeChosen().equals("")){
			// Returns the live cached list, so a caller's edits change the manager's state; the
			// filtered branch below returns a new list instead.
			return m_arPushMessageItems;			
		}else{
			return itemArrayFilter(m_arPushMessageItems);
		}

	}

	/**
	 * 取得待辦列表的資料
	 */
	public ArrayList<PushMessageItem> getArTodoMessageItems() {
		return m_arTodoMessageItems;
	}

	/**
	 * 過濾訊息類型
	 */
	public ArrayList<PushMessageItem> itemArrayFilter(ArrayList<PushMessageItem> items){
		// Keeps items whose type exactly equals one comma-separated entry, in original order and
		// at most once each; with chosen types "1,4", items of types 1, 2, 4 yield the first and
		// third.
		ArrayList<PushMessageItem> tempAr = new ArrayList<PushMessageItem>();

		//將所有訊息做類別的篩選
		String[] tempString  = GlobalValue.getStrMessageTypeChosen().split(",");
		Log.i(TAG, "1. MessageTypeChosen = "+GlobalValue.getStrMessageTypeChosen());

		for(int i =0; i < items.size() ;i++){
			for(int j = 0; j< tempString.length;j++){
				if(items.get(i).m_strMessageType.equals(tempString[j])){
					tempAr.add(items.get(i));
					break;
				}
			}
		}
		return tempAr;
	}

	/**
	 * 將從伺服器取回的推播訊息存入ArrayList與SQLite中
	 */
	public void refreshArPushMessageItems(ArrayList<PushMessageItem> items) {
		// 還沒初始化，即還沒開啟SQLite
		if (m_sqlitePush == null || !m_sqlitePush.bIsOpen()) {
			// Before setContextForSQLite, or while the helper is closed, server results are
			// dropped without being cached.
			return;
		}
		addArPushMessageItems(items);
		setPushUnreadCount();
	}

	/**
	 * 將從伺服器取回的推播訊息存入ArrayList與SQLite中
	 */
	private void addArPushMessageItems(ArrayList<PushMessageItem> items) {
		// Collects new unread server items to put into the cache; each is inserted into SQLite as
		// it is accepted.
		ArrayList<PushMessageItem> tempAr = new ArrayList<PushMessageItem>();

		if (m_arPushMessageItems.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				for (int j = 0; j < m_arPushMessageItems.size(); j++) {
					// An incoming item is accepted only if no cached message has the same ID and
					// its status is "0"; acceptance is decided when j reaches the last cached
					// index. With cached IDs A, B and incoming C with status "0", j=0 and j=1 both
					// miss, so C is added, while an incoming item with status "1" breaks out at
					// j=0.
					if (items.get(i).m_strMessageId.equals(m_arPushMessageItems.get(j).m_strMessageId)) {
						break;
					} else if (!items.get(i).m_strStatus.equals("0")) {
						//只新增未讀的訊息
						break;
					}

					// 推播訊息未比對到
					if (j == m_arPushMessageItems.size() - 1) {
						tempAr.add(items.get(i));
						m_sqlitePush.insertPushMessageItem(items.get(i),m_context);
					}
				}
			}
			// Accepted items go to the front of the cache, keeping their incoming order.
			m_arPushMessageItems.addAll(0, tempAr);
		} else {
			// With an empty cache there is nothing to compare IDs against, so every item with
			// status "0" is accepted and appended.
			for (PushMessageItem item : items) {
				if (item.m_strStatus.equals("0")) {
					tempAr.add(item);
					//更新SQLite中的資料
					m_sqlitePush.insertPushMessageItem(item,m_context);
				}
			}
			m_arPushMessageItems.addAll(tempAr);
		}
	}

	/**
	 * 更新推播訊息物件狀態與用戶回饋資料
	 */
	public void updatePushMessageItems(PushMessageItem messageItem, String strStatus, String strExtraData) {
		// Linear search by message ID; i equal to the list size after the loop means no match.
		int i = 0;
		for (; i < m_arPushMessageItems.size(); i++) {
			if (messageItem.m_strMessageId.equals(m_arPushMessageItems.get(i).m_strMessageId)) {
				break;
			}
		}
		if (i < m_arPushMessageItems.size()) {
			m_arPushMessageItems.get(i).m_strStatus = strStatus;
			m_arPushMessageItems.get(i).m_strExtraData = strExtraData;
			// 更新SQLite中的資料
			m_sqlitePush.updatePushMessageItem(m_arPushMessageItems.get(i));
		}
		// Recounts even when no cached item matched, so the count stays consistent either way.
		setPushUnreadCount();
	}
	//更新推播訊息物件狀態，並回傳更新後的物件，找不到則回傳null
	public PushMessageItem getUpdatePushMessageItems(PushMessageItem messageItem, String strStatus, String strExtraData) {
		int i = 0;
		for (; i < m_arPushMessageItems.size(); i++) {
			if (messageItem.m_strMessageId.equals(m_arPushMessageItems.get(i).m_strMessageId)) {
				break;
			}
		}
		if (i < m_arPushMessageItems.size()) {
			m_arPushMessageItems.get(i).m_strStatus = strStatus;
			m_arPushMessageItems.get(i).m_strExtraData = strExtraData;
			// 更新SQLite中的資料
			m_sqlitePush.updatePushMessageItem(m_arPushMessageItems.get(i));
		}
		setPushUnreadCount();
		// Returns the cached object itself, not a copy, so later edits by the caller change the
		// cache.
		if (i < m_arPushMessageItems.size()) {
			return m_arPushMessageItems.get(i);
		}
		return null;
	}

	/**
	 * 更新單筆推播訊息LIKE狀態資料
	 */
	public void updatePushMessageItemLikeStatus(String myMessageId, String strLikeStatus) {
		//更新SQLite中的資料
		ContentValues values = new ContentValues();
		// Changes only the SQLite row; the cached item keeps its old LikeStatus until the lists
		// are reloaded.
		values.put("LikeStatus", strLikeStatus);
		String whereClause = "MessageId=?";
		String[] whereArgs = { myMessageId };
		m_sqlitePush.updatePushTable(values, whereClause, whereArgs);
	}
	/**
	 * 更新單筆TODO訊息LIKE狀態資料
	 */
	public void updateTodoMessageItemLikeStatus(String myMessageId, String strLikeStatus){
		//更新SQLite中的資料
		ContentValues values = new ContentValues();
		values.put("LikeStatus", strLikeStatus);
		String whereClause = "MessageId=?";
		String[] whereArgs = { myMessageId };
		m_sqlitePush.updateTodoTable(values, whereClause, whereArgs);
	}
	/**
	 * 更新單筆推播訊息LikeCounts和ReplyCounts
	 * param myMessageId 訊息ID
	 * param likeCounts 按讚數
	 * param replyCounts 留言數
	 */
	public void updatePushMessageItemLikeAndReplyCounts(String myMessageId, int likeCounts, int replyCounts) {
		//更新SQLite中的資料
		ContentValues values = new ContentValues();
		values.put("LikeCounts", likeCounts);
		values.put("ReplyCounts", replyCounts);
		String whereClause = "MessageId=?";
		String[] whereArgs = { myMessageId };
		m_sqlitePush.updatePushTable(values, whereClause, whereArgs);
	}
	/**
	 * 更新單筆TODO訊息LikeCounts和ReplyCounts
	 * param myMessageId 訊息ID
	 * param likeCounts 按讚數
	 * param replyCounts 留言數
	 */
	public void updateTodoMessageItemLikeAndReplyCounts(String myMessageId, int likeCounts, int replyCounts) {
		//更新SQLite中的資料
		ContentValues values = new ContentValues();
		values.put("LikeCounts", likeCounts);
		values.put("ReplyCounts", replyCounts);
		String whereClause = "MessageId=?";
		String[] whereArgs = { myMessageId };
		m_sqlitePush.updateTodoTable(values, whereClause, whereArgs);
	}

	/**
	 * 更新單筆推播訊息CollectedStatus資料
	 * param myMessageId 訊息ID
	 * param collectedStatus 是否收藏
	 */
	public void updatePushMessageItemCollectedStatus(String myMessageId, boolean collectedStatus) {
		//更新SQLite中的資料
		ContentValues values = new ContentValues();
		// The boolean is stored as the text "true" or "false".
		values.put("CollectedStatus", String.valueOf(collectedStatus));
		String whereClause = "MessageId=?";
		String[] whereArgs = { myMessageId };
		m_sqlitePush.updatePushTable(values, whereClause, whereArgs);
	}

	/**
	 * 更新單筆推播訊息GiftStatus資料
	 * param myMessageId 訊息ID
	 * param giftStatus 是否收領紅包
	 */
	public void updatePushMessageItemGiftStatus(String myMessageId, boolean giftStatus) {
		//更新SQLite中的資料
		ContentValues values = new ContentValues();
		values.put("GiftStatus", String.valueOf(giftStatus));
		String whereClause = "MessageId=?";
		String[] whereArgs = { myMessageId };
		m_sqlitePush.updatePushTable(values, whereClause, whereArgs);
	}
	/**
	 * 刪除照片的URL
	 */
	public void deletePhotoItem(){
		//刪除SQLite中的資料
		m_sqlitePush.deletePhotoItem();
	}
	/**
	 * 刪除推播訊息通知的資料
	 * 僅刪除SQLite內的資料
	 */
	public void deletePushMessageByChatId(ArrayList<Integer> messageId) {

		//刪除SQLite中的該筆資料
		 for (int i = 0; i < messageId.size(); i++) {
			 // Each integer ID is converted to a string for the helper; the cached push list is
			 // left unchanged.
			 Log.i("WebServiceApi","PushManager --> Delete ChatId ="+String.valueOf(messageId.get(i)));
			 m_sqlitePush.deletePushMessageByChatId(String.valueOf(messageId.get(i)));
		 }
	}
	/**
	 * 刪除單筆推播訊息
	 */
	public void deletePushMessageItems(PushMessageItem messageItem) {

		// The SQLite row is deleted only if the message is also in the cache, and the cache entry
		// is removed right after.
		int i = 0;
		for (; i < m_arPushMessageItems.size(); i++) {
			if (messageItem.m_strMessageId.equals(m_arPushMessageItems.get(i).m_strMessageId)) {
				break;
			}
		}
		if (i < m_arPushMessageItems.size()) {
			//刪除SQLite中的該筆資料
			m_sqlitePush.deletePushMessageItem(messageItem);
			m_arPushMessageItems.remove(i);
		}
		setPushUnreadCount();
	}

	/**
	 * 新增一筆待辦事項
	 */
	public void addTodoMessageItems(PushMessageItem messageItem) {
		// Builds a separate copy of every field, so the to-do row is written from an object that
		// is not shared with the push list.
		PushMessageItem todoItem = new PushMessageItem(messageItem.m_strMessageId, messageItem.m_strMessageText, messageItem.m_strMessageType, messageItem.m_strCreateDate, messageItem.m_strCreateTime, messageItem.m_strSendDate, messageItem.m_strSendTime, messageItem.m_strStatus, messageItem.m_strExtraId, messageItem.m_strExtraType, messageItem.m_strExtraData, messageItem.m_strLikeStatus, messageItem.m_iLikeCounts, messageItem.m_iReplyCounts, messageItem.m_strFeedback, messageItem.m_strCollectedStatus, messageItem.m_strGiftStatus, messageItem.m_strExtraMsg);
		//更新SQLite中的資料
		m_sqlitePush.updatePushMessageItem(messageItem);
		// The push row is rewritten first, then the copy is inserted as a to-do; the cached to-do
		// list is not updated until the next setContextForSQLite.
		m_sqlitePush.insertTodoMessageItem(todoItem);
	}

	/**
	 * 刪除單筆待辦事項
	 */
	public void deleteTodoMessageItems(PushMessageItem messageItem) {

		int i = 0;
		for (; i < m_arTodoMessageItems.size(); i++) {
			if (messageItem.m_strMessageId.equals(m_arTodoMessageItems.get(i).m_strMessageId)) {
				break;
			}
		}
		if (i < m_arTodoMessageItems.size()) {
			//刪除SQLite中的該筆資料
			m_sqlitePush.deleteTodoMessageItem(messageItem);
			m_arTodoMessageItems.remove(i);
		}
	}

	/**
	 * 設定推播訊息物件狀態
	 */
	public void setPushMessageItemStatus(Context context, PushMessageItem messageItem, String strStatus) {
		// Updates only the first cached item with the matching ID, writes it to SQLite, and then
		// stops searching.
		for (int i = 0; i < m_arPushMessageItems.size(); i++) {
			if (m_arPushMessageItems.get(i).m_strMessageId.equals(messageItem.m_strMessageId)) {
				m_arPushMessageItems.get(i).m_strStatus = strStatus;
				// 更新SQLite中的資料
				m_sqlitePush.updatePushMessageItem(m_arPushMessageItems.get(i));
				NetworkUtility.bIsNetworkAvailable(context);
				break;
			}
		}
		setPushUnreadCount();
	}

	/**
	 * 計算未讀之推播訊息筆數
	 */
	private void setPushUnreadCount() {
		// Counts cached items whose status is PUSH_STATUS_UNREAD; m_iPushUnreadCount is zero if
		// the list is empty.
		int iUnreadCount = 0;
		for (PushMessageItem item : m_arPushMessageItems) {
			if (item.m_strStatus.equals(PUSH_STATUS_UNREAD)) {
				iUnreadCount++;
			}
		}
		m_iPushUnreadCount = iUnreadCount;
	}

	/**
	 * 根據傳入的推播分類，取得該分類中的未讀訊息筆數
	 */
	public int getFilteredPushUnreadCountWithFliter(String fliter) {
		// Clears the global type filter so getArPushMessageItems returns the whole cache, then
		// restores it. With fliter "2,5" and cached items of type 2 unread, type 5 read and type 3
		// unread, the result is 1.
		String filter = GlobalValue.getStrMessageTypeChosen();
		GlobalValue.setStrMessageTypeChosen("");
		ArrayList<PushMessageItem> arPushMessageItems =getArPushMessageItems();
		ArrayList<PushMessageItem> tempAr = new ArrayList<PushMessageItem>();
		String[] tempString  = fliter.split(",");
		for(int i =0; i < arPushMessageItems.size() ;i++){
			PushMessageItem testItem = arPushMessageItems.get(i);
			for(int j = 0; j< tempString.length;j++){
				if(testItem.m_strMessageType.equals(tempString[j]) && testItem.m_strStatus.equals("0")){
					tempAr.add(testItem);
					break;
				}
			}
		}
		GlobalValue.setStrMessageTypeChosen(filter);

		return tempAr.size();
	}

	public boolean bIsPushRegistered() {
		return m_bIsPushRegistered;
	}

	public void setPushRegistered(boolean bIsPushRegistered) {
		m_bIsPushRegistered = bIsPushRegistered;
	}

	// 以下為直接對SQLite操作

	/**
	 * 用SQLite找出特定條件的推播訊息
	 */
	public List<PushMessageItem> selectArPushMessageItemsByCriteria(String strCriteria) {
		return m_sqlitePush.selectPushMessageItem(strCriteria);
	}

	/**
	 * 用SQLite找出特定條件的待辦事項
	 */
	public List<PushMessageItem> selectArTodoMessageItemsByCriteria(String strCriteria) {
		return m_sqlitePush.selectTodoMessageItem(strCriteria);
	}

	/**
	 * 用SQLite找出特定Message Id的推播訊息
	 */
	public PushMessageItem selectPushMessageItemById(String strMessageId) {
		// The ID is quoted and escaped by sqlEscapeString before being put into the WHERE clause.
		String strCriteria = "WHERE MessageId=" + DatabaseUtils.sqlEscapeString(String.valueOf(strMessageId));
		List<PushMessageItem> arItems = m_sqlitePush.selectPushMessageItem(strCriteria);
		if (arItems.size() > 0) {
			return arItems.get(0);
		} else {
			// When nothing matches, a new item is returned instead of null, so callers compare its
			// message ID with the one they asked for.
			return new PushMessageItem();
		}
	}

	/**
	 * 用SQLite找出特定ChatID的推播訊息
	 */
	public PushMessageItem selectPushMessageItemByChatID(String strChatID) {
		String strCriteria = "WHERE ExtraId=" + DatabaseUtils.sqlEscapeString(String.valueOf(strChatID));
		List<PushMessageItem> arItems = m_sqlitePush.selectPushMessageItem(strCriteria);
		if (arItems.size() > 0) {
			return arItems.get(0);
		} else {
			return new PushMessageItem();
		}
	}
	
	/**
	 * 用SQLite找出特定Message Id的推播訊息，找到則回傳該物件，否則回傳null
	 */
	public PushMessageItem checkPushMessageItemById(String strMessageID) {
		// An ID that already has a cached icon bitmap in PushMsgListFragment is reported as absent
		// without querying SQLite.
		if(PushMsgListFragment.getCacheIconBitmap(strMessageID)!=null){
			Log.e(TAG, "kai modify 2015/04/16 加入cacheDelectMsgId 預防當機  messageId="+strMessageID);
			return null;
		}
		
		
		String strCriteria = "WHERE MessageId=" + DatabaseUtils.sqlEscapeString(String.valueOf(strMessageID));
		List<PushMessageItem> arItems = m_sqlitePush.selectPushMessageItem(strCriteria);
		if (arItems.size() > 0) {
			return arItems.get(0);
		} else {
			return null;
		}
	}
	/**
	 * 以SQLite語法，找出未曾存入過，新的推播訊息，入資料庫
	 */
	public void insertPushMessageItems(List<PushMessageItem> arNewItems, Context context) {
		// An empty list returns at once; the cache and unread count are never touched by this
		// method.
		if (arNewItems.size() <= 0) {
			return;
		}

		PushMessageItem tempPushItem;
		for (int i = 0; i < arNewItems.size(); i++) {
			// An item is inserted only when the lookup by its own ID returns a different ID,
			// meaning no stored row has that ID yet.
			tempPushItem = selectPushMessageItemById(arNewItems.get(i).m_strMessageId);
			if (!arNewItems.get(i).m_strMessageId.equals(tempPushItem.m_strMessageId)) {
				//更新SQLite中的資料
				m_sqlitePush.insertPushMessageItem(arNewItems.get(i),m_context);
			}

		}
	}

	/**
	 * 更新SQLite中的單筆Push message資料
	 */
	public void updatePushMessageItem(PushMessageItem pmi) {
		m_sqlitePush.updatePushMessageItem(pmi);
	}

	/**
	 * 取得最大的ChatId之值
	 */
	public String getMaxChatID() {
		return m_sqlitePush.getMaxChatID();
	}

	/**
	 * 將訊息類型對應的群組之未讀訊息筆數進行加總
	 * @param strPushTypeMapping 以逗號分隔的訊息類型，空字串表示全部
	 * @return 未讀訊息筆數
	 */
	public int getPushUnReadCount(String strPushTypeMapping) {
		Log.i(TAG, "<-- strPushTypeMapping -->" + strPushTypeMapping);
		// Empty input counts unread messages of every type; "3,7" builds " AND (MessageType = '3'
		// OR MessageType = '7')", with each type escaped by sqlEscapeString.
		String strCriteria = "";
		if ("".equals(strPushTypeMapping)) {
			strCriteria = "";
			return m_sqlitePush.getPushUnreadCount(strCriteria);
		} else {
			String[] pushCategoryArray = strPushTypeMapping.split(",");
			Log.i(TAG, "<-- pushCategoryArray.length -->" + pushCategoryArray.length);

			for (int i = 0; i < pushCategoryArray.length; i++) {
				if (i == 0) {
					strCriteria += "MessageType = " + DatabaseUtils.sqlEscapeString(pushCategoryArray[i]);
				} else {
					strCriteria += " OR MessageType = " + DatabaseUtils.sqlEscapeString(pushCategoryArray[i]);
				}
			}
			strCriteria = " AND (" + strCriteria + ")";
			Log.i(TAG, "<-- criteria -->" + strCriteria);
			return m_sqlitePush.getPushUnreadCount(strCriteria);
		}
	}

	public int getPushMessageCollectedCount() {
		return m_sqlitePush.getPushMessageCollectedCount();
	}
	/**
	 * 將聯絡人資料(伺服器回傳的JSON)存於記憶體，最新者在前
	 */
	public void insertContactToContactItems(String strContactData, String strSenderID) {
		// Contact data is kept only in memory and is lost when the process ends.
		m_arContactItems.add(0, strContactData);
	}

	public ArrayList<String> selectContactItem() {
		return m_arContactItems;
	}
	/**
	 * 將照片資料存入SQLite
	 */
	public void insertPhotoItems(SendPhotoParams sendPhotoParams, Context context) {
		m_sqlitePush.insertPhotoItem(sendPhotoParams, m_context);
	}
	/**
	 * 用SQLite找出特定員編的照片資料
	 */
	public SendPhotoParams selectPhotoItemById(String imAccout) {
		// The employee ID is escaped the same way as the message ID lookups.
		String strCriteria = "WHERE empid=" + DatabaseUtils.sqlEscapeString(String.valueOf(imAccout));
		SendPhotoParams sendPhotoParams =m_sqlitePush.selectPhotoItem(strCriteria);
		
		return sendPhotoParams;
	}

}
