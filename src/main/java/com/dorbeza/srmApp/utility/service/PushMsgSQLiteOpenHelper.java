package com.dorbeza.srmApp.utility.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorbeza.srmApp.dialog.SendPhotoParams;
import com.dorbeza.srmApp.utility.adapter.PushMsgListAdapter;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.PushMessageItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PushMsgSQLiteOpenHelper extends SQLiteOpenHelper
{
	private String TAG = "PushSQLiteOpenHelper";
	// database version
	private final static int DATABASE_VERSION = 7;
	/**
	 * When DATABASE_VERSION is above the version stored in this file, onUpgrade drops and rebuilds
	 * every table, so stored rows are lost.
	 */
	private final static String DATABASE_NAME = "push_message_item.db";

	private final static String TABLE_NAME_PUSH = "push";
	private final static String TABLE_NAME_TODO = "todo";
	private final static String TABLE_NAME_PHOTO = "photo";

	/**
	 * The one handle used by every query, insert, update and delete; it is assigned in
	 * openDatabase, which the constructor calls.
	 */
	private SQLiteDatabase m_sqliteDbPush;

	/**
	 * getWritableDatabase runs inside the constructor, so onCreate or onUpgrade run here on first
	 * use of the file or after a version change.
	 */
	public PushMsgSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		openDatabase();
	}

	@Override
	public void onCreate (SQLiteDatabase db)
	{
		// MessageId is the primary key, so a second insert with the same id is rejected.
		// LikeCounts and ReplyCounts are TEXT columns but are read back with getInt.
		// CollectedStatus defaults to 'false' here, but inserts always supply a value.
		String sql = "CREATE TABLE " + TABLE_NAME_PUSH + " ( " +
					"MessageId TEXT PRIMARY KEY, " +
					"MessageType TEXT, " +
					"MessageText TEXT, " +
					"CreateDate TEXT, " +
					"CreateTime TEXT, " +
					"SendDate TEXT, " +
					"SendTime TEXT, " +
					"Status TEXT, " +
					"ExtraId TEXT, " +
					"ExtraType TEXT, " +
					"ExtraData TEXT, " +
					"LikeStatus TEXT, " +
					"LikeCounts TEXT, " +
					"ReplyCounts TEXT, " +
					"Feedback TEXT, " +
					"CollectedStatus TEXT DEFAULT 'false', " +
					"GiftStatus TEXT DEFAULT 'false', " +
					"ExtraMsg TEXT " +
					"); ";
		db.execSQL(sql);

		// Same columns as the push table; only the CollectedStatus default differs ('true' instead
		// of 'false').
		sql = "CREATE TABLE " + TABLE_NAME_TODO + " ( " +
				"MessageId TEXT PRIMARY KEY, " +
				"MessageType TEXT, " +
				"MessageText TEXT, " +
				"CreateDate TEXT, " +
				"CreateTime TEXT, " +
				"SendDate TEXT, " +
				"SendTime TEXT, " +
				"Status TEXT, " +
				"ExtraId TEXT, " +
				"ExtraType TEXT, " +
				"ExtraData TEXT, " +
				"LikeStatus TEXT, " +
				"LikeCounts TEXT, " +
				"ReplyCounts TEXT, " +
				"Feedback TEXT, " +
				"CollectedStatus TEXT DEFAULT 'true', " +
				"GiftStatus TEXT DEFAULT 'false', " +
				"ExtraMsg TEXT " +
				");";
		db.execSQL(sql);

		// Column order matters: selectPhotoItem and deletePhotoItem read by index, with empid at 0
		// through extNumber at 10.
		sql = "CREATE TABLE " + TABLE_NAME_PHOTO + " ( " +
				"empid TEXT PRIMARY KEY, " +
				"CreateDate TEXT, " +
				"CreateTime TEXT, " +
				"deptName TEXT, " +
				"chineseName TEXT, " +
				"telephoneNumber TEXT, " +
				"deptEngName TEXT, " +
				"engName TEXT, " +
				"photo TEXT, " +
				"voip TEXT, " +
				"extNumber TEXT " +
				");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
        // No data is migrated: every table is dropped and recreated, so rows from the old schema
        // are discarded.
        if (newVersion > oldVersion)
        {
            // The three drops and the recreation run inside one transaction.
            db.beginTransaction();
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PUSH);
	            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TODO);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PHOTO);

                onCreate(db);
            } catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } else {
            onCreate(db);
        }
	}

	/**
	 * The handle returned here is stored and reused by every later call.
	 */
	public void openDatabase()
	{
		m_sqliteDbPush = this.getWritableDatabase();
	}

	/**
	 * Empties all three tables but keeps the schema. If one DELETE throws, the tables after it are
	 * not cleared, and the error is only logged.
	 */
	public void deleteDatabase()
	{
		Log.e(TAG, "deleteDatabase()");

		try {
			String sql = "DELETE FROM " + TABLE_NAME_PUSH;
			m_sqliteDbPush.execSQL(sql);
			sql = "DELETE FROM " + TABLE_NAME_TODO;
			m_sqliteDbPush.execSQL(sql);
			sql = "DELETE FROM " + TABLE_NAME_PHOTO;
			m_sqliteDbPush.execSQL(sql);
		} catch (Exception e){
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * The CAST gives numeric ordering: ids "9" and "10" would sort "9" first as text, but as
	 * integers 10 comes first, so the newest id leads.
	 */
	public ArrayList<PushMessageItem> selectPushMessageItem()
	{
		ArrayList<PushMessageItem> data_list = new ArrayList<PushMessageItem>();

		String sql = "SELECT * FROM " + TABLE_NAME_PUSH + " " +
					"ORDER BY CAST(MessageId AS INTEGER) DESC ";

		Cursor cursor = m_sqliteDbPush.rawQuery(sql, null);
		try
		{
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
	
			while (!cursor.isAfterLast())
			{
				PushMessageItem item = new PushMessageItem();
				item.m_strMessageId = cursor.getString(0);
				item.m_strMessageType = cursor.getString(1);
				item.m_strMessageText = cursor.getString(2);
				item.m_strCreateDate = cursor.getString(3);
				item.m_strCreateTime = cursor.getString(4);
				item.m_strSendDate = cursor.getString(5);
				item.m_strSendTime = cursor.getString(6);
				item.m_strStatus = cursor.getString(7);
				item.m_strExtraId = cursor.getString(8);
				item.m_strExtraType = cursor.getString(9);
				item.m_strExtraData = cursor.getString(10);
				item.m_strLikeStatus = cursor.getString(11);
				// getInt reads the TEXT value through SQLite's conversion, so a stored "3" becomes
				// 3 and non-numeric text becomes 0.
				item.m_iLikeCounts = cursor.getInt(12);
				item.m_iReplyCounts = cursor.getInt(13);
				item.m_strFeedback = cursor.getString(14);
				item.m_strCollectedStatus = cursor.getString(15);
				item.m_strGiftStatus = cursor.getString(16);
				item.m_strExtraMsg = cursor.getString(17);

				data_list.add(item);
	
				cursor.moveToNext();
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			// Any exception while reading ends the loop silently, and the rows collected so far
			// are still returned.
			if (cursor != null)
				cursor.close();
		}

		return data_list;
	}

	/**
	 * The fragment follows the table name directly, so it must be empty or start with a clause.
	 * For example, "WHERE Status='0'" yields "SELECT * FROM push WHERE Status='0'". Rows are
	 * mapped by the same column indexes as the other overload.
	 */
	public ArrayList<PushMessageItem> selectPushMessageItem(String sql)
	{
		ArrayList<PushMessageItem> data_list = new ArrayList<PushMessageItem>();

		String strQuerySQL = "SELECT * FROM " + TABLE_NAME_PUSH + " " + sql;

		Cursor cursor = m_sqliteDbPush.rawQuery(strQuerySQL, null);
		try
		{
			cursor.moveToFirst();
	
			while (!cursor.isAfterLast())
			{
				PushMessageItem item = new PushMessageItem();
				item.m_strMessageId = cursor.getString(0);
				item.m_strMessageType = cursor.getString(1);
				item.m_strMessageText = cursor.getString(2);
				item.m_strCreateDate = cursor.getString(3);
				item.m_strCreateTime = cursor.getString(4);
				item.m_strSendDate = cursor.getString(5);
				item.m_strSendTime = cursor.getString(6);
				item.m_strStatus = cursor.getString(7);
				item.m_strExtraId = cursor.getString(8);
				item.m_strExtraType = cursor.getString(9);
				item.m_strExtraData = cursor.getString(10);
				item.m_strLikeStatus = cursor.getString(11);
				item.m_iLikeCounts = cursor.getInt(12);
				item.m_iReplyCounts = cursor.getInt(13);
				item.m_strFeedback = cursor.getString(14);
				item.m_strCollectedStatus = cursor.getString(15);
				item.m_strGiftStatus = cursor.getString(16);
				item.m_strExtraMsg = cursor.getString(17);

				data_list.add(item);
	
				cursor.moveToNext();
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return data_list;
	}

	/**
	 * Pre-processes marked text and may notify the server before inserting. An exception in that
	 * first step is printed and does not stop the insert.
	 */
	public void insertPushMessageItem(PushMessageItem pushMessageItem, Context context)
	{
		try{
			// A null message text makes indexOf throw. The catch absorbs it, and the row is still
			// inserted with the text "null".
			if (pushMessageItem.m_strMessageText.indexOf("#{AA}") >= 0){
				pushMessageItem.m_strMessageText = PushMsgListAdapter.filiterDorbezaColorStrOnlyOnce(pushMessageItem.m_strMessageText);

				// Date and time are joined with a space and must parse as yyyy/MM/dd HH:mm:ss.
				// 604800 is 7 × 86400 seconds. A message created two days ago gives 172800 <
				// 604800, so WebServiceApi is called with the id, true and the joined timestamp.
				if (strCheckDateTime7days(pushMessageItem.m_strCreateDate + " " + pushMessageItem.m_strCreateTime, 604800)){
					WebServiceApi api = WebServiceApi.GetApi();
					api.ChangelInstandMessage(
							context,
							pushMessageItem.m_strMessageId,
							true,
							pushMessageItem.m_strCreateDate + " " + pushMessageItem.m_strCreateTime
					);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// Values are bound rather than spliced into the SQL. In ExtraData every single quote
		// becomes a double quote before binding, so {'a':1} is stored as {"a":1}.
		String sql = "INSERT INTO " + TABLE_NAME_PUSH + " " +
					"(MessageId, MessageType, MessageText, CreateDate, CreateTime, " +
					"SendDate, SendTime, Status, ExtraId, ExtraType, ExtraData, " +
					"LikeStatus, LikeCounts, ReplyCounts, Feedback, " +
					"CollectedStatus, GiftStatus ,ExtraMsg) " +
					"VALUES " +
					"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// values are bound as text, missing fields are stored as "null"
		Object[] bindArgs = {
					String.valueOf(pushMessageItem.m_strMessageId),
					String.valueOf(pushMessageItem.m_strMessageType),
					String.valueOf(pushMessageItem.m_strMessageText),
					String.valueOf(pushMessageItem.m_strCreateDate),
					String.valueOf(pushMessageItem.m_strCreateTime),
					String.valueOf(pushMessageItem.m_strSendDate),
					String.valueOf(pushMessageItem.m_strSendTime),
					String.valueOf(pushMessageItem.m_strStatus),
					String.valueOf(pushMessageItem.m_strExtraId),
					String.valueOf(pushMessageItem.m_strExtraType),
					String.valueOf(pushMessageItem.m_strExtraData).replaceAll("'", "\""),
					String.valueOf(pushMessageItem.m_strLikeStatus),
					String.valueOf(pushMessageItem.m_iLikeCounts),
					String.valueOf(pushMessageItem.m_iReplyCounts),
					String.valueOf(pushMessageItem.m_strFeedback),
					String.valueOf(pushMessageItem.m_strCollectedStatus),
					String.valueOf(pushMessageItem.m_strGiftStatus),
					String.valueOf(pushMessageItem.m_strExtraMsg)
		};

		// A duplicate MessageId breaks the primary key. The exception is only printed, and the
		// existing row stays unchanged.
		try{
			m_sqliteDbPush.execSQL(sql, bindArgs);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Photo Item
	 * */
	public SendPhotoParams selectPhotoItem(String sql){
        // Stays null when no row matches, so callers receive null for a miss.
        SendPhotoParams photoItem = null;

		// The fragment is appended as in selectPushMessageItem, and only the first matching row is
		// read.
		String strQuerySQL = "SELECT * FROM " + TABLE_NAME_PHOTO + " " + sql;
		Cursor cursor = m_sqliteDbPush.rawQuery(strQuerySQL, null);
		try{
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();

				photoItem = new SendPhotoParams();
				photoItem.n_strContactAccount = cursor.getString(0);
				photoItem.n_strCreateDate = cursor.getString(1);
				photoItem.n_strCreateTime = cursor.getString(2);
				photoItem.n_strDeptName = cursor.getString(3);
				photoItem.n_strChineseName = cursor.getString(4);
				photoItem.n_strTelephoneNumber = cursor.getString(5);
				photoItem.n_strDeptEngName = cursor.getString(6);
				photoItem.n_strEngName = cursor.getString(7);
				photoItem.n_strPhoto = cursor.getString(8);
				photoItem.n_strVOIP = cursor.getString(9);
				photoItem.n_strExtNumber = cursor.getString(10);
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

        return photoItem;
	}

	/**
	 * Stamps the row with the current local time. CreateDate holds the full yyyy-MM-dd HH:mm:ss
	 * string and CreateTime holds only the time part.
	 */
	public void insertPhotoItem(SendPhotoParams photoItem, Context context){
		Calendar mCal = Calendar.getInstance();
		CharSequence sDate = new SimpleDateFormat("yyyy-MM-dd").format(mCal.getTime());
		CharSequence sTime = new SimpleDateFormat("HH:mm:ss").format(mCal.getTime());

		String sql = "INSERT INTO " + TABLE_NAME_PHOTO + " (" +
				"empid, CreateDate, CreateTime, deptName, chineseName, telephoneNumber, " +
				"deptEngName, engName, photo, voip, extNumber) " +
				"VALUES " +
				"(?,?,?,?,?,?,?,?,?,?,?)";

		// CreateDate uses the same text form that SQLite's datetime() produces, which lets
		// deletePhotoItem compare them as plain strings.
		Object[] bindArgs = {
				String.valueOf(photoItem.n_strContactAccount),
				sDate + " " + sTime,
				String.valueOf(sTime),
				String.valueOf(photoItem.n_strDeptName),
				String.valueOf(photoItem.n_strChineseName),
				String.valueOf(photoItem.n_strTelephoneNumber),
				String.valueOf(photoItem.n_strDeptEngName),
				String.valueOf(photoItem.n_strEngName),
				String.valueOf(photoItem.n_strPhoto),
				String.valueOf(photoItem.n_strVOIP),
				String.valueOf(photoItem.n_strExtNumber)
		};

		try{
			// A second insert for the same empid is rejected on the primary key. The error is
			// printed, so the old row and its CreateDate remain.
			m_sqliteDbPush.execSQL(sql, bindArgs);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the parsed timestamp is fewer than intSecond seconds before now. A future
	 * timestamp gives a negative difference and also returns true. Text that does not fit
	 * yyyy/MM/dd HH:mm:ss, such as a dash-separated date, raises ParseException and returns false.
	 */
	private Boolean strCheckDateTime7days(String sDateTimeMessage, int intSecond){
		String pdate = "yyyy/MM/dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(pdate, Locale.getDefault());

		try {
			Date dtMsg = sdf.parse(sDateTimeMessage);
			long diff = new Date().getTime() - dtMsg.getTime();
			long diffSecond = diff / 1000;

			return diffSecond < intSecond;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Changes only Status and ExtraData of the row with this MessageId. An unknown id updates
	 * nothing. ExtraData is written as given, without the quote replacement used on insert.
	 */
	public void updatePushMessageItem(PushMessageItem pushMessageItem)
	{
		String[] whereArgs = {pushMessageItem.m_strMessageId};
	    ContentValues values = new ContentValues();
		values.put("Status", pushMessageItem.m_strStatus);
	    values.put("ExtraData", pushMessageItem.m_strExtraData);
	    m_sqliteDbPush.update(TABLE_NAME_PUSH, values, "MessageId=?", whereArgs);
	}
	
	/**
	 * Only LikeStatus changes; every other column of the matching row is left alone.
	 */
	public void updatePushMessageItemLikeStatus(PushMessageItem pushMessageItem)
	{
	    ContentValues values = new ContentValues();
	    String[] whereArgs = {pushMessageItem.m_strMessageId};
		values.put("LikeStatus", pushMessageItem.m_strLikeStatus);

	    m_sqliteDbPush.update(TABLE_NAME_PUSH, values, "MessageId=?", whereArgs);
	}

	/**
	 * The ints go into TEXT columns, so SQLite stores them as text, which the selectors read back
	 * with getInt.
	 */
	public void updatePushMessageItemLikeAndReplyCounts(String MessageId, int LikeCounts, int ReplyCounts)
	{
	    ContentValues values = new ContentValues();
		values.put("LikeCounts", LikeCounts);
		values.put("ReplyCounts", ReplyCounts);
	    String[] whereArgs = {MessageId};
	    m_sqliteDbPush.update(TABLE_NAME_PUSH, values, "MessageId=?", whereArgs);
	}

	/**
	 * Removes every push row whose ExtraId equals the chat id, which may be several rows.
	 */
	public void deletePushMessageByChatId(String strChatId)
	{
		String[] whereArgs = {strChatId};
		m_sqliteDbPush.delete(TABLE_NAME_PUSH, "ExtraId=?", whereArgs);
		Log.i("WebServiceApi", "DeleteMessage ChatId = " + whereArgs[0]);
	}

	public void deletePushMessageItem(PushMessageItem pushMessageItem)
	{
		String[] whereArgs = {pushMessageItem.m_strMessageId};
		m_sqliteDbPush.delete(TABLE_NAME_PUSH, "MessageId=?", whereArgs);
	}

	/**
	 * Works in two passes. It first collects expired rows and closes the cursor, then deletes each
	 * icon file and row, so no deletion runs while the cursor is open.
	 */
	public void deletePhotoItem(){
		ArrayList<SendPhotoParams> data_list = new ArrayList<SendPhotoParams>();
		String sql = "SELECT * FROM " + TABLE_NAME_PHOTO + " " +
					"WHERE CreateDate < datetime('now', 'localtime', '-30 days') ";
		Cursor cursor = m_sqliteDbPush.rawQuery(sql, null);
		try{
			cursor.moveToFirst();

			while (!cursor.isAfterLast()){
				SendPhotoParams photoItem = new SendPhotoParams();
				photoItem.n_strContactAccount = cursor.getString(0);
				photoItem.n_strCreateDate = cursor.getString(1);
				photoItem.n_strCreateTime = cursor.getString(2);
				photoItem.n_strDeptName = cursor.getString(3);
				photoItem.n_strChineseName = cursor.getString(4);
				photoItem.n_strTelephoneNumber = cursor.getString(5);
				photoItem.n_strDeptEngName = cursor.getString(6);
				photoItem.n_strEngName = cursor.getString(7);
				photoItem.n_strPhoto = cursor.getString(8);
				photoItem.n_strVOIP = cursor.getString(9);
				photoItem.n_strExtNumber = cursor.getString(10);

				data_list.add(photoItem);
				cursor.moveToNext();
			}
		}
		catch (Exception e){

		}
		finally{
			if (cursor != null)
				cursor.close();
		}

		if(data_list.size() > 0){
			String strPath = GlobalValue.getStorageFilePath().getPath();
			strPath+="/icon";

			// Each icon lives at <storage>/icon/<empid>. The row is deleted whether or not the
			// file existed or could be removed, because the result of File.delete is ignored.
			for(int i = 0 ; i < data_list.size(); ++i){
				File fileIcon = new File(strPath + "/" + data_list.get(i).n_strContactAccount);
				fileIcon.delete();

				String[] whereArgs = { data_list.get(i).n_strContactAccount };
				m_sqliteDbPush.delete(TABLE_NAME_PHOTO, "empid=?", whereArgs);
				Log.i("WebServiceApi", "DeleteMessage empid = " + whereArgs[0]);
			}
		}
	}

	/**
	 * TODO Item
	 * */
	public ArrayList<PushMessageItem> selectTodoMessageItem(){
		ArrayList<PushMessageItem> data_list = new ArrayList<PushMessageItem>();

		String sql = "SELECT * FROM " + TABLE_NAME_TODO + " " +
				"ORDER BY CAST(MessageId AS INTEGER) DESC ";

		Cursor cursor = m_sqliteDbPush.rawQuery(sql, null);
		try{
			cursor.moveToFirst();

			while (!cursor.isAfterLast()){
				PushMessageItem item = new PushMessageItem();
				item.m_strMessageId = cursor.getString(0);
				item.m_strMessageType = cursor.getString(1);
				item.m_strMessageText = cursor.getString(2);
				item.m_strCreateDate = cursor.getString(3);
				item.m_strCreateTime = cursor.getString(4);
				item.m_strSendDate = cursor.getString(5);
				item.m_strSendTime = cursor.getString(6);
				item.m_strStatus = cursor.getString(7);
				item.m_strExtraId = cursor.getString(8);
				item.m_strExtraType = cursor.getString(9);
				item.m_strExtraData = cursor.getString(10);
				item.m_strLikeStatus = cursor.getString(11);
				item.m_iLikeCounts = cursor.getInt(12);
				item.m_iReplyCounts = cursor.getInt(13);
				item.m_strFeedback = cursor.getString(14);
				item.m_strCollectedStatus = cursor.getString(15);
				item.m_strGiftStatus = cursor.getString(16);
				item.m_strExtraMsg = cursor.getString(17);

				data_list.add(item);

				cursor.moveToNext();
			}
		}
		catch (Exception e){

		}
		finally{
			if (cursor != null)
				cursor.close();
		}

		return data_list;
	}

	/**
	 * Same as the push overload: the fragment must be empty or begin with a clause such as WHERE
	 * or ORDER BY.
	 */
	public ArrayList<PushMessageItem> selectTodoMessageItem(String sql){
		ArrayList<PushMessageItem> data_list = new ArrayList<PushMessageItem>();

		String strQuerySQL = "SELECT * FROM " + TABLE_NAME_TODO + " " + sql;
		Cursor cursor = m_sqliteDbPush.rawQuery(strQuerySQL, null);
		try{
			cursor.moveToFirst();

			while (!cursor.isAfterLast()){
				PushMessageItem item = new PushMessageItem();
				item.m_strMessageId = cursor.getString(0);
				item.m_strMessageType = cursor.getString(1);
				item.m_strMessageText = cursor.getString(2);
				item.m_strCreateDate = cursor.getString(3);
				item.m_strCreateTime = cursor.getString(4);
				item.m_strSendDate = cursor.getString(5);
				item.m_strSendTime = cursor.getString(6);
				item.m_strStatus = cursor.getString(7);
				item.m_strExtraId = cursor.getString(8);
				item.m_strExtraType = cursor.getString(9);
				item.m_strExtraData = cursor.getString(10);
				item.m_strLikeStatus = cursor.getString(11);
				item.m_iLikeCounts = cursor.getInt(12);
				item.m_iReplyCounts = cursor.getInt(13);
				item.m_strFeedback = cursor.getString(14);
				item.m_strCollectedStatus = cursor.getString(15);
				item.m_strGiftStatus = cursor.getString(16);
				item.m_strExtraMsg = cursor.getString(17);

				data_list.add(item);

				cursor.moveToNext();
			}
		}
		catch (Exception e){

		}
		finally{
			if (cursor != null)
				cursor.close();
		}

		return data_list;
	}

	public void insertTodoMessageItem(PushMessageItem pushMessageItem){
		//判斷是否已存在todo裏面
		Cursor cur = m_sqliteDbPush.rawQuery("SELECT messageID FROM " + TABLE_NAME_TODO +" WHERE MessageId=?", new String[] {pushMessageItem.m_strMessageId});
		try{
			// moveToFirst returns true only when a matching row exists, which ends the method
			// early.
			if (cur.moveToFirst()){
				cur.close();
				return;
			}
		} catch (Exception ex){

		} finally{
			if(cur != null)
				cur.close();
		}

		// Unlike the push path, the text is not filtered and no server call is made before the
		// insert.
		String sql = "INSERT INTO " + TABLE_NAME_TODO + " " +
				"(MessageId, MessageType, MessageText, CreateDate, CreateTime, " +
				"SendDate, SendTime, Status, ExtraId, ExtraType, ExtraData, " +
				"LikeStatus, LikeCounts, ReplyCounts, Feedback, " +
				"CollectedStatus, GiftStatus ,ExtraMsg) " +
				"VALUES " +
				"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// values are bound as text, missing fields are stored as "null"
		Object[] bindArgs = {
				String.valueOf(pushMessageItem.m_strMessageId),
				String.valueOf(pushMessageItem.m_strMessageType),
				String.valueOf(pushMessageItem.m_strMessageText),
				String.valueOf(pushMessageItem.m_strCreateDate),
				String.valueOf(pushMessageItem.m_strCreateTime),
				String.valueOf(pushMessageItem.m_strSendDate),
				String.valueOf(pushMessageItem.m_strSendTime),
				String.valueOf(pushMessageItem.m_strStatus),
				String.valueOf(pushMessageItem.m_strExtraId),
				String.valueOf(pushMessageItem.m_strExtraType),
				String.valueOf(pushMessageItem.m_strExtraData).replaceAll("'", "\""),
				String.valueOf(pushMessageItem.m_strLikeStatus),
				String.valueOf(pushMessageItem.m_iLikeCounts),
				String.valueOf(pushMessageItem.m_iReplyCounts),
				String.valueOf(pushMessageItem.m_strFeedback),
				String.valueOf(pushMessageItem.m_strCollectedStatus),
				String.valueOf(pushMessageItem.m_strGiftStatus),
				String.valueOf(pushMessageItem.m_strExtraMsg)
		};

		// This execSQL is not wrapped in try/catch, so a database error reaches the caller.
		m_sqliteDbPush.execSQL(sql, bindArgs);
	}

	public void updateTodoMessageItemLikeStatus(PushMessageItem pushMessageItem){
		ContentValues values = new ContentValues();
		String[] whereArgs = {pushMessageItem.m_strMessageId};
		values.put("LikeStatus", pushMessageItem.m_strLikeStatus);

		m_sqliteDbPush.update(TABLE_NAME_TODO, values, "MessageId=?", whereArgs);
	}

	public void updateTodoMessageItemLikeAndReplyCounts(String MessageId, int LikeCounts, int ReplyCounts){
		ContentValues values = new ContentValues();
		values.put("LikeCounts", LikeCounts);
		values.put("ReplyCounts", ReplyCounts);
		String[] whereArgs = {MessageId};
		m_sqliteDbPush.update(TABLE_NAME_TODO, values, "MessageId=?", whereArgs);
	}

	public void deleteTodoMessageItem(PushMessageItem pushMessageItem){
		String[] whereArgs = {pushMessageItem.m_strMessageId};
		m_sqliteDbPush.delete(TABLE_NAME_TODO, "MessageId=?", whereArgs);
	}



	/**
	 * False when the handle was never assigned or has been closed.
	 */
	public boolean bIsOpen()
	{
		boolean blnIsOpen = false;

		if (m_sqliteDbPush != null)
		{
			blnIsOpen = m_sqliteDbPush.isOpen();
		}

		return blnIsOpen;
	}

	/**
	 * Returns the ExtraId (column 8) of the row with the largest numeric ExtraId. For example,
	 * ExtraIds "7" and "12" return "12". An empty table returns "0". An ExtraId stored as the text
	 * "null" casts to 0.
	 */
	public String getMaxChatID()
	{
		String strID = "0";

		String sql = "SELECT * FROM " + TABLE_NAME_PUSH + " " +
					"ORDER BY CAST(ExtraId AS INTEGER) DESC " +
					"LIMIT 1";

		Cursor cursor = m_sqliteDbPush.rawQuery(sql, null);
		try
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				strID = cursor.getString(8);
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return strID;
	}

	/**
	 * The condition is appended after WHERE Status='0', so it must start with AND or OR. For
	 * example, "AND ExtraType='x'" counts unread rows of that type. count(*) always returns a row,
	 * giving 0 when nothing matches.
	 */
	public int getPushUnreadCount(String condition)
	{
		int intCount = 0;

		String sql = "SELECT count(*) FROM " + TABLE_NAME_PUSH + " WHERE Status='0' " + condition;

		Cursor cursor = m_sqliteDbPush.rawQuery(sql, null);
		try
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				
				intCount = cursor.getInt(0);
				cursor.close();
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return intCount;
	}

	/**
	 * Counts only rows whose CollectedStatus text is exactly 'true'. A null field inserted through
	 * String.valueOf is stored as "null" and is not counted.
	 */
	public int getPushMessageCollectedCount()
	{
		int intCount = 0;

		String sql = "SELECT count(*) FROM " + TABLE_NAME_PUSH + " WHERE CollectedStatus='true'";

		Cursor cursor = m_sqliteDbPush.rawQuery(sql, null);
		try
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				
				intCount = cursor.getInt(0);
				cursor.close();
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return intCount;
	}

	/**
	 * Exposes a general update on the push table. Following SQLiteDatabase.update, a null where
	 * clause updates every row.
	 */
	public void updatePushTable(ContentValues values, String where, String[] whereArgs)
	{
		m_sqliteDbPush.update(TABLE_NAME_PUSH, values, where, whereArgs);
	}

	public void updateTodoTable(ContentValues values, String where, String[] whereArgs){
		m_sqliteDbPush.update(TABLE_NAME_TODO, values, where, whereArgs);
	}

}
