/*
 * Stores the app's instant-messaging data in SQLite. It keeps push messages, one summary row per
 * conversation, buddies, groups, an account-to-nickname table and a version row, plus one table
 * per one-to-one chat ("T"), per group chat ("G") and per group member list ("M"), each named from
 * the account with any '@' suffix removed. CheckDataBaseTable must run before the fixed tables are
 * used; chat and member tables are created on demand through CheckChatTableIsExisted. The
 * column-name arrays drive both the CREATE statements and the positional cursor reads, so array
 * order, table order and cursor indexes must stay aligned. Multi-statement writes hold the lock
 * from GetDbLock and run between BEGIN and COMMIT, and group-chat reads report senders without a
 * stored nickname to the handler set through setHandler.
 */
package com.zalrarex.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.CHKReadItem;
import com.zalrarex.utility.define.ChatItem;
import com.zalrarex.utility.define.LastMsgItem;
import com.zalrarex.utility.define.PushItem;
import com.zalrarex.utility.define.PushTypeItem;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Overrides CheckDataBaseTable from SqlDBbase and builds every query on that class's GetDB,
 * GetDbLock, Select, Replace, Delete, RawQuery, CheckDataCount and DropTable calls.
 */
public class IMDatabase extends SqlDBbase
{

	/**
	 * Written into the DBVersion table only when that table is first created, so an existing
	 * database keeps whatever number it stored at that time.
	 */
	private final static  String IMDB_VERSION_CODE  = "3";
	
	private final static String TABLE_PUSHLIST     = "PushList" ;           //推播訊息
	private final static String TABLE_MESSAGELIST  = "MessageList" ;        //開啟的聊天列表
	private final static String TABLE_BUDDYLIST    = "BuddyList" ;          //好友列表
	private final static String TABLE_GROUPLIST    = "GroupList" ;          //群組列表

	private final static String TABLE_DB_VERSION           = "DBVersion";       //DB版本
	/**
	 * Column names of DBVersion. As with every array below, the index of each name is also its
	 * position in the CREATE statement, and the readers rely on that position when they fetch
	 * cursor columns by number.
	 */
	private final static String[] TABLE_ITEM_DB_VERSION    = {"SequenceID", "VersionNum"};

	private final static String TABLE_BUDDY_NICKNAME       = "BuddyNickname";
	
	/**
	 * PushList is keyed by ChatID. A NULL or empty Content is how the unread-count queries
	 * recognise an unread push, so the write paths never store an empty Content.
	 */
	private final static String[] TABLE_ITEM_PUSHLIST    = {"ChatID", "Type", "Title", "Content", "SendTime"};
	/**
	 * One row per conversation, keyed by SayPhone. bGroupType decides whether the partner's
	 * history lives in a "T" or a "G" table, as CheckMsgListLimitRecords shows.
	 */
	private final static String[] TABLE_ITEM_MESSAGELIST = {"SayPhone", "SayNickname", "SendTime", "LatestChatId", "LatestMsg", "UnreadCount", "bGroupType", "nGMemberCount"};
	private final static String[] TABLE_ITEM_BUDDYLIST   = {"Phone", "Nickname", "State", "isBusy", "bGroupType", "nGMemberCount"};
	/**
	 * Layout of each one-to-one chat table. QueryRecordsFromChatTable reads indexes 0 to 11 by
	 * position, so inserting a name in the middle would shift every read after it.
	 */
	private final static String[] TABLE_ITEM_CONVERSATION_LIST = {"SequenceID", "ChatID", "MessageID", "isMySpeaking", "Content", "DataTime", "isReaded", "isSuccess", "SayPhone", "ContentType", "Funkey", "FunBody"};
	/**
	 * Group chat tables share the first twelve columns with one-to-one tables, so SequenceID,
	 * ChatID and MessageID sit at the same indexes. They add UnReadCount and five spare text
	 * columns at indexes 12 to 17.
	 */
	private final static String[] TABLE_ITEM_GROUPVIEW_LIST    = {"SequenceID", "ChatID", "MessageID", "isMySpeaking", "Content", "DataTime", "isReaded", "isSuccess", "SayPhone", "ContentType", "Funkey", "FunBody", "UnReadCount", "Tx01", "Tx02", "Tx03", "Tx04", "Tx05"};
	/**
	 * One table per group. MemberChairman is compared with '1' in GetChairManAccountFromGroup.
	 */
	private final static String[] TABLE_ITEM_GROUP_MEMBER_LIST = {"MemberAccount", "MemberChairman", "Tx01", "Tx02", "Tx03", "Tx04", "Tx05"};
	/**
	 * Index 8 (Tx01) doubles as a presence flag in the list form of InsertGroupToDB. Index 7
	 * (UpdateId) is written only by SetGroupUpdateId, and both insert paths leave it untouched.
	 */
	private final static String[] TABLE_ITEM_GROUPLIST   = {"GrouopID", "GroupName", "State", "isBusy", "nGMemberCount", "ChairManAccount", "ChairManNickname", "UpdateId", "Tx01", "Tx02", "Tx03", "Tx04", "Tx05"};

	/**
	 * Joined by account in the group chat and member queries. Rows reach it only through
	 * UpdateUserInfoToDB.
	 */
	private final static String[] TABLE_ITEM_BUDDY_NICKNAME = {"Account", "Nickname"};

	/**
	 * Receives the member-lookup message from QueryRecordsFromGroupChatTable. While it is null,
	 * that query sends nothing.
	 */
	private Handler m_ApiHandler = null;

	public IMDatabase(Context context)
	{
		super(context);
	}

	public void setHandler(Handler handler)
	{
		m_ApiHandler = handler;
	}

	public Handler GetHandler() { return m_ApiHandler; }

	/**
	 * Creates each fixed table that sqlite_master does not yet list and leaves existing tables as
	 * they are, so a column added to a definition here never reaches an older database. The
	 * version row is written only together with its table.
	 */
	@Override
	public void CheckDataBaseTable()
	{
		Boolean bIsExist;

		bIsExist = CheckTableIsExisted(TABLE_PUSHLIST);
		if (!bIsExist)
			CreatePushlistTable();

		bIsExist = CheckTableIsExisted(TABLE_MESSAGELIST);
		if(!bIsExist)
			CreateMessagelistTable();

		bIsExist = CheckTableIsExisted(TABLE_BUDDYLIST);
		if(!bIsExist)
			CreateBuddylistTable();

		bIsExist = CheckTableIsExisted(TABLE_GROUPLIST);
		if(!bIsExist)
			CreateGrouplistTable();

		bIsExist = CheckTableIsExisted(TABLE_DB_VERSION);
		if(!bIsExist)
			CreateDBVersionTable();

		bIsExist = CheckTableIsExisted(TABLE_BUDDY_NICKNAME);
		if(!bIsExist)
			CreateUserInfoTable();
	}

	/**
	 * Builds "CREATE TABLE PushList(ChatID INTEGER PRIMARY KEY, ...)" from the column array.
	 * Because ChatID is the primary key, the push list holds at most one row per ChatID.
	 */
	public void CreatePushlistTable()
	{
		String strCriteria  = "";

		strCriteria  = TABLE_ITEM_PUSHLIST[0] + " " +"INTEGER"+" "+"PRIMARY KEY";          //ChatID

		strCriteria +=", "+TABLE_ITEM_PUSHLIST[1] + " " +"INTEGER";     // Type

		strCriteria +=", "+TABLE_ITEM_PUSHLIST[2] + " " +"TEXT";    //Title

		strCriteria +=", "+TABLE_ITEM_PUSHLIST[3] + " " +"TEXT";        //Content

		strCriteria +=", "+TABLE_ITEM_PUSHLIST[4] + " "+ "datetime";    //SendTime

		// The parentheses wrap the comma-joined column list built above. The statement fails if
		// the table already exists, which is why the create methods are reached only after a
		// sqlite_master check.
		String strSQL = "CREATE TABLE " + TABLE_PUSHLIST + "(" + strCriteria + ");";

		GetDB().execSQL(strSQL);
	}

	/**
	 * SayPhone is the primary key, so each account or group id has at most one summary row. The
	 * readers take columns 0 to 7 in this order.
	 */
	public void CreateMessagelistTable()
	{
		String strCriteria  = "";

		strCriteria  = TABLE_ITEM_MESSAGELIST[0] + " " + "varchar(168)"+" "+"PRIMARY KEY";  //SayPhone

		strCriteria +=", "+TABLE_ITEM_MESSAGELIST[1] + " " + "nvarchar(50)";         //SayNickname

		strCriteria +=", "+TABLE_ITEM_MESSAGELIST[2] + " " + "datetime";    //LatestMsgTime

		strCriteria +=", "+TABLE_ITEM_MESSAGELIST[3] + " " + "INTEGER";   //LatestChatId

		strCriteria +=", "+TABLE_ITEM_MESSAGELIST[4] + " " + "TEXT";    //LatestMsg

		strCriteria +=", "+TABLE_ITEM_MESSAGELIST[5] + " " + "INTEGER";    //UnreadCount
		
		strCriteria +=", "+TABLE_ITEM_MESSAGELIST[6] + " " + "Boolean" ;    //bIsGroup
		
		strCriteria +=", "+TABLE_ITEM_MESSAGELIST[7] + " " + "INTEGER" ;    //nGMemberCount

		String strSQL = "CREATE TABLE " + TABLE_MESSAGELIST + "(" + strCriteria + ");";

		GetDB().execSQL(strSQL);
	}

	/**
	 * Keyed by Phone. The query methods read columns 0 to 3 (and 5 in the search) by position in
	 * this order.
	 */
	public void CreateBuddylistTable()
	{
		String strCriteria  = "";

		strCriteria  = TABLE_ITEM_BUDDYLIST[0] + " " + "varchar(168)"+" "+"PRIMARY KEY";    //Phone
		
		strCriteria +=", "+TABLE_ITEM_BUDDYLIST[1] + " " + "nvarchar(50)";       //Nickname

		strCriteria +=", "+TABLE_ITEM_BUDDYLIST[2] + " " + "varchar(10)";    //State

		strCriteria +=", "+TABLE_ITEM_BUDDYLIST[3] + " "+ "char(1)";    //IsBusy
		
		strCriteria +=", "+TABLE_ITEM_BUDDYLIST[4] + " "+ "Boolean";    //bIsGroup

        strCriteria +=", "+TABLE_ITEM_BUDDYLIST[5] + " "+ "INTEGER";    //nGMemberCount

		String strSQL = "CREATE TABLE " + TABLE_BUDDYLIST + "(" + strCriteria + ");";

		GetDB().execSQL(strSQL);
	}

	/**
	 * Builds the whole statement in one string, unlike the fixed tables. SequenceID is an
	 * autoincrement key, so it grows with each insert and gives the message order used by paging
	 * and trimming; Content is NOT NULL, so an insert with a null message is rejected.
	 */
	public void CreateConversationTable(String table_name)
	{
		String strCriteria  = "CREATE TABLE " + table_name +"(";

		strCriteria += TABLE_ITEM_CONVERSATION_LIST[0] + " " +"INTEGER"+" "+"primary key autoincrement"; //SequenceID

		strCriteria +=", "+TABLE_ITEM_CONVERSATION_LIST[1] + " " + "INTEGER";    //ChatID

		strCriteria +=", "+TABLE_ITEM_CONVERSATION_LIST[2] + " " + "INTEGER";    //MessageID
		
		strCriteria +=", "+TABLE_ITEM_CONVERSATION_LIST[3] + " " + "Boolean";    //MySpeaking

		strCriteria +=", "+TABLE_ITEM_CONVERSATION_LIST[4] + " "+ "TEXT NOT NULL";    //Content

		strCriteria +=", "+TABLE_ITEM_CONVERSATION_LIST[5] + " "+ "datetime" ;    //DataTime
		
		strCriteria +=", "+TABLE_ITEM_CONVERSATION_LIST[6] + " "+ "Boolean" ;    //bIsReaded
		
		strCriteria +=", "+TABLE_ITEM_CONVERSATION_LIST[7] + " "+ "char(1)" ;    //bIsSuccess

		strCriteria +=", "+TABLE_ITEM_CONVERSATION_LIST[8] + " "+ "varchar(168)" ;    //SayPhone
		
		strCriteria +=", "+TABLE_ITEM_CONVERSATION_LIST[9] + " "+ "char(1)" ;    //ContentType

        strCriteria +=", "+TABLE_ITEM_CONVERSATION_LIST[10] + " "+ "varchar(10)" ;    //Functionkey

        strCriteria +=", "+TABLE_ITEM_CONVERSATION_LIST[11] + " "+ "varchar(50)" ;    //FunctionBody

		strCriteria += ");";
		
		GetDB().execSQL(strCriteria);
	}

	/**
	 * GroupID is the primary key, so the update-or-insert in InsertGroupToDB keeps one row per
	 * group. Tx01 at index 8 holds the "1"/"0" flag.
	 */
	public void CreateGrouplistTable()
	{
		String strCriteria  = "";

		strCriteria  =  TABLE_ITEM_GROUPLIST[0] + " " + "varchar(168)"+" "+"PRIMARY KEY";  //GrouopID
		
		strCriteria +=", "+TABLE_ITEM_GROUPLIST[1] + " " + "nvarchar(50)";        //GroupName

		strCriteria +=", "+TABLE_ITEM_GROUPLIST[2] + " " + "varchar(10)";    //State

		strCriteria +=", "+TABLE_ITEM_GROUPLIST[3] + " "+ "char(1)";    //IsBusy

        strCriteria +=", "+TABLE_ITEM_GROUPLIST[4] + " "+ "INTEGER";    //nGMemberCount

        strCriteria +=", "+TABLE_ITEM_GROUPLIST[5] + " "+ "varchar(168)";    //ChairManAccount
		
		strCriteria +=", "+TABLE_ITEM_GROUPLIST[6] + " "+ "nvarchar(50)";    //ChairManNickname
		
		strCriteria +=", "+TABLE_ITEM_GROUPLIST[7] + " "+ "BIGINT";    //UpdateId

        strCriteria +=", "+TABLE_ITEM_GROUPLIST[8] + " "+ "TEXT" ;    //TX01

        strCriteria +=", "+TABLE_ITEM_GROUPLIST[9] + " "+ "TEXT" ;    //TX02

        strCriteria +=", "+TABLE_ITEM_GROUPLIST[10] + " "+ "TEXT" ;    //TX03

        strCriteria +=", "+TABLE_ITEM_GROUPLIST[11] + " "+ "TEXT" ;    //TX04

        strCriteria +=", "+TABLE_ITEM_GROUPLIST[12] + " "+ "TEXT" ;    //TX05

		String strSQL = "CREATE TABLE " + TABLE_GROUPLIST + "(" + strCriteria + ");";

		GetDB().execSQL(strSQL);
	}

	/**
	 * Same first twelve columns as CreateConversationTable, so shared helpers such as
	 * DeleteRecordFromChatTable, CheckChatTableTotalRecords and InsertchatMessage work on both
	 * kinds of table.
	 */
	public void CreateGroupViewTable(String table_name)
	{
		String strCriteria  = "CREATE TABLE " + table_name +"(";
		
		strCriteria += TABLE_ITEM_GROUPVIEW_LIST[0] + " " +"INTEGER"+" "+"primary key autoincrement"; //SequenceID
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[1] + " " + "INTEGER";    //ChatID
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[2] + " " + "INTEGER";    //MessageID
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[3] + " " + "Boolean";    //MySpeaking
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[4] + " "+ "TEXT NOT NULL";    //Content
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[5] + " "+ "datetime" ;    //DateTime
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[6] + " "+ "Boolean" ;    //bIsReaded
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[7] + " "+ "char(1)" ;    //bIsSuccess
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[8] + " "+ "varchar(168)" ;    //SayPhone
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[9] + " "+ "char(1)" ;    //ContentType

        strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[10] + " "+ "varchar(10)" ;    //Functionkey

        strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[11] + " "+ "varchar(50)" ;    //FunctionBody
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[12] + " "+ "INTEGER" ;    //UnReadCount
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[13] + " "+ "TEXT" ;    //TX01
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[14] + " "+ "TEXT" ;    //TX02
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[15] + " "+ "TEXT" ;    //TX03
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[16] + " "+ "TEXT" ;    //TX04
		
		strCriteria +=", "+TABLE_ITEM_GROUPVIEW_LIST[17] + " "+ "TEXT" ;    //TX05

		strCriteria += ");";

		GetDB().execSQL(strCriteria);
	}


	/**
	 * One row per member account. The primary key makes a second replace for the same account
	 * overwrite the row rather than add a duplicate.
	 */
	public void CreateGroupMemberTable(String table_name)
	{
		String strCriteria  = "CREATE TABLE " + table_name +"(";

		strCriteria += TABLE_ITEM_GROUP_MEMBER_LIST[0] + " " + "varchar(168)"+" "+"PRIMARY KEY";    //MemberAccount

		strCriteria +=", "+TABLE_ITEM_GROUP_MEMBER_LIST[1] + " " + "Boolean";       //MemberChairman

		strCriteria +=", "+TABLE_ITEM_GROUP_MEMBER_LIST[2] + " " + "TEXT";    //TX01

		strCriteria +=", "+TABLE_ITEM_GROUP_MEMBER_LIST[3] + " "+ "TEXT";    //TX02

		strCriteria +=", "+TABLE_ITEM_GROUP_MEMBER_LIST[4] + " "+ "TEXT";    //TX03

		strCriteria +=", "+TABLE_ITEM_GROUP_MEMBER_LIST[5] + " "+ "TEXT";    //TX04

		strCriteria +=", "+TABLE_ITEM_GROUP_MEMBER_LIST[6] + " "+ "TEXT";    //TX05

		strCriteria += ");";

		GetDB().execSQL(strCriteria);
	}

	/**
	 * Creates the table and then inserts a single row holding the version code. The row is added
	 * only here, so the table holds exactly what was current at creation.
	 */
	public void CreateDBVersionTable()
	{
		String strCriteria  = "";

		strCriteria  = TABLE_ITEM_DB_VERSION[0] + " " +"INTEGER"+" "+"primary key autoincrement"; // SequenceID

		strCriteria  +=", "+TABLE_ITEM_DB_VERSION[1] + " " +"INTEGER"; // VersionNum

		String strSQL = "CREATE TABLE " + TABLE_DB_VERSION + "(" + strCriteria + ");";
		GetDB().execSQL(strSQL);

		ContentValues values = new ContentValues();
		// The code is the string "3" in an INTEGER column; SQLite's column affinity stores it as
		// the integer 3.
		values.put(TABLE_ITEM_DB_VERSION[1], IMDB_VERSION_CODE);

		Insert(TABLE_DB_VERSION, null, values);
	}

	/**
	 * Creates the BuddyNickname table, mapping an account to the nickname shown for it in group
	 * chats and member lists.
	 */
	public void CreateUserInfoTable()
	{
		String strCriteria  = "";

		strCriteria  = TABLE_ITEM_BUDDY_NICKNAME[0] + " " + "varchar(168)"+" "+"PRIMARY KEY";  // Account

		strCriteria +=", "+TABLE_ITEM_BUDDY_NICKNAME[1] + " " + "nvarchar(50)";  //Nickname

		String strSQL = "CREATE TABLE " + TABLE_BUDDY_NICKNAME + "(" + strCriteria + ");";

		GetDB().execSQL(strSQL);
	}

	/**
	 * method: GetChatTableName
	 * description: name of the one-to-one chat table of an account
	 */
	public String GetChatTableName(String strMember)
	{
		// For example "12345@im" becomes "12345" and then "T12345". The group variants add "G" or
		// "M" to the same stripped id, so one id maps to three distinct tables.
		strMember = CheckAccountFormat(strMember);
		return "T"+strMember;
	}
	
	public String GetGroupMemberTableName(String groupId)
	{
		groupId = CheckAccountFormat(groupId);
		return "M"+groupId;
	}
	
	public String GetGroupChatTableName(String groupId)
	{
		groupId = CheckAccountFormat(groupId);
		return "G"+groupId;
	}
	
	// strips the domain part after '@'
	private String CheckAccountFormat(String strAccount)
	{
		// Keeps the text before the first '@'. Without an '@' the account is returned unchanged,
		// and "@im" becomes an empty string, giving a table name of one letter. The argument must
		// not be null, since indexOf is called on it.
		String strNew = strAccount;
		int iPos = strAccount.indexOf("@");
		
		if( iPos != -1)
		{
			strNew = strAccount.substring(0, iPos);
		}
		return strNew;
	}

	/**
	 * method: CheckChatTableIsExisted
	 * description: checks whether a table exists and creates it when it does not
	 * 1.pam: table: table name
	 * 2.pam: iType: 0 = chat, 1 = group chat, 2 = group members
	 * 3.return: whether the table already existed
	 */
	public Boolean CheckChatTableIsExisted(String table, int iType)
	{
		// Same sqlite_master count as CheckTableIsExisted, but under the lock it also creates the
		// missing table with the layout chosen by iType; any other iType only checks. The result
		// describes the state before the call: true means nothing was created, and false is also
		// returned when the query or the create throws.
		synchronized (GetDbLock()) {
			int iResult = 0;
			// The name is trimmed and placed in quotes, e.g. "T12345" gives name ='T12345'.
			// count(*) always yields one row holding 0 or 1.
			String uStrSQL = "select count(*) as c from sqlite_master where type ='table' and name ='" + table.trim() + "' ";
			Cursor cursor = null;
			Boolean bIsTableExist = false;

			try {
				cursor = GetDB().rawQuery(uStrSQL, null);
				if (cursor != null) {

					// On a fresh cursor moveToNext lands on that single count row.
					cursor.moveToNext();
					iResult = cursor.getInt(0);
					if (iResult > 0)  //table exists
					{
						bIsTableExist = true;
					}

				}

				if (!bIsTableExist) {
					switch (iType) {
						case 0:
							// 聊天
							CreateConversationTable(table);
							break;
						case 1:
							// group chat
							CreateGroupViewTable(table);
							break;
						case 2:
							// group members
							CreateGroupMemberTable(table);
							break;
						default:
							break;
					}
				}

			} catch (Exception e) {
				bIsTableExist = false;
			} finally {
				if (cursor != null)
					cursor.close();
			}

			return bIsTableExist;
		}
	}

	/**
	 * Read-only variant that reports whether sqlite_master lists the table. It returns false when
	 * the query throws, so a failed check looks like a missing table to CheckDataBaseTable, which
	 * then tries to create it.
	 */
	public Boolean CheckTableIsExisted(String table)
	{
		synchronized (GetDbLock()) {
			int iResult = 0;
			String uStrSQL = "select count(*) as c from sqlite_master where type ='table' and name ='" + table.trim() + "' ";
			Cursor cursor = null;
			Boolean bIsTableExist = false;

			try {
				cursor = GetDB().rawQuery(uStrSQL, null);
				if (cursor != null) {

					cursor.moveToNext();
					iResult = cursor.getInt(0);
					if (iResult > 0)  //table exists
					{
						bIsTableExist = true;
					}

				}
			} catch (Exception e) {
				bIsTableExist = false;
			} finally {
				if (cursor != null)
					cursor.close();
			}

			return bIsTableExist;
		}
	}

	/**
	 * method: QueryMessageListTable
	 * description: queries the MessageList table
	 * 1.pam: iLimit: maximum number of rows
	 */
	public ArrayList<LastMsgItem> QueryMessageListTable(int iLimit)
	{
		ArrayList<LastMsgItem> aLastMsgItem = new ArrayList<LastMsgItem>();
		aLastMsgItem.clear();

		// Passed in the order-clause position of Select with the limit appended. For example,
		// iLimit 50 gives "LatestChatId DESC limit 50": the 50 conversations with the highest
		// latest ChatID, highest first.
		String strCriteria = "LatestChatId DESC limit "+String.valueOf(iLimit);
		Cursor cursor = Select(TABLE_MESSAGELIST, null, null, null, null, null, strCriteria);
		if (cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			for(int i=0; i<rowCount; i++)
			{
				LastMsgItem uLastmsgItem= new LastMsgItem();

				// Columns are read by position and rely on the row coming back in the CREATE order
				// of TABLE_ITEM_MESSAGELIST. Index 6 was stored as a Boolean and is turned back
				// into a flag with > 0.
				uLastmsgItem.strAccount  	  = cursor.getString(0);                           // SayPhone
				uLastmsgItem.strSayNickname   =  cursor.getString(1);                           // SayNickname
				uLastmsgItem.strDataTime      = cursor.getString(2);   						   // SendTime
				uLastmsgItem.nLatestChatId    = cursor.getInt(3);							   // Chat ID
				uLastmsgItem.strContent       = cursor.getString(4);                           // LatestMsg
				uLastmsgItem.nUnreadCount 	  = cursor.getInt(5);    							// UnreadCount
				uLastmsgItem.bGroupType       = (cursor.getInt(6)>0);							// bGroupType
				uLastmsgItem.nGMemberCount	  = cursor.getInt(7);								// nGMemberCount

				aLastMsgItem.add(uLastmsgItem);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return aLastMsgItem;
	}

	/**
	 * method: SearchMessageFromMessageListTable
	 * description: searches the MessageList table by nickname or latest message
	 * 1.pam: strKeyInput: search text
	 */
	public ArrayList<LastMsgItem> SearchMessageFromMessageListTable(String strKeyInput)
	{
		ArrayList<LastMsgItem> aLastMsgItem = new ArrayList<LastMsgItem>();
		aLastMsgItem.clear();

		// Doubling single quotes keeps a quote typed by the user inside the SQL literal, e.g. it's
		// becomes it''s. The text is then wrapped in % on both sides, so it matches anywhere in
		// SayNickname or LatestMsg.
		strKeyInput = strKeyInput.replace("'", "''");
		
		String strCriteria  = "SayNickname like "+"'%"+strKeyInput+"%'" +" or "+TABLE_ITEM_MESSAGELIST[4]+" like "+"'%"+strKeyInput+"%'";
		String strGroupby = null;
		String strOrderby = TABLE_ITEM_MESSAGELIST[3] + " DESC";

		// Here the column array is passed explicitly, so positions 0 to 7 follow
		// TABLE_ITEM_MESSAGELIST. Results come highest LatestChatId first, the same order as
		// QueryMessageListTable.
		Cursor cursor = Select(TABLE_MESSAGELIST, TABLE_ITEM_MESSAGELIST, strCriteria, null, null, strGroupby, strOrderby);

		if ( cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			for(int i=0; i<rowCount; i++)
			{
				LastMsgItem uLastmsgItem= new LastMsgItem();

				uLastmsgItem.strAccount  	  = cursor.getString(0);                          // SayPhone
				uLastmsgItem.strSayNickname   = cursor.getString(1);                          // SayNickname
				uLastmsgItem.strDataTime      = cursor.getString(2);   						  // SendTime
				uLastmsgItem.nLatestChatId    = cursor.getInt(3);						      // Chat ID
				uLastmsgItem.strContent       = cursor.getString(4);                          // LatestMsg
				uLastmsgItem.nUnreadCount 	  = cursor.getInt(5);    						  // UnreadCount
				uLastmsgItem.bGroupType       = (cursor.getInt(6)>0);						  // bGroupType
				uLastmsgItem.nGMemberCount	  = cursor.getInt(7);							  // nGMemberCount

				aLastMsgItem.add(uLastmsgItem);
				cursor.moveToNext();
			}

			cursor.close();
		}
		return aLastMsgItem;
	}
	/**
	 * Wraps one summary in a one-element list for Replace, using the same column mapping as the
	 * list form below.
	 */
	public void InsertLatestMessageToDB(LastMsgItem stuLastMsg)
	{
		ArrayList<ContentValues> aContent = new ArrayList<ContentValues>();
		ContentValues values = new ContentValues();

		values.put(TABLE_ITEM_MESSAGELIST[0], stuLastMsg.strAccount);
		values.put(TABLE_ITEM_MESSAGELIST[1], stuLastMsg.strSayNickname);
		values.put(TABLE_ITEM_MESSAGELIST[2], stuLastMsg.strDataTime);
		values.put(TABLE_ITEM_MESSAGELIST[3], stuLastMsg.nLatestChatId);
		values.put(TABLE_ITEM_MESSAGELIST[4], stuLastMsg.strContent);
		values.put(TABLE_ITEM_MESSAGELIST[5], stuLastMsg.nUnreadCount);
		// Boolean values go through ContentValues and are stored by SQLite as 1 or 0, matching the
		// > 0 test used when the row is read back.
		values.put(TABLE_ITEM_MESSAGELIST[6], stuLastMsg.bGroupType);
		values.put(TABLE_ITEM_MESSAGELIST[7], stuLastMsg.nGMemberCount);
		aContent.add(values);

		Replace(TABLE_MESSAGELIST, TABLE_ITEM_MESSAGELIST, aContent);
	}

	/**
	 * method: InsertLatestMessageToDB
	 * description: writes the latest message of each conversation to the MessageList table
	 * 1.pam: aLastMsg: rows to write
	 */
	public void InsertLatestMessageToDB(ArrayList<LastMsgItem> aLastMsg)
	{
		ArrayList<ContentValues> aContent = new ArrayList<ContentValues>();

		int nSize = aLastMsg.size();

		for(int i=0; i<nSize; i++)
		{
			ContentValues values = new ContentValues();

			values.put(TABLE_ITEM_MESSAGELIST[0], aLastMsg.get(i).strAccount);
			values.put(TABLE_ITEM_MESSAGELIST[1], aLastMsg.get(i).strSayNickname);
			values.put(TABLE_ITEM_MESSAGELIST[2], aLastMsg.get(i).strDataTime);
			values.put(TABLE_ITEM_MESSAGELIST[3], aLastMsg.get(i).nLatestChatId);
			values.put(TABLE_ITEM_MESSAGELIST[4], aLastMsg.get(i).strContent);
			values.put(TABLE_ITEM_MESSAGELIST[5], aLastMsg.get(i).nUnreadCount);
			values.put(TABLE_ITEM_MESSAGELIST[6], aLastMsg.get(i).bGroupType);
			values.put(TABLE_ITEM_MESSAGELIST[7], aLastMsg.get(i).nGMemberCount);
			aContent.add(values);
		}

		// An empty list builds no values and skips Replace altogether.
		if(nSize > 0)
			Replace(TABLE_MESSAGELIST, TABLE_ITEM_MESSAGELIST, aContent);
	}


	/**
	 * method: DeleteLastestMsgFromMessageListTableByPhone
	 * description: deletes the MessageList row of an account
	 * 1.pam: strPhone: account
	 **/
	public int DeleteLastestMsgFromMessageListTableByPhone(String strPhone)
	{
		// Delete receives the table, the key column and the account, and its result is returned
		// unchanged.
		return Delete(TABLE_MESSAGELIST, TABLE_ITEM_MESSAGELIST[0], strPhone);
	}

	/**
	 * Deletes all listed accounts in one BEGIN/COMMIT block under the lock, so they land in a
	 * single transaction. Each account is matched with like against SayPhone; without wildcards
	 * this compares the whole value.
	 */
	public void DeleteLastestMsgFromMessageListTableByPhone(ArrayList<LastMsgItem> aLastMsgItem)
	{
		synchronized (GetDbLock()) {

			int nSize = aLastMsgItem.size();

			GetDB().execSQL("BEGIN;");
			for (int i = 0; i < nSize; i++) {
				String strSQL = "Delete From " + TABLE_MESSAGELIST + " Where " + TABLE_ITEM_MESSAGELIST[0] + " like '" + aLastMsgItem.get(i).strAccount + "'";

				GetDB().execSQL(strSQL);
			}

			GetDB().execSQL("COMMIT;");
		}
	}

	// deletes the image files referenced by the oldest records of a chat table
	public void DeleteImageRecordsFromsChatTable(Context context, String chatTB, Boolean bIsGroup, int iRecordCnt)
	{
		String strMessage = "";
		// Oldest first: SequenceID ascending, limited to iRecordCnt. For example, 5 selects the
		// five records with the lowest SequenceID, the same rows CheckChatTableTotalRecords then
		// deletes; the helpers reverse the list, which does not matter for deleting files.
		String strOrderby = TABLE_ITEM_CONVERSATION_LIST[0] + " ASC limit " + String.valueOf(iRecordCnt);
		ArrayList<ChatItem> aChatItem = bIsGroup ? QueryRecordsFromGroupChatTable(chatTB, null, strOrderby)
				: QueryRecordsFromChatTable(chatTB, null, strOrderby);
		int nSize = aChatItem.size();

		for(int i=0; i<nSize; i++)
		{
			// Only records with ContentType '1' carry a file name in FunBody; all other records
			// are skipped.
			if(aChatItem.get(i).chContentType == '1')
			{
				// For own messages whose isSuccess is not '2', FunBody is used as a path as
				// stored. In every other case it is treated as a file name inside the "Pictrue"
				// folder under the app's external files directory, or under external storage when
				// that directory is unavailable.
				if(aChatItem.get(i).bIsMySpeaker && (aChatItem.get(i).chIsSuccess != '2'))
				{
					strMessage = aChatItem.get(i).strFunBody;
				}
				else
				{
					// Without a context the path starts at the file-system root, e.g. FunBody
					// a.jpg gives /Pictrue/a.jpg.
					if(context != null)
						strMessage = (context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null).toString() : Environment.getExternalStorageDirectory().getPath()) + File.separator + "Pictrue" + File.separator + aChatItem.get(i).strFunBody;
					else
						strMessage = "" + File.separator + "Pictrue" + File.separator + aChatItem.get(i).strFunBody;
				}

				File uFile = new File(strMessage);
				// Files that do not exist are skipped, so a record whose image is already gone
				// causes no error.
				if(uFile.exists())
					uFile.delete();
			}
		}
	}

	// deletes the oldest push messages beyond iPushMAX
	public void CheckPushListLimitRecords(Context context, int iPushMAX)
	{
		// CheckDataCount is used as the current row count. Nothing happens when it is zero or not
		// above iPushMAX.
		int nRets = CheckDataCount(TABLE_PUSHLIST);
		int nCount = 0;

		if (nRets > 0) {
			if (nRets > iPushMAX) {
				// For example, 120 rows with iPushMAX 100 gives nCount 20, and the subquery
				// deletes the 20 rows with the lowest ChatIDs.
				nCount = nRets - iPushMAX;

				String strSQL = "DELETE FROM " + TABLE_PUSHLIST + " WHERE " + TABLE_ITEM_PUSHLIST[0] + " IN " + "(SELECT " + TABLE_ITEM_PUSHLIST[0] + " FROM " + TABLE_PUSHLIST + " ORDER BY "
						+ TABLE_ITEM_PUSHLIST[0] + " ASC LIMIT " + nCount + " )";


				try {
					// A SQLException from ExecSQL is printed and not rethrown, so trimming never
					// interrupts the caller.
					ExecSQL(strSQL);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// deletes the oldest conversations beyond iMsgMAX together with their chat tables
	public void CheckMsgListLimitRecords(Context context, int iMsgMAX)
	{
		int nRets = CheckDataCount(TABLE_MESSAGELIST);
		String strSQL = "";
		String strAccount = "";
		boolean bIsGroup = false;

		if (nRets > 0) {
			if (nRets > iMsgMAX) {

				// Ordered by SendTime ascending, so the oldest conversations come first; e.g. 205
				// rows with iMsgMAX 200 selects 5. The stored SendTime text must therefore sort in
				// time order.
				strSQL = String.format("select * from %s order by %s ASC Limit %d", TABLE_MESSAGELIST, TABLE_ITEM_MESSAGELIST[2], nRets - iMsgMAX);
				Cursor cursor = GetDB().rawQuery(strSQL,null);

				if (cursor != null) {
					cursor.moveToFirst();
					int rowCount = cursor.getCount();

					for (int i = 0; i < rowCount; i++) {
						// Columns are looked up by name here because the query selects *.
						strAccount  = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_MESSAGELIST[0]));
						bIsGroup = (cursor.getInt(cursor.getColumnIndex(TABLE_ITEM_MESSAGELIST[6])) > 0);

						String strTable;
						// bGroupType picks the table prefix from the same stripped account: "G"
						// for groups, "T" for one-to-one chats.
						if (bIsGroup) {
							strTable = GetGroupChatTableName(strAccount);
						} else {
							strTable = GetChatTableName(strAccount);
						}

						// The chat table is removed first (its image files, then the table
						// itself), then the summary row, so a conversation dropped from the list
						// leaves no history table behind.
						DeleteChatTableInfo(strTable, bIsGroup);

						DeleteLastestMsgFromMessageListTableByPhone(strAccount);

						cursor.moveToNext();
					}
					cursor.close();
				}
			}
		}
	}

	// deletes the oldest records of a chat table beyond iChatMAX, including their image files
	public void CheckChatTableTotalRecords(Context context, String chatTB, int iChatMAX)
	{
		Boolean bIsGroup = false;
		// Group tables are recognised only by a leading 'G', which matches the names from
		// GetGroupChatTableName. An empty name counts as a one-to-one table.
		if((chatTB.length() > 0) && (chatTB.charAt(0) == 'G'))
			bIsGroup = true;

		int nRets = CheckDataCount(chatTB);
		int nCount = 0;

		if(nRets > 0) {
			if (nRets > iChatMAX) {
				// For example, 1050 rows with iChatMAX 1000 gives 50. The image files of those 50
				// oldest rows are deleted first, because the file names are read from the very
				// rows the DELETE then removes.
				nCount = nRets - iChatMAX;
				DeleteImageRecordsFromsChatTable(context, chatTB, bIsGroup,nCount);
				// Deleting the lowest SequenceIDs matches the ascending selection in
				// DeleteImageRecordsFromsChatTable, so files and rows refer to the same records.
				String strSQL = "DELETE FROM " + chatTB + " WHERE SequenceID IN (SELECT SequenceID FROM " + chatTB + " ORDER BY SequenceID ASC LIMIT " + nCount + " )";
				try {
					ExecSQL(strSQL);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * method: QueryUnreadMsgCountFromMessageListTable
	 * description: sum of the unread counts in MessageList
	 */
	public int QueryUnreadMsgCountFromMessageListTable()
	{
		int nCount = 0;

		// Rows with zero unread are filtered out in SQL and the remaining UnreadCount values are
		// added up, e.g. rows holding 3 and 4 give 7. No rows gives 0.
		String strCriteria = "UnreadCount != 0";
		String strGroupby = null;
		String strOrderby = null;
		Cursor cursor = Select(TABLE_MESSAGELIST, null, strCriteria, null, null, strGroupby, strOrderby);

		if (cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			for(int i=0; i<rowCount; i++)
			{
				nCount += cursor.getInt(cursor.getColumnIndex(TABLE_ITEM_MESSAGELIST[5]));      //UnreadCount
				cursor.moveToNext();
			}

			cursor.close();
		}

		return nCount;
	}


	/**
	 * method: CheckDataBaseAllTable
	 * description: marks every message still pending ('0') in all chat tables as failed ('1')
	 */
	public void CheckDataBaseAllTable()
	{
		ArrayList<String> aTBList = new ArrayList<String>();
		aTBList.clear();

		try
		{
			// Lists every table name so the chat tables, whose names are built at run time, can be
			// found.
			String strSQL ="select name from sqlite_master where type ='table'";
			Cursor cursor = GetDB().rawQuery(strSQL, null);
			if (cursor != null) {

				cursor.moveToFirst();
				int rowCount = cursor.getCount();

				for (int i = 0; i < rowCount; i++) {
					String strTBName = cursor.getString(0);

					// GroupList also starts with 'G' and is excluded by name. The remaining 'T'
					// and 'G' tables are the chat tables; member tables start with 'M' and the
					// other fixed tables with other letters, so none of them is touched.
					if (!strTBName.equals(TABLE_GROUPLIST))
					{
						if ((strTBName.charAt(0) =='T') || (strTBName.charAt(0) =='G'))
						{
							aTBList.add(strTBName);
						}
					}

					cursor.moveToNext();
				}

				cursor.close();
			}
		}
		catch(Exception e)
		{
			// If listing fails, the list is emptied so that no table is updated, rather than only
			// some of them.
			aTBList.clear();
			e.printStackTrace();
		}

		int nSize = aTBList.size();

		for(int i=0; i<nSize; i++)
		{
			String strTable = aTBList.get(i);

			ContentValues values = new ContentValues();
			// Every record with isSuccess '0' is set to '1', with one UpdateDatabase call, and so
			// one transaction, per table.
			values.put(TABLE_ITEM_CONVERSATION_LIST[7], "1");

			String strWhere = TABLE_ITEM_CONVERSATION_LIST[7] + " = '0'";

			UpdateDatabase(strTable, values, strWhere);
		}
	}

	/**
	 * method: QueryBuddyFromBuddyListTable
	 * description: all buddies ordered by nickname
	 */
	public ArrayList<BuddyItem> QueryBuddyFromBuddyListTable()
	{
		ArrayList<BuddyItem> aBuddItem = new ArrayList<BuddyItem>();
		aBuddItem.clear();

		// Sorted by Nickname ascending; rows are read by position 0 to 3 in the CREATE order.
		String strCriteria = TABLE_ITEM_BUDDYLIST[1] +" ASC";

		Cursor cursor = Select(TABLE_BUDDYLIST, null, null, null, null, null, strCriteria);

		if (cursor != null) {
			cursor.moveToFirst();

			int rowCount = cursor.getCount();

			for (int i = 0; i < rowCount; i++) {
				BuddyItem uBuddyItem = new BuddyItem();

				uBuddyItem.strAccount = cursor.getString(0);              // Phone
				uBuddyItem.strNickName = cursor.getString(1);             // UserName
				uBuddyItem.strState = cursor.getString(2);        		  // Status
				uBuddyItem.strIsBusy = cursor.getString(3);				  // IsBusy
				// The group flag and member count are fixed to false and 0 here rather than read
				// from columns 4 and 5.
				uBuddyItem.bGroupType = false;
                uBuddyItem.nGMemberCnt = 0;

				aBuddItem.add(uBuddyItem);

				cursor.moveToNext();
			}

			cursor.close();
		}

		return aBuddItem;
	}

	/**
	 * method: InsertBuddyToDB
	 * description: writes a buddy to the BuddyList table
	 * 1.pam: uBuddyItem: buddy
	 **/
	public void InsertBuddyToDB(BuddyItem uBuddyItem)
	{
		// Same column mapping as the list form. The stored group flag is never read back by the
		// buddy queries, which set it to false.
		ArrayList<ContentValues> aContent = new ArrayList<ContentValues>();
		ContentValues values = new ContentValues();

		values.put(TABLE_ITEM_BUDDYLIST[0], uBuddyItem.strAccount);
		values.put(TABLE_ITEM_BUDDYLIST[1], uBuddyItem.strNickName);
		values.put(TABLE_ITEM_BUDDYLIST[2], uBuddyItem.strState);
        values.put(TABLE_ITEM_BUDDYLIST[3], uBuddyItem.strIsBusy);
        values.put(TABLE_ITEM_BUDDYLIST[4], uBuddyItem.bGroupType);
        values.put(TABLE_ITEM_BUDDYLIST[5], uBuddyItem.nGMemberCnt);
        aContent.add(values);

        Replace(TABLE_BUDDYLIST, TABLE_ITEM_BUDDYLIST, aContent);
    }

	/**
	 * method: InsertBuddyToDB
	 * description: writes a list of buddies to the BuddyList table
	 * 1.pam: aBuddyItem: buddies
	 */
	public void InsertBuddyToDB(ArrayList<BuddyItem> aBuddyItem)
	{
		ArrayList<ContentValues> aContent = new ArrayList<ContentValues>();

		int nSize = aBuddyItem.size();

		for(int i=0; i<nSize; i++)
		{
			ContentValues values = new ContentValues();

			values.put(TABLE_ITEM_BUDDYLIST[0], aBuddyItem.get(i).strAccount);
			values.put(TABLE_ITEM_BUDDYLIST[1], aBuddyItem.get(i).strNickName);
			values.put(TABLE_ITEM_BUDDYLIST[2], aBuddyItem.get(i).strState);
			values.put(TABLE_ITEM_BUDDYLIST[3], aBuddyItem.get(i).strIsBusy);
            values.put(TABLE_ITEM_BUDDYLIST[4], aBuddyItem.get(i).bGroupType);
            values.put(TABLE_ITEM_BUDDYLIST[5], aBuddyItem.get(i).nGMemberCnt);
            aContent.add(values);
		}


		// Unlike InsertLatestMessageToDB, Replace is called here even for an empty list.
		Replace(TABLE_BUDDYLIST, TABLE_ITEM_BUDDYLIST, aContent);
	}

	/**
	 * method: deleteBuddyFromBuddyListTableByPhone
	 * description: deletes a buddy by account
	 * 1.pam: strPhone: account
	 **/
	public void deleteBuddyFromBuddyListTableByPhone(String strPhone)
	{
		Delete(TABLE_BUDDYLIST, TABLE_ITEM_BUDDYLIST[0], strPhone);
	}

	/**
	 * Same transaction pattern as the list delete of summaries: every account is removed under the
	 * lock between BEGIN and COMMIT, matched with like against Phone.
	 */
	public void deleteBuddyFromBuddyListTableByPhone(ArrayList<String> aPhoneList)
	{
		synchronized (GetDbLock()) {

			int nSize = aPhoneList.size();
			GetDB().execSQL("BEGIN;");
			for (int i = 0; i < nSize; i++) {
				String strSQL = "Delete From " + TABLE_BUDDYLIST + " Where " + TABLE_ITEM_BUDDYLIST[0] + " like '" + aPhoneList.get(i) + "'";
				GetDB().execSQL(strSQL);
			}

			GetDB().execSQL("COMMIT;");
		}
	}
	
	/**
	 * method: deleteGroupFromGroupListTableByAccount
	 * description: deletes a group from the GroupList table
	 * 1.pam: strAccount: group id
	 **/
	public void deleteGroupFromGroupListTableByAccount(String strAccount)
	{
		// Only the GroupList row is removed. DeleteGroupInfoFromDB additionally drops the member
		// table.
		Delete(TABLE_GROUPLIST, TABLE_ITEM_GROUPLIST[0], strAccount);
	}
	
	/**
	 * Deletes every listed group id in one transaction under the lock; DeleteGroupInfoFromDB calls
	 * this before dropping each member table.
	 */
	public void deleteGroupFromGroupListTableByAccount(ArrayList<String> aList)
	{
		synchronized (GetDbLock()) {
			int nSize = aList.size();
		
			GetDB().execSQL("BEGIN;");
			for (int i = 0; i < nSize; i++) {
				String strSQL = "Delete From " + TABLE_GROUPLIST + " Where " + TABLE_ITEM_GROUPLIST[0] + " like '" + aList.get(i) + "'";
				GetDB().execSQL(strSQL);
			}

			GetDB().execSQL("COMMIT;");
		}
	}

	/**
	 * method: IsBuddyPhoneExistInBuddyListTable
	 * description: whether an account is in the BuddyList table
	 * 1.pam: strPhone: account
	 */
	public Boolean IsBuddyPhoneExistInBuddyListTable(String strPhone)
	{
		// like without % compares the whole value, and SQLite's default LIKE ignores ASCII case,
		// so "ABC" matches a stored "abc".
		String strCriteria = "Phone like '"+strPhone+"'";

		Cursor cursor = Select(TABLE_BUDDYLIST, null, strCriteria, null, null, null, null);

		// Stays -1 when Select returns no cursor, which also gives false.
		int nLength = -1;

		if (cursor != null)
		{
			cursor.moveToFirst();
			nLength = cursor.getCount();
			cursor.close();
		}

		return (nLength > 0);
	}

	/**
	 * method: SearchBuddyFromBuddyList
	 * description: searches the BuddyList table by nickname or account
	 * 1.pam: strKeyInput: search text
	 */
	public ArrayList<BuddyItem> SearchBuddyFromBuddyList(String strKeyInput)
	{
		ArrayList<BuddyItem> aBuddyItem = new ArrayList<BuddyItem>();
		aBuddyItem.clear();

		// Same quote doubling as the message search. Matches the text anywhere in Nickname or
		// Phone, sorted by Nickname.
		strKeyInput   = strKeyInput.replace("'", "''");
		
		String strCriteria = TABLE_ITEM_BUDDYLIST[1] + " like " + "'%" + strKeyInput + "%'" + " or " + TABLE_ITEM_BUDDYLIST[0] + " like " + "'%" + strKeyInput + "%'";
		String strGroupby =  null;
		String strOrderby =  TABLE_ITEM_BUDDYLIST[1] + " ASC";

		Cursor cursor = Select(TABLE_BUDDYLIST, TABLE_ITEM_BUDDYLIST, strCriteria, null, null, strGroupby, strOrderby);
		if (cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			for(int i=0; i<rowCount; i++)
			{
				BuddyItem uBuddyItem= new BuddyItem();

				uBuddyItem.strAccount       = cursor.getString(0);                     // Phone
				uBuddyItem.strNickName      = cursor.getString(1);                     // UserName
				uBuddyItem.strState         = cursor.getString(2);      		           // Status
				uBuddyItem.strIsBusy        = cursor.getString(3);                     // IsBusy
				// The group flag is fixed to false while the member count is read from column 5.
				uBuddyItem.bGroupType       = false;
				uBuddyItem.nGMemberCnt      = cursor.getInt(5);						   // 群组人数

				aBuddyItem.add(uBuddyItem);
				cursor.moveToNext();
			}

			cursor.close();
		}
		return aBuddyItem;
	}

	/**
	 * method: QueryPushListTable
	 * description: newest push messages
	 * 1.pam: nLimit: maximum number of rows
	 */
	public ArrayList<PushItem> QueryPushListTable(int nLimit)
	{
		ArrayList<PushItem> aPushItem = new ArrayList<PushItem>();
		aPushItem.clear();

		// For example, nLimit 30 returns the 30 pushes with the highest ChatIDs, highest first.
		String strCriteria = TABLE_ITEM_PUSHLIST[0] +" DESC limit "+String.valueOf(nLimit);

		Cursor cursor = Select(TABLE_PUSHLIST, null, null, null, null, null, strCriteria);

		if (cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			for(int i=0; i<rowCount; i++)
			{
				PushItem uPushItem = new PushItem();

				uPushItem.nChatId     = cursor.getInt(cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[0]));
				uPushItem.nType     = cursor.getInt(cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[1]));
				uPushItem.strTitle    = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[2]));

				// A NULL Content, which marks an unread push, is returned as an empty string, so
				// callers never get null here.
				if(cursor.isNull(cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[3])))
					uPushItem.strContent = "";
				else
					uPushItem.strContent = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[3]));       // Content

				uPushItem.strSendTime = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[4]));        // SendTime

				aPushItem.add(uPushItem);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return aPushItem;
	}


    /**
     * method: QueryPushListTableFromType
     * description: newest push messages of one type
     * 1.pam: nType: push type
     * 2.pam: nLimit: maximum number of rows, -1 for no limit
     */
    public ArrayList<PushItem> QueryPushListTableFromType(int nType, int nLimit)
    {
        ArrayList<PushItem> aPushItem = new ArrayList<PushItem>();
        aPushItem.clear();

		// -1 drops the LIMIT clause; any other value, including 0, is appended, e.g. 10 gives "
		// LIMIT 10".
		String strLimitSQL = (nLimit == -1) ? ("") : String.format(" LIMIT %d", nLimit);

        // The type is written as a quoted number, e.g. Type = '2', which SQLite converts to match
        // the INTEGER column.
        String strCriteria = String.format("SELECT * FROM %s WHERE %s = '%d' ORDER BY %s DESC%s", TABLE_PUSHLIST, TABLE_ITEM_PUSHLIST[1], nType, TABLE_ITEM_PUSHLIST[0], strLimitSQL);
		Cursor cursor = RawQuery(strCriteria);

        if (cursor != null)
        {
            cursor.moveToFirst();
            int rowCount = cursor.getCount();

            for(int i=0; i<rowCount; i++)
            {
                PushItem uPushItem = new PushItem();

                uPushItem.nChatId     = cursor.getInt(cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[0]));
                uPushItem.nType     = cursor.getInt(cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[1]));
                uPushItem.strTitle    = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[2]));

                if(cursor.isNull(cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[3])))
                    uPushItem.strContent = "";
                else
                    uPushItem.strContent = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[3]));       // Content

                uPushItem.strSendTime = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[4]));        // SendTime

                aPushItem.add(uPushItem);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return aPushItem;
    }

	/**
	 * method: QueryAllPushTypeUnReadCount
	 * description: unread count of each push type; a push is unread while its Content is empty
	 * 1.pam: iAllType: number of push types (types 1 .. iAllType)
	 */
	public ArrayList<PushTypeItem> QueryAllPushTypeUnReadCount(int iAllType)
	{
		ArrayList<PushTypeItem> aAllType = new ArrayList<PushTypeItem>();
		aAllType.clear();
		int nUnreadCount = 0;

		// Types run from 1 to iAllType inclusive, with one item per type even when its count is
		// zero. For example, iAllType 3 gives three items for types 1, 2 and 3, each filled by its
		// own COUNT query.
		for (int i=1; i <= iAllType; i++) {
			PushTypeItem uPushTypeItem= new PushTypeItem();

			uPushTypeItem.nType = i;

			// A push counts as unread when Length(Content) is NULL (Content is NULL) or 0 (Content
			// is empty).
			String strCriteria = String.format("SELECT COUNT(%s) FROM %s WHERE %s = '%d' AND (Length(%s) Is NULL or Length(%s) = 0)", TABLE_ITEM_PUSHLIST[0], TABLE_PUSHLIST, TABLE_ITEM_PUSHLIST[1], i, TABLE_ITEM_PUSHLIST[3], TABLE_ITEM_PUSHLIST[3]);
			Cursor cursor = RawQuery(strCriteria);

			if (cursor != null)
			{
				cursor.moveToFirst();

				nUnreadCount = cursor.getInt(0);
				uPushTypeItem.nUnReadCnt = nUnreadCount;

				cursor.close();
			}

			aAllType.add(uPushTypeItem);
		}

		return aAllType;
	}

	/**
	 * method: QueryUnreadMsgCountFromPushListTable
	 * description: unread count among the newest nLimit push messages
	 */
	public int QueryUnreadMsgCountFromPushListTable(int nLimit)
	{
		int iCount = -1;
		String strCriteria = TABLE_ITEM_PUSHLIST[0] +" DESC limit "+String.valueOf(nLimit);

		// The inner query picks the nLimit highest ChatIDs, the same window QueryPushListTable
		// returns, and the outer count keeps those with NULL or empty Content. -1 is returned when
		// no cursor comes back.
		strCriteria = String.format("Select Count(%s) From %s Where %s in (Select %s From %s Order By %s DESC Limit %d) and (Length(%s) Is NULL or Length(%s) = 0)",
						TABLE_ITEM_PUSHLIST[0], TABLE_PUSHLIST, TABLE_ITEM_PUSHLIST[0], TABLE_ITEM_PUSHLIST[0], TABLE_PUSHLIST, TABLE_ITEM_PUSHLIST[0], nLimit, TABLE_ITEM_PUSHLIST[3], TABLE_ITEM_PUSHLIST[3]);

		Cursor cursor = RawQuery(strCriteria);
		
		if (cursor != null)
		{
			cursor.moveToFirst();
			cursor.getCount();
			iCount = cursor.getInt(0);

			cursor.close();
		}
		return iCount;
	}

	public String GetPushDetailContent(int iChatID)
	{
		String strContent = "";

		// Returns "" when no row has the ChatID or its Content is NULL, so an empty result means
		// no content is stored yet.
		String strCriteria = TABLE_ITEM_PUSHLIST[0] +" ="+iChatID;
		Cursor cursor = Select(TABLE_PUSHLIST, null, strCriteria, null, null, null, null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			int nCount = cursor.getCount();

			if(nCount > 0)
			{
				int nColcnt = cursor.getColumnIndex(TABLE_ITEM_PUSHLIST[3]);

				if(!cursor.isNull(nColcnt))
				strContent = cursor.getString(nColcnt);
			}

			cursor.close();
		}

		return strContent;
	}

	/**
	 * method: DeletePushMessageFromPushListTable
	 * description: deletes a push message
	 * 1.pam: iChatId: chat id of the push message
	 */
	public void DeletePushMessageFromPushListTable(int iChatId)
	{
		// The id is passed as text to Delete together with the ChatID column.
		String strChatId = String.valueOf(iChatId);

		Delete(TABLE_PUSHLIST, TABLE_ITEM_PUSHLIST[0], strChatId);
	}

	public void DeletePushMessageFromPushListTable(ArrayList<Integer> aIntChatID)
	{
		synchronized (GetDbLock()) {
			int nSize = aIntChatID.size();

			GetDB().execSQL("BEGIN;");
			for (int i = 0; i < nSize; i++) {
				// The integer id is quoted and compared with like, e.g. ChatID like '42'.
				String strSQL = "Delete From " + TABLE_PUSHLIST + " Where " + TABLE_ITEM_PUSHLIST[0] + " like '" + aIntChatID.get(i) + "'";

				GetDB().execSQL(strSQL);
			}

			GetDB().execSQL("COMMIT;");
		}
	}

	/**
	 * method: InsertPushMsgToDB
	 * description: writes push messages to the PushList table
	 */
	public void InsertPushMsgToDB(ArrayList<PushItem> aPushItem)
	{
		ArrayList<ContentValues> aContent = new ArrayList<ContentValues>();

		int nSize = aPushItem.size();

		for(int i=0; i<nSize; i++)
		{
			ContentValues values = new ContentValues();

			values.put(TABLE_ITEM_PUSHLIST[0], aPushItem.get(i).nChatId);
			values.put(TABLE_ITEM_PUSHLIST[1], aPushItem.get(i).nType);
			values.put(TABLE_ITEM_PUSHLIST[2], aPushItem.get(i).strTitle);

			if(aPushItem.get(i).strContent != null && aPushItem.get(i).strContent.length() > 0)	// an empty Content marks the message as unread
				values.put(TABLE_ITEM_PUSHLIST[3], aPushItem.get(i).strContent);                // Content
		
			values.put(TABLE_ITEM_PUSHLIST[4], aPushItem.get(i).strSendTime);

			aContent.add(values);
		}

		// An empty input list skips Replace.
		if(aContent.size() > 0)
			Replace(TABLE_PUSHLIST, TABLE_ITEM_PUSHLIST, aContent);
	}

	/**
	 * method: InsertPushMsgContentToDB
	 * description: stores the content of a push message
	 */
	public void InsertPushMsgContentToDB(int iChatID, String strContent)
	{
		ContentValues values = new ContentValues();
		values.put(TABLE_ITEM_PUSHLIST[3], strContent);       // Content

		if(strContent != null && strContent.length() > 0)	// an empty Content would keep the message unread
		{
			// The ChatID is quoted, e.g. ChatID = '42'. When no row has that ChatID the update
			// changes nothing.
			String strCriteria = TABLE_ITEM_PUSHLIST[0] + " = "+"'"+iChatID+"'";

			GetDB().update(TABLE_PUSHLIST, values, strCriteria, null);
		}
	}

	/**
	 * method: QueryRecordsFromChatTable
	 * description: newest records of a chat table older than iOldSeqID
	 * 1.pam: iOldSeqID: 0 for the newest records
	 * 2.pam: iLimit: maximum number of rows
	 */
	public ArrayList<ChatItem> QueryRecordsFromChatTable(String chatTB, Boolean bIsGroup, int iOldSeqID, int iLimit)
	{
		String strCriteria = null;
		String strOrderby = null;

		// Newest first in SQL, limited to iLimit. For example, iLimit 20 on SequenceIDs 1 to 100
		// returns 81 to 100, which the helper then reverses into ascending order.
		strOrderby = TABLE_ITEM_CONVERSATION_LIST[0] + " DESC limit "+String.valueOf(iLimit);
		if(iOldSeqID != 0)
		{
			// When paging back, only records older than iOldSeqID qualify. For example, iOldSeqID
			// 81 with iLimit 20 returns 61 to 80, the page before the one above.
			strCriteria = TABLE_ITEM_CONVERSATION_LIST[0]+" < " + iOldSeqID;

		}

		if(bIsGroup)
			return QueryRecordsFromGroupChatTable(chatTB, strCriteria, strOrderby);
		return QueryRecordsFromChatTable(chatTB, strCriteria, strOrderby);
	}

	/**
	 * method: QueryNewRecordsFromChatTable
	 * description: newest records of a chat table up to and including iOldSeqID
	 * 1.pam: iOldSeqID: 0 for the newest records
	 * 2.pam: iLimit: maximum number of rows
	 */
	public ArrayList<ChatItem> QueryNewRecordsFromChatTable(String chatTB, Boolean bIsGroup, int iOldSeqID, int iLimit)
	{
		String strCriteria = null;
		String strOrderby = null;

		strOrderby = TABLE_ITEM_CONVERSATION_LIST[0] + " DESC limit "+String.valueOf(iLimit);
		// <= includes the record at iOldSeqID itself, e.g. 100 with iLimit 20 returns 81 to 100; 0
		// means no criteria, so the newest page.
		if(iOldSeqID != 0)
			strCriteria = TABLE_ITEM_CONVERSATION_LIST[0]+" <= " + iOldSeqID;

		if(bIsGroup)
			return QueryRecordsFromGroupChatTable(chatTB, strCriteria, strOrderby);
		return QueryRecordsFromChatTable(chatTB, strCriteria, strOrderby);
	}

	/**
	 * method: QueryRecordsFromChatTable
	 * description: records of a one-to-one chat table, returned in reverse query order
	 */
	public ArrayList<ChatItem> QueryRecordsFromChatTable(String chatTB, String strCriteria, String strOrderby)
	{
		// Queries the chat table directly with the given criteria and order text while holding the
		// lock.
		synchronized (GetDbLock()) {
			Cursor cursor;
			ArrayList<ChatItem> aChatItem = new ArrayList<ChatItem>();
			aChatItem.clear();

			cursor = GetDB().query(chatTB, null, strCriteria, null, null, null, strOrderby);

			if (cursor != null) {
				cursor.moveToFirst();

				int rowCount = cursor.getCount();

				for (int i = 0; i < rowCount; i++) {
					ChatItem uChatItem = new ChatItem();

					uChatItem.nSeqID = cursor.getInt(0);               // nSeqID
					uChatItem.nChatId = cursor.getInt(1);               // ChatID
					uChatItem.nMessageId = cursor.getInt(2);               // MessageID
					uChatItem.bIsMySpeaker = (cursor.getInt(3) > 0);          // MySpeaking
					uChatItem.strMessage = cursor.getString(4);        // Content
					uChatItem.strDataTime = cursor.getString(5);            // DataTime
					uChatItem.bIsReaded = (cursor.getInt(6) > 0);          // bIsReaded
					// isSuccess and ContentType are char(1) columns read as their first character,
					// so they must hold a non-empty value. The insert methods write them as
					// String.valueOf of a char.
					uChatItem.chIsSuccess = cursor.getString(7).charAt(0);  // bIsSuccess
					uChatItem.strSayPhone = cursor.getString(8);            // SayPhone
					uChatItem.chContentType = cursor.getString(9).charAt(0);  // ContentType
					uChatItem.strFunkey = cursor.getString(10);        // strFunkey
					uChatItem.strFunBody = cursor.getString(11);        // strFunbody

					// Inserting at index 0 reverses the cursor order, so a DESC query yields a
					// list in ascending SequenceID order, oldest first.
					aChatItem.add(0, uChatItem);
					cursor.moveToNext();
				}

				cursor.close();
			}
			return aChatItem;
		}
	}


	public ArrayList<ChatItem> QueryRecordsFromGroupChatTable(String strTableName, String strCriteria, String strOrderby)
	{
		String strSQL = "";

		ArrayList<String> aNoneFindAccount = new ArrayList<String>();
		aNoneFindAccount.clear();


		// Selects every column of the group table followed by the nickname, so positions 0 to 17
		// still follow TABLE_ITEM_GROUPVIEW_LIST. The LEFT JOIN keeps records whose sender has no
		// stored nickname, with NULL in that column.
		strSQL = String.format(" Select %s.*, %s.Nickname FROM %s LEFT JOIN %s ON %s.SayPhone = %s.Account ", strTableName,
				                                                                                              TABLE_BUDDY_NICKNAME,
				                                                                                              strTableName,
				                                                                                              TABLE_BUDDY_NICKNAME,
				                                                                                              strTableName,
				                                                                                              TABLE_BUDDY_NICKNAME);
		// The criteria is prefixed with the table name, so it must begin with a column name, e.g.
		// "SequenceID < 81" becomes "G123.SequenceID < 81". A null criteria leaves only the ORDER
		// BY.
		if(strCriteria == null)
			strSQL += "ORDER BY " + strOrderby;
		else
			strSQL += String.format("WHERE %s.%s ORDER BY %s", strTableName, strCriteria, strOrderby);

		ArrayList<ChatItem> aChatItem = new ArrayList<ChatItem>();
		aChatItem.clear();

		Cursor cursor = RawQuery(strSQL);

		if (cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			for(int i=0; i<rowCount; i++)
			{
				ChatItem uChatItem = new ChatItem();

				uChatItem.nSeqID        = cursor.getInt(0);               // nSeqID
				uChatItem.nChatId       = cursor.getInt(1);               // ChatID
				uChatItem.nMessageId    = cursor.getInt(2);               // MessageID
				uChatItem.bIsMySpeaker  = (cursor.getInt(3)>0);			  // MySpeaking
				uChatItem.strMessage    = cursor.getString(4);   		  // Content
				uChatItem.strDataTime   = cursor.getString(5);            // DataTime
				uChatItem.bIsReaded     = (cursor.getInt(6)>0);			  // bIsReaded
				uChatItem.chIsSuccess   = cursor.getString(7).charAt(0);  // bIsSuccess
				uChatItem.strSayPhone   = cursor.getString(8);            // SayPhone
				uChatItem.chContentType = cursor.getString(9).charAt(0);  // ContentType
				uChatItem.strFunkey     = cursor.getString(10); 		  // strFunkey
				uChatItem.strFunBody    = cursor.getString(11);		      // strFunbody
				uChatItem.UnReadCount   = cursor.getInt(12);
				uChatItem.strTx01       = cursor.getString(13);
				uChatItem.strTx02       = cursor.getString(14);
				uChatItem.strTx03       = cursor.getString(15);
				uChatItem.strTx04       = cursor.getString(16);
				uChatItem.strTx05       = cursor.getString(17);

				// The nickname is found by name because it follows the 18 group columns.
				String strSayNickName = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_BUDDY_NICKNAME[1]));


				if(strSayNickName != null && strSayNickName.length() > 0)
				{
					uChatItem.SayNickname = strSayNickName;
				}
				else
				{
					// Without a nickname the sender's account is shown instead, and the account is
					// collected once for lookup unless it appears within the table name itself.
					uChatItem.SayNickname = uChatItem.strSayPhone;

					if (!(strTableName.contains(uChatItem.strSayPhone))) {
						if (!aNoneFindAccount.contains(uChatItem.strSayPhone))
							aNoneFindAccount.add(uChatItem.strSayPhone);
					}
				}

				aChatItem.add(0, uChatItem);
				cursor.moveToNext();
			}

			cursor.close();
		}

		// ask the handler to fetch the members whose nickname is not stored yet
		if(m_ApiHandler != null && aNoneFindAccount.size() > 0)
		{
			// The bundle carries the collected accounts under "MemberList". Message 2006 is sent
			// at most once per query, and only when a handler is set and at least one account was
			// collected.
			Bundle data = new Bundle();

			data.putStringArrayList("MemberList", aNoneFindAccount);

			Message msg = m_ApiHandler.obtainMessage();
			msg.what = 2006;
			msg.setData(data);


			m_ApiHandler.sendMessage(msg);
		}
		return  aChatItem;
	}

	/**
	 * method: QueryRecordsCountFromChatTable
	 * description: number of records in a chat table
	 */
	public int QueryRecordsCountFromChatTable(String TB)
	{
		return CheckDataCount(TB);
	}

	/**
	 * method: QueryUnreadMsgChatIDFromChatTable
	 * description: chat ids of own messages not yet read
	 */
	public ArrayList<Integer> QueryUnreadMsgChatIDFromChatTable(String strTable)
	{
		ArrayList<Integer> aIntList = new ArrayList<Integer>();
		aIntList.clear();		

		// Own messages ('1' in isMySpeaking) still marked unread. The ChatIDs returned are the
		// same key UpdateUnReadMsgList matches on.
		String strCriteria = "isReaded = '0' and isMySpeaking = '1'";

		Cursor cursor = Select(strTable, null, strCriteria, null, null, null, null);

		if (cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			for(int i=0; i<rowCount; i++)
			{
				aIntList.add(cursor.getInt(cursor.getColumnIndex("ChatID")));
				cursor.moveToNext();
			}

			cursor.close();
		}
		return aIntList;
	}

	/**
	 * method: UpdateUnReadMsgList
	 * description: marks the given messages as read
	 * 1.return: whether any message was updated
	 */
	public Boolean UpdateUnReadMsgList(String strTable, ArrayList<CHKReadItem> aReadItem)
	{
		synchronized (GetDbLock()) {
			Boolean bResult = false;
			int rowCount = aReadItem.size();

			// All updates share one transaction under the lock.
			GetDB().execSQL("BEGIN;");
			for (int j = 0; j < rowCount; j++) {
				String strChatID = String.valueOf(aReadItem.get(j).nChatID);
				Boolean bReadItem = aReadItem.get(j).bIsRead;

				// Items with bIsRead false are skipped, so this never turns a record back to
				// unread. The result becomes true as soon as one item is true, even if no row had
				// that ChatID.
				if (bReadItem)    // read by the receiver
				{
					String strCriteria = "ChatID = " + "'" + strChatID + "'";

					ContentValues values = new ContentValues();
					// The Boolean true is stored as 1, matching the '0' test in
					// QueryUnreadMsgChatIDFromChatTable.
					values.put("isReaded", bReadItem);

					GetDB().update(strTable, values, strCriteria, null);

					bResult = true;
				}
			}

			GetDB().execSQL("COMMIT;");
			return bResult;
		}
	}



	/**
	 * method:	DeleteRecordFromChatTable
	 * description: deletes one record of a chat table
	 * 1.pam: ichatSeqID: SequenceID of the record
	 */
	public void DeleteRecordFromChatTable(String strTable, Boolean bIsGroup, int ichatSeqID)
	{
		String strDelTB;

		// Both layouts keep SequenceID at index 0, so either branch names the same column.
		if(bIsGroup)
			strDelTB = TABLE_ITEM_GROUPVIEW_LIST[0];
		else
			strDelTB = TABLE_ITEM_CONVERSATION_LIST[0];

		String strSeqID = String.valueOf(ichatSeqID);
		Delete(strTable, strDelTB, strSeqID);
	}

	/**
	 * method: InsertchatMessage
	 * description: inserts messages whose ChatID is -1 or not yet stored in the table
	 * 1.return: row id of the last insert, -1 if none
	 */
	public long InsertchatMessage(String strTable, String[] strItem, ArrayList<ContentValues> aContent)
	{
        synchronized (GetDbLock()) {
            int nSize = aContent.size();
            long cout = -1;
            int nCount = 0;

            GetDB().execSQL("BEGIN;");

            for (int i = 0; i < nSize; i++) {
                // Every row must carry ChatID, since the Integer is unboxed to int. strItem[1] is
                // ChatID in both column arrays.
                int uChatID = aContent.get(i).getAsInteger(strItem[1]);
                Cursor cursor = null;
                nCount = 0;

                // A ChatID of -1 is always inserted; any other ChatID is inserted only when no
                // record already holds it, so receiving the same ChatID twice stores it once.
                if (uChatID != -1) {
                    String strSQL = "ChatID=" + "'" + uChatID + "'";

                    cursor = GetDB().query(strTable, strItem, strSQL, null, null, null, null);

                    if (cursor != null) {
                        cursor.moveToFirst();
                        nCount = cursor.getCount();

                        cursor.close();
                    }
                }

                // cursor stays null for -1 rows, which lets them through. cout keeps the row id of
                // the last insert performed, e.g. inserting one new row and then skipping a
                // duplicate returns the first row's id; it is -1 if nothing was inserted.
                if ((cursor == null) || (nCount == 0))
                    cout = GetDB().insert(strTable, null, aContent.get(i));
            }

            GetDB().execSQL("COMMIT;");
            return cout;
        }
	}

	/**
	 * method: UpdatechatMessage
	 * description: updates the record with the given SequenceID
	 */
	public long UpdatechatMessage(String strTable, int uSeqID, ContentValues values)
	{
        synchronized (GetDbLock()) {
            long cout = -1;

            GetDB().execSQL("BEGIN;");

            // With uSeqID -1 nothing is updated and -1 is returned; otherwise the number of
            // updated rows is returned.
            if (uSeqID != -1) {
                String strSQL = "SequenceID = " + "'" + uSeqID + "'";
                cout = GetDB().update(strTable, values, strSQL, null);
            }

            GetDB().execSQL("COMMIT;");

            return cout;
        }
	}

	/**
	 * method: UpdateDatabase
	 * description: updates the rows of a table that match a condition
	 * 1.pam: strTable: table name
	 *        values : new values
	 *        strCriteria: where clause
	 */
	public long UpdateDatabase(String strTable, ContentValues values, String strCriteria)
	{
		synchronized (GetDbLock()) {
			long cout = -1;

			GetDB().execSQL("BEGIN;");

			// Returns the number of rows changed. A null criteria updates every row of the table.
			cout = GetDB().update(strTable, values, strCriteria, null);
			GetDB().execSQL("COMMIT;");
			return cout;
		}
	}

	/**
	 * Rewrites every column except SequenceID of the record whose SequenceID is
	 * stuChatItem.nSeqID.
	 */
	public long UpdateSendMessageContentToDB(String strTable, ChatItem stuChatItem)
	{
		ContentValues values = new ContentValues();

		values.put(TABLE_ITEM_CONVERSATION_LIST[1], stuChatItem.nChatId);
		values.put(TABLE_ITEM_CONVERSATION_LIST[2], stuChatItem.nMessageId);
		values.put(TABLE_ITEM_CONVERSATION_LIST[3], stuChatItem.bIsMySpeaker);
		values.put(TABLE_ITEM_CONVERSATION_LIST[4], stuChatItem.strMessage);
		values.put(TABLE_ITEM_CONVERSATION_LIST[5], stuChatItem.strDataTime);
		values.put(TABLE_ITEM_CONVERSATION_LIST[6], stuChatItem.bIsReaded);
		// chars are stored as one-character strings, e.g. '1' becomes "1", matching the charAt(0)
		// reads.
		values.put(TABLE_ITEM_CONVERSATION_LIST[7], String.valueOf(stuChatItem.chIsSuccess));
		values.put(TABLE_ITEM_CONVERSATION_LIST[8], stuChatItem.strSayPhone);
		values.put(TABLE_ITEM_CONVERSATION_LIST[9], String.valueOf(stuChatItem.chContentType));
		values.put(TABLE_ITEM_CONVERSATION_LIST[10], stuChatItem.strFunkey);
		values.put(TABLE_ITEM_CONVERSATION_LIST[11], stuChatItem.strFunBody);

		return UpdatechatMessage(strTable, stuChatItem.nSeqID, values);
	}

	public long InsertSendMessageContentToDB(String strTable, ChatItem stuChatItem)
	{
		ArrayList<ContentValues> aContent = new ArrayList<ContentValues>();
		ContentValues values = new ContentValues();
		String[] strKey = TABLE_ITEM_CONVERSATION_LIST;

		values.put(TABLE_ITEM_CONVERSATION_LIST[1], stuChatItem.nChatId);
		values.put(TABLE_ITEM_CONVERSATION_LIST[2], stuChatItem.nMessageId);
		values.put(TABLE_ITEM_CONVERSATION_LIST[3], stuChatItem.bIsMySpeaker);
		values.put(TABLE_ITEM_CONVERSATION_LIST[4], stuChatItem.strMessage);
		values.put(TABLE_ITEM_CONVERSATION_LIST[5], stuChatItem.strDataTime);
		values.put(TABLE_ITEM_CONVERSATION_LIST[6], stuChatItem.bIsReaded);
		values.put(TABLE_ITEM_CONVERSATION_LIST[7], String.valueOf(stuChatItem.chIsSuccess));
		values.put(TABLE_ITEM_CONVERSATION_LIST[8], stuChatItem.strSayPhone);
		values.put(TABLE_ITEM_CONVERSATION_LIST[9], String.valueOf(stuChatItem.chContentType));
		values.put(TABLE_ITEM_CONVERSATION_LIST[10], stuChatItem.strFunkey);
		values.put(TABLE_ITEM_CONVERSATION_LIST[11], stuChatItem.strFunBody);

		aContent.add(values);

		// Passes through the ChatID duplicate check in InsertchatMessage, so the result is -1 when
		// the ChatID is already stored.
		return InsertchatMessage(strTable, strKey, aContent);
	}

	/**
	 * Each item is mapped the same way as the single form, and all rows go through one
	 * InsertchatMessage transaction.
	 */
	public long InsertSendMessageContentToDB(String strTable, ArrayList<ChatItem> aChatItem)
	{
		String[] strKey = TABLE_ITEM_CONVERSATION_LIST;
		ArrayList<ContentValues> aContent = new ArrayList<ContentValues>();

		int nSize = aChatItem.size();

		for(int i=0; i<nSize; i++)
		{
			ContentValues values = new ContentValues();

			values.put(TABLE_ITEM_CONVERSATION_LIST[1], aChatItem.get(i).nChatId);
			values.put(TABLE_ITEM_CONVERSATION_LIST[2], aChatItem.get(i).nMessageId);
			values.put(TABLE_ITEM_CONVERSATION_LIST[3], aChatItem.get(i).bIsMySpeaker);
			values.put(TABLE_ITEM_CONVERSATION_LIST[4], aChatItem.get(i).strMessage);
			values.put(TABLE_ITEM_CONVERSATION_LIST[5], aChatItem.get(i).strDataTime);
			values.put(TABLE_ITEM_CONVERSATION_LIST[6], aChatItem.get(i).bIsReaded);
			values.put(TABLE_ITEM_CONVERSATION_LIST[7], String.valueOf(aChatItem.get(i).chIsSuccess));
			values.put(TABLE_ITEM_CONVERSATION_LIST[8], aChatItem.get(i).strSayPhone);
			values.put(TABLE_ITEM_CONVERSATION_LIST[9], String.valueOf(aChatItem.get(i).chContentType));
			values.put(TABLE_ITEM_CONVERSATION_LIST[10], aChatItem.get(i).strFunkey);
			values.put(TABLE_ITEM_CONVERSATION_LIST[11], aChatItem.get(i).strFunBody);

			aContent.add(values);
		}

		return InsertchatMessage(strTable, strKey, aContent);
	}

	/**
	 * method: DeleteChatTableInfo
	 * description: deletes the image files of a chat table and drops the table
	 * 1.pam: chatTB: table name
	 */
	public void DeleteChatTableInfo(String chatTB, Boolean bIsGroup)
	{
		if(CheckTableIsExisted(chatTB))
		{
			// The count only decides whether images need cleaning; once the table exists it is
			// dropped either way.
			int nCount =  CheckDataCount(chatTB);

			if(nCount > 0){
				// Image paths are built with the activity from AppConfig as context. Passing
				// nCount scans every record in the table.
				DeleteImageRecordsFromsChatTable(AppConfig.GetInfo().GetActivity(),chatTB, bIsGroup, nCount);

			}

			DropTable(chatTB);
		}
	}

	/**
	 * method: GetGroupInfoUpdateId
	 * description: UpdateId of a group
	 */
	public int GetGroupInfoUpdateId(String strAccount)
	{
		int nUpdateKey = 0;
		// The id is quoted; 0 is returned when no group has it.
		String strSQL = TABLE_ITEM_GROUPLIST[0]+"="+"'"+strAccount+"'";
		Cursor cursor = Select(TABLE_GROUPLIST, TABLE_ITEM_GROUPLIST, strSQL, null, null, null, null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			if(rowCount > 0)
			{
				nUpdateKey = cursor.getInt(cursor.getColumnIndex(TABLE_ITEM_GROUPLIST[7]));
			}
			cursor.close();
		}

		return  nUpdateKey;
	}

	/**
	 * method: SetGroupUpdateId
	 * description: sets the UpdateId of a group
	 */
	public long SetGroupUpdateId(String strAccount, int nUpdateID)
	{
		// Only UpdateId changes. Returns the number of updated rows, 0 for an unknown group.
		ContentValues values = new ContentValues();
		values.put(TABLE_ITEM_GROUPLIST[7], nUpdateID);
		String strWhere = TABLE_ITEM_GROUPLIST[0] + " ="+"'"+strAccount+"'";
		long nRet = GetDB().update(TABLE_GROUPLIST, values, strWhere, null);
		return nRet;
	}



	/**
	 * method:	QueryGroupFromGroupListTable
	 * description: all groups ordered by name
	 */
	public ArrayList<BuddyItem> QueryGroupFromGroupListTable()
	{
		ArrayList<BuddyItem> aBuddyItem = new ArrayList<BuddyItem>();
		aBuddyItem.clear();

		String strCriteria = null;
		// Ordered by GroupName. The explicit column array lets columns 0 to 6 be read by position.
		String strOrderby = TABLE_ITEM_GROUPLIST[1] +" ASC";
		Cursor cursor;

		cursor = Select(TABLE_GROUPLIST, TABLE_ITEM_GROUPLIST, strCriteria, null, null, null, strOrderby);

		if (cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			for(int i=0; i<rowCount; i++)
			{
				BuddyItem uBuddyItem = new BuddyItem();

				uBuddyItem.strAccount           = cursor.getString(0); // GrouopID
				uBuddyItem.strNickName          = cursor.getString(1); // GroupName
				uBuddyItem.strState             = cursor.getString(2); // State
                uBuddyItem.strIsBusy            = cursor.getString(3); // IsBusy
                uBuddyItem.nGMemberCnt          = cursor.getInt(4);    // nGMemberCount
                uBuddyItem.strChairmanAccount   = cursor.getString(5); // ChairManAccount
                uBuddyItem.strChairmanNickName  = cursor.getString(6); // ChairManNickname
                uBuddyItem.bGroupType           = true;

				aBuddyItem.add(uBuddyItem);
				cursor.moveToNext();
			}

			cursor.close();
		}
		return aBuddyItem;
	}


	public ArrayList<BuddyItem> QueryGroupFromGroupListbyMySelftCreate(String strMy)
	{
		ArrayList<BuddyItem> aBuddyItem = new ArrayList<BuddyItem>();
		aBuddyItem.clear();

		// Exact match on ChairManAccount, so only groups whose stored chairman is strMy are
		// returned.
		String strCriteria = TABLE_ITEM_GROUPLIST[5] + " =" + "'"+strMy+"'";
		String strOrderby = TABLE_ITEM_GROUPLIST[1] +" ASC";

		Cursor cursor = Select(TABLE_GROUPLIST, TABLE_ITEM_GROUPLIST, strCriteria, null, null, null, strOrderby);

		if (cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			for(int i=0; i<rowCount; i++)
			{
				BuddyItem uBuddyItem = new BuddyItem();

				uBuddyItem.strAccount           = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_GROUPLIST[0])); //GrouopID
				uBuddyItem.strNickName          = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_GROUPLIST[1])); //GroupName
				uBuddyItem.nGMemberCnt          = cursor.getInt(cursor.getColumnIndex(TABLE_ITEM_GROUPLIST[4]));    // nGMemberCount
				uBuddyItem.strChairmanAccount   = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_GROUPLIST[5]));     //Admin
				uBuddyItem.strChairmanNickName  = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_GROUPLIST[6]));
				uBuddyItem.bGroupType           = true;
				aBuddyItem.add(uBuddyItem);
                cursor.moveToNext();
            }

            cursor.close();
        }
        return aBuddyItem;
    }

	/**
	 * method: AddGroupInfoToDB
	 * description: stores the member list of a group
	 * 1.pam: strGroupID: group id
	 *       strGroupName: group name
	 *       aGroupmember: group members
	 * 2.return: -1 when the member list is empty
	 */
	public long AddGroupInfoToDB(String strGroupID, String strGroupName, ArrayList<BuddyItem> aGroupmember)
	{
		long nResult = -1;

		// An empty member list leaves the database untouched and returns -1; otherwise the result
		// of AddGroupMemberListToDB is returned.
		if(aGroupmember.size() > 0)
		{
			nResult = AddGroupMemberListToDB(strGroupID, aGroupmember);
		}

		return nResult;
	}

	/**
	 * method: UpdateGroupInfoToDB
	 * description: adds aGroupmember to and removes aFleemember from the member table of a group
	 */

	public long UpdateGroupInfoToDB(String strGroupID, String strGroupName,ArrayList<BuddyItem> aGroupmember, ArrayList<BuddyItem> aFleemember)
	{
		ArrayList<BuddyItem> aGroupmemberList = new ArrayList<BuddyItem>();
		aGroupmemberList.clear();

		aGroupmemberList.addAll(aGroupmember);
		aGroupmemberList.addAll(aFleemember);
		
		// Nicknames of the joining members are stored first, so the join queries can show them.
		// Leaving members keep their stored nicknames.
		UpdateUserInfoToDB(aGroupmember);

		String strGTable = GetGroupMemberTableName(strGroupID);

		// Creates the member table if it is missing, before the transaction opens.
		CheckChatTableIsExisted(strGTable, 2);

		synchronized (GetDbLock()) {
			int nSize = aGroupmember.size();
			long nRet = 0;

			GetDB().execSQL("BEGIN;");

			for (int i = 0; i < nSize; i++) {
				ContentValues values = new ContentValues();

				values.put(TABLE_ITEM_GROUP_MEMBER_LIST[0], aGroupmember.get(i).strAccount);
				values.put(TABLE_ITEM_GROUP_MEMBER_LIST[1], aGroupmember.get(i).bIsChairman);

				// replace keys on MemberAccount, so a member already present is overwritten, e.g.
				// with a new chairman flag, rather than duplicated.
				nRet = GetDB().replace(strGTable, null, values);
				
				String strNickName = (null != aGroupmember.get(i).strNickName && aGroupmember.get(i).strNickName.length() > 0)?(aGroupmember.get(i).strNickName):("null");
				Log.d("LIB", String.format("[Alex][UpdateGroupInfoToDB][+][%s][%s]", aGroupmember.get(i).strAccount, strNickName));
			}

			int fSize = aFleemember.size();

			for(int i=0; i<fSize; i++)
			{
				String strWhere = TABLE_ITEM_GROUP_MEMBER_LIST[0] + " ="+"'"+aFleemember.get(i).strAccount+"'";
				
				// Leaving members are deleted by account. The returned value comes from the last
				// statement run: a delete count when any member left, otherwise the last replace
				// result, or 0 for two empty lists.
				nRet = GetDB().delete(strGTable, strWhere, null);
				String strNickName = (null != aFleemember.get(i).strNickName && aFleemember.get(i).strNickName.length() > 0)?(aFleemember.get(i).strNickName):("null");
				Log.d("LIB", String.format("[Alex][UpdateGroupInfoToDB][-][%s][%s]", aFleemember.get(i).strAccount, strNickName));
			}
			GetDB().execSQL("COMMIT;");
			return nRet;
		}

	}

	/**
	 * method: InsertGroupToDB
	 * description: inserts or updates a group in the GroupList table
	 * 1.pam: aGroupMsg: group
	 */
	public long InsertGroupToDB(BuddyItem aGroupMsg)
	{
		// Count-then-write under the lock: an existing group row is updated, keeping its UpdateId,
		// otherwise a new row is inserted. Returns the update count or the new row id, and -1 when
		// no cursor comes back.
		synchronized (GetDbLock()) {
			long nResult = -1;
			int nCount = 0;

			ContentValues values = new ContentValues();

			values.put(TABLE_ITEM_GROUPLIST[0], aGroupMsg.strAccount);              // strAccount
			values.put(TABLE_ITEM_GROUPLIST[1], aGroupMsg.strNickName);          // strNickName
			values.put(TABLE_ITEM_GROUPLIST[2], aGroupMsg.strState);        // strState
			values.put(TABLE_ITEM_GROUPLIST[3], aGroupMsg.strIsBusy);                // strIsBusy
			values.put(TABLE_ITEM_GROUPLIST[4], aGroupMsg.nGMemberCnt);
			values.put(TABLE_ITEM_GROUPLIST[5], aGroupMsg.strChairmanAccount);     //Admin
			values.put(TABLE_ITEM_GROUPLIST[6], aGroupMsg.strChairmanNickName);
			// Tx01 is set to "1" as in the list form, so a group added here is not swept by a
			// later list update that includes it.
			values.put(TABLE_ITEM_GROUPLIST[8], "1");

			String strWhere = TABLE_ITEM_GROUPLIST[0] + " =" + "'" + aGroupMsg.strAccount + "'";
			String strQuery = "SELECT COUNT(" + TABLE_ITEM_GROUPLIST[0] + ") FROM " + TABLE_GROUPLIST + " WHERE " + strWhere;

			Cursor cursor = GetDB().rawQuery(strQuery, null);

			if (cursor != null) {
				cursor.moveToFirst();
				nCount = cursor.getInt(0);

				if (nCount > 0) {
					nResult = GetDB().update(TABLE_GROUPLIST, values, strWhere, null);
				} else {
					nResult = GetDB().insert(TABLE_GROUPLIST, null, values);
				}
				cursor.close();
			}

			return nResult;
		}
	}



	public long InsertGroupToDB(ArrayList<BuddyItem> aGroupMsg)
	{
		synchronized (GetDbLock()) {
			long nResult = -1;
			int nCount = 0;

			GetDB().execSQL("BEGIN;");
			// Mark-and-sweep in one transaction: every group is first flagged "0", each listed
			// group is written with "1", and groups still at "0" are deleted at the end.
			ContentValues values_CLEAR = new ContentValues();
			values_CLEAR.put(TABLE_ITEM_GROUPLIST[8], "0");   // clear the Tx01 flag of every group
			GetDB().update(TABLE_GROUPLIST, values_CLEAR, null, null);

			int rowCount = aGroupMsg.size();

			for (int i = 0; i < rowCount; i++) {
				ContentValues values = new ContentValues();

				values.put(TABLE_ITEM_GROUPLIST[0], aGroupMsg.get(i).strAccount);              // strAccount
				values.put(TABLE_ITEM_GROUPLIST[1], aGroupMsg.get(i).strNickName);          // strNickName
				values.put(TABLE_ITEM_GROUPLIST[2], aGroupMsg.get(i).strState);        // strState
				values.put(TABLE_ITEM_GROUPLIST[3], aGroupMsg.get(i).strIsBusy);                // strIsBusy
				values.put(TABLE_ITEM_GROUPLIST[4], aGroupMsg.get(i).nGMemberCnt);                //nGMemberCnt
				values.put(TABLE_ITEM_GROUPLIST[5], aGroupMsg.get(i).strChairmanAccount);                // strChairmanAccount
				values.put(TABLE_ITEM_GROUPLIST[6], aGroupMsg.get(i).strChairmanNickName);                // strChairmanNickName
				values.put(TABLE_ITEM_GROUPLIST[8], "1");   // mark the group as still present

				String strWhere = TABLE_ITEM_GROUPLIST[0] + " =" + "'" + aGroupMsg.get(i).strAccount + "'";
				String strQuery = "SELECT COUNT(" + TABLE_ITEM_GROUPLIST[0] + ") FROM " + TABLE_GROUPLIST + " WHERE " + strWhere;

				Cursor cursor = GetDB().rawQuery(strQuery, null);

				if (cursor != null) {
					cursor.moveToFirst();
					nCount = cursor.getInt(0);

					if (nCount > 0) {
						nResult = GetDB().update(TABLE_GROUPLIST, values, strWhere, null);
					} else {
						nResult = GetDB().insert(TABLE_GROUPLIST, null, values);
					}
					cursor.close();
				}
			}

			// remove the groups missing from the list
			String strClean = TABLE_ITEM_GROUPLIST[8] + " ='0'";
			// For example, stored groups A, B and C with a list of A and C leaves B at "0" and
			// deletes it; an empty list deletes every group. The return value is this delete
			// count, and member and chat tables of removed groups are not dropped here.
			nResult = GetDB().delete(TABLE_GROUPLIST, strClean, null);
			GetDB().execSQL("COMMIT;");

			return nResult;
		}
	}

	/**
	 * method: DeleteGroupInfoFromDB
	 * description: deletes a group and drops its member table
	 * 1.pam: strAccount: group id
	 */
	public void DeleteGroupInfoFromDB(String strAccount)
	{
		// Removes the GroupList row and drops the "M" member table; the group's "G" chat table is
		// left in place.
		deleteGroupFromGroupListTableByAccount(strAccount);
		DropTable(GetGroupMemberTableName(strAccount));
	}

	public void DeleteGroupInfoFromDB(ArrayList<String> aAccount)
	{
		// The GroupList rows go in one transaction, then each member table is dropped separately.
		deleteGroupFromGroupListTableByAccount(aAccount);

		int nSize = aAccount.size();

		for(int i=0; i<nSize; i++)
		{
			DropTable(GetGroupMemberTableName(aAccount.get(i)));
		}
	}


	/**
	 * method: AddGroupMemberListToDB
	 * description: replaces the content of the member table of a group
	 * 1.pam: strGroupID: group id
	 *       aGroupmember: group members
	 */
	public long AddGroupMemberListToDB(String strGroupID, ArrayList<BuddyItem> aGroupmember)
	{
		String strGTable = GetGroupMemberTableName(strGroupID);

		// Ensures the table exists and then empties it through DeleteTableData, so the list given
		// here becomes the whole member list.
		CheckChatTableIsExisted(strGTable, 2);

		DeleteTableData(strGTable);

		synchronized (GetDbLock()) {
			int nSize = aGroupmember.size();
			long nRet = 0;

			GetDB().execSQL("BEGIN;");

			for (int i = 0; i < nSize; i++) {
				ContentValues values = new ContentValues();

				values.put(TABLE_ITEM_GROUP_MEMBER_LIST[0], aGroupmember.get(i).strAccount);
				values.put(TABLE_ITEM_GROUP_MEMBER_LIST[1], aGroupmember.get(i).bIsChairman);

				// The result is the row id of the last replace, or 0 for an empty list.
				nRet = GetDB().replace(strGTable, null, values);

				String strNickName = (null != aGroupmember.get(i).strNickName && aGroupmember.get(i).strNickName.length() > 0)?(aGroupmember.get(i).strNickName):("null");
				Log.d("LIB", String.format("[Alex][AddGroupMemberListToDB][＋][%s][%s]", aGroupmember.get(i).strAccount, strNickName));
			}

			GetDB().execSQL("COMMIT;");
			return nRet;
		}
	}

	/**
	 * method: QueryGroupMemberListTable
	 * description: members of a group with their nicknames
	 * 1.pam: strAccount: group id
	 */
	public ArrayList<BuddyItem> QueryGroupMemberListTable(String strAccount)
	{
		ArrayList<BuddyItem> aBuddyItem = new ArrayList<BuddyItem>();
		aBuddyItem.clear();

		String strTable = GetGroupMemberTableName(strAccount);

		// Member rows are joined with BuddyNickname by account and ordered by nickname. Members
		// without a stored nickname get NULL, which SQLite sorts before any text in ascending
		// order.
		String strSQL = String.format(" Select %s.*, %s.Nickname FROM %s LEFT JOIN %s ON %s.MemberAccount = %s.Account Order by %s ASC",
									   strTable,
                                       TABLE_BUDDY_NICKNAME,
                                       strTable,
                                       TABLE_BUDDY_NICKNAME,
                                       strTable,
                                       TABLE_BUDDY_NICKNAME,
                                       TABLE_ITEM_BUDDY_NICKNAME[1]);

		Cursor cursor = RawQuery(strSQL);

		if (cursor != null) {
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			for (int i = 0; i < rowCount; i++) {
				BuddyItem uBuddyItem = new BuddyItem();

				uBuddyItem.strAccount = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_GROUP_MEMBER_LIST[0])); // strAccount
				uBuddyItem.strNickName = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_BUDDY_NICKNAME[1]));      // strNickName

				// MemberChairman is stored as 1 or 0 and read back with > 0.
				uBuddyItem.bIsChairman = (cursor.getInt(cursor.getColumnIndex(TABLE_ITEM_GROUP_MEMBER_LIST[1])) > 0);

				aBuddyItem.add(uBuddyItem);

				String strNickName = (null != uBuddyItem.strNickName && uBuddyItem.strNickName.length() > 0)?(uBuddyItem.strNickName):("null");

				Log.d("LIB", String.format("[Alex][QueryGroupMemberListTable][%s][%s]", uBuddyItem.strAccount, strNickName));

				cursor.moveToNext();
			}

			cursor.close();
		}

		return aBuddyItem;
	}

	/**
	 * method: GetGroupInfoFromDB
	 * description: group of the given id, empty item when not found
	 */
	public BuddyItem GetGroupInfoFromDB(String strGroupName)
	{
		// When no group matches, the returned item keeps whatever a new BuddyItem holds.
		BuddyItem uGroup = new BuddyItem();

		// The parameter is compared with GroupID, quoted.
		String strCriteria = TABLE_ITEM_GROUPLIST[0]+"="+"'"+strGroupName+"'";
		Cursor cursor = Select(TABLE_GROUPLIST, TABLE_ITEM_GROUPLIST, strCriteria, null,null, null, null);

		if(cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			if(rowCount > 0)
			{
				uGroup.strAccount = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_GROUPLIST[0]));                   //strAccount
				uGroup.strNickName = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_GROUPLIST[1]));               //strNickName
				uGroup.nGMemberCnt  = cursor.getInt(cursor.getColumnIndex(TABLE_ITEM_GROUPLIST[4]));      //nGMemberCount
				uGroup.strChairmanAccount  = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_GROUPLIST[5]));     //strChairmanAccount
                uGroup.strChairmanNickName = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_GROUPLIST[6]));     //strChairmanNickName
            }

			cursor.close();
		}

		return uGroup;
	}

	// member count from the member table, falling back to nGMemberCount of GroupList
	public int GetGroupMemberCount(String strAccount)
	{
		int nMemberCnt = -1;

		// Counts the rows of the group's "M" table; nMemberCnt stays -1 if no cursor comes back.
		Cursor cursor = RawQuery("Select Count(*) from " + GetGroupMemberTableName(strAccount));

		if (cursor != null)
		{
			cursor.moveToFirst();
			nMemberCnt = cursor.getInt(0);

			cursor.close();
		}

		// Falls back when the member table is empty or unreadable. Column 4 of GroupList is
		// nGMemberCount, read as text and parsed, e.g. "5" gives 5, so a non-empty value must be
		// digits; a NULL or empty value leaves the earlier count.
		if(nMemberCnt <= 0)
		{
			cursor = Select(TABLE_GROUPLIST, null, TABLE_ITEM_GROUPLIST[0] +" ='"+strAccount+"'", null,null, null, null);

			if(cursor != null)
			{
                int rowCount = cursor.getCount();
                cursor.moveToFirst();

                if(rowCount > 0)
                {
                    String strMemberCnt = cursor.getString(4);

                    if(strMemberCnt != null && strMemberCnt.length() > 0)
                        nMemberCnt = Integer.valueOf(strMemberCnt);
                }
                cursor.close();
            }
		}

		return nMemberCnt;
	}

	// chairman from the member table, falling back to ChairManAccount of GroupList
	public String GetChairManAccountFromGroup(String strGroupAccount)
	{
		String strChairMan = "";

		// Looks for the member flagged as chairman ('1'); column 0 of that table is MemberAccount.
		Cursor cursor = Select(GetGroupMemberTableName(strGroupAccount), null, TABLE_ITEM_GROUP_MEMBER_LIST[1] + " = '1'", null,null, null, null);

		if(cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			if(rowCount > 0)
			{
				strChairMan = cursor.getString(0);
			}

			cursor.close();
		}

		// Without a flagged member, column 5 of the GroupList row (ChairManAccount) is used. "" is
		// returned when neither source has a row.
		if(strChairMan.length() <= 0)
		{
			cursor = Select(TABLE_GROUPLIST, null, TABLE_ITEM_GROUPLIST[0] + " ='"+strGroupAccount+"'", null,null, null, null);

			if(cursor != null)
			{
				cursor.moveToFirst();
				int rowCount = cursor.getCount();

				if(rowCount > 0)
				{
					strChairMan = cursor.getString(5);
				}

				cursor.close();
			}
		}

		return  strChairMan;
	}


	/**
	 * method: SearchGroupFromGroupList
	 * description: searches the GroupList table by group name or chairman nickname
	 * 1.pam: strKey: search text
	 */
	public ArrayList<BuddyItem> SearchGroupFromGroupList(String strKey)
	{
		ArrayList<BuddyItem> aBuddyItem = new ArrayList<BuddyItem>();
		aBuddyItem.clear();

		// Same quote doubling as the other searches, done before the text enters the format
		// string.
		strKey   = strKey.replace("'", "''");
		
		// In String.format %% emits a literal %, so the key ab gives GroupName like '%ab%' or
		// ChairManNickname like '%ab%'. No order is applied to the result.
		String strCriteria = String.format("%s like '%%%s%%' or %s like '%%%s%%'", TABLE_ITEM_GROUPLIST[1], strKey, TABLE_ITEM_GROUPLIST[6], strKey);
		
		String strGroupby = null;
		String strOrderby = null;

		Cursor cursor = Select(TABLE_GROUPLIST, TABLE_ITEM_GROUPLIST, strCriteria, null, null, strGroupby, strOrderby);
		if (cursor != null)
		{
			cursor.moveToFirst();
			int rowCount = cursor.getCount();

			for(int i=0; i<rowCount; i++)
			{
				BuddyItem uBuddyItem= new BuddyItem();

				uBuddyItem.strAccount       = cursor.getString(0);
				uBuddyItem.strNickName      = cursor.getString(1);
				uBuddyItem.strState         = cursor.getString(2);
                uBuddyItem.strIsBusy        = cursor.getString(3);
                uBuddyItem.bGroupType       = true;
				uBuddyItem.nGMemberCnt      = cursor.getInt(4);

                uBuddyItem.strChairmanAccount  = cursor.getString(5);     //strChairmanAccount
                uBuddyItem.strChairmanNickName = cursor.getString(6);     //strChairmanNickName

                aBuddyItem.add(uBuddyItem);
				cursor.moveToNext();
			}

			cursor.close();
		}
		return aBuddyItem;
	}


	/**
	 * Writes all group columns except SequenceID, then goes through InsertchatMessage with the
	 * same ChatID duplicate check as one-to-one records.
	 */
	public long InsertGroupMessageContentToDB(String strTable, ChatItem stuChatItem)
	{
		ArrayList<ContentValues> aContent = new ArrayList<ContentValues>();
		ContentValues values = new ContentValues();
		String[] strKey = TABLE_ITEM_GROUPVIEW_LIST ;

		values.put(TABLE_ITEM_GROUPVIEW_LIST[1], stuChatItem.nChatId);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[2], stuChatItem.nMessageId);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[3], stuChatItem.bIsMySpeaker);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[4], stuChatItem.strMessage);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[5], stuChatItem.strDataTime);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[6], stuChatItem.bIsReaded);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[7], String.valueOf(stuChatItem.chIsSuccess));
		values.put(TABLE_ITEM_GROUPVIEW_LIST[8], stuChatItem.strSayPhone);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[9], String.valueOf(stuChatItem.chContentType));
		values.put(TABLE_ITEM_GROUPVIEW_LIST[10], stuChatItem.strFunkey);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[11], stuChatItem.strFunBody);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[12], stuChatItem.UnReadCount);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[13], stuChatItem.strTx01);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[14], stuChatItem.strTx02);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[15], stuChatItem.strTx03);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[16], stuChatItem.strTx04);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[17], stuChatItem.strTx05);

		aContent.add(values);

		return InsertchatMessage(strTable, strKey, aContent);
	}


	/**
	 * List form: each item is mapped like the single form and all rows share one InsertchatMessage
	 * transaction.
	 */
	public long InsertGroupMessageContentToDB(String strTable, ArrayList<ChatItem> aChatItem)
	{
		String[] strKey = TABLE_ITEM_GROUPVIEW_LIST ;
		ArrayList<ContentValues> aContent = new ArrayList<ContentValues>();

		int nSize = aChatItem.size();

		for(int i=0; i<nSize; i++)
		{
			ContentValues values = new ContentValues();

			values.put(TABLE_ITEM_GROUPVIEW_LIST[1], aChatItem.get(i).nChatId);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[2], aChatItem.get(i).nMessageId);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[3], aChatItem.get(i).bIsMySpeaker);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[4], aChatItem.get(i).strMessage);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[5], aChatItem.get(i).strDataTime);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[6], aChatItem.get(i).bIsReaded);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[7], String.valueOf(aChatItem.get(i).chIsSuccess));
			values.put(TABLE_ITEM_GROUPVIEW_LIST[8], aChatItem.get(i).strSayPhone);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[9], String.valueOf(aChatItem.get(i).chContentType));
			values.put(TABLE_ITEM_GROUPVIEW_LIST[10], aChatItem.get(i).strFunkey);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[11], aChatItem.get(i).strFunBody);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[12], aChatItem.get(i).UnReadCount);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[13], aChatItem.get(i).strTx01);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[14], aChatItem.get(i).strTx02);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[15], aChatItem.get(i).strTx03);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[16], aChatItem.get(i).strTx04);
			values.put(TABLE_ITEM_GROUPVIEW_LIST[17], aChatItem.get(i).strTx05);

			aContent.add(values);
		}

		return InsertchatMessage(strTable, strKey, aContent);
	}


	/**
	 * Updates the record with stuChatItem.nSeqID; a SequenceID of -1 updates nothing and returns
	 * -1.
	 */
	public long UpdateGroupMessageContentToDB(String strTable, ChatItem stuChatItem)
	{
		ContentValues values = new ContentValues();

		values.put(TABLE_ITEM_GROUPVIEW_LIST[1], stuChatItem.nChatId);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[2], stuChatItem.nMessageId);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[3], stuChatItem.bIsMySpeaker);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[4], stuChatItem.strMessage);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[5], stuChatItem.strDataTime);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[6], stuChatItem.bIsReaded);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[7], String.valueOf(stuChatItem.chIsSuccess));
		values.put(TABLE_ITEM_GROUPVIEW_LIST[8], stuChatItem.strSayPhone);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[9], String.valueOf(stuChatItem.chContentType));
		values.put(TABLE_ITEM_GROUPVIEW_LIST[10], stuChatItem.strFunkey);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[11], stuChatItem.strFunBody);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[12], stuChatItem.UnReadCount);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[13], stuChatItem.strTx01);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[14], stuChatItem.strTx02);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[15], stuChatItem.strTx03);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[16], stuChatItem.strTx04);
		values.put(TABLE_ITEM_GROUPVIEW_LIST[17], stuChatItem.strTx05);

		return UpdatechatMessage(strTable, stuChatItem.nSeqID, values);

	}

	/**
	 * Changes only MessageID of the record with the given SequenceID in the group's "G" table, and
	 * returns the number of rows updated.
	 */
	public long UpdateGroupViewMessageId(String strGroup, int uSeqID, int uMessageID)
	{
		synchronized (GetDbLock()) {
			String strGMTableName = GetGroupChatTableName(strGroup);

			ContentValues values = new ContentValues();

			values.put(TABLE_ITEM_GROUPVIEW_LIST[2], uMessageID);
			// %s formats the int as its decimal text, e.g. SequenceID = '15'.
			String strWhere = String.format("%s = '%s'", TABLE_ITEM_GROUPVIEW_LIST[0], uSeqID);

			return GetDB().update(strGMTableName, values, strWhere, null);
		}
	}


	// looks up the SequenceID of each pending message (ChatID -1) by MessageID and deletes that record
	public ArrayList<Integer> GetGroupMsgSeqIdFromMessageId(String strGroup, ArrayList<ChatItem> aChatItem)
	{
		synchronized (GetDbLock()) {
			String strGMTableName = GetGroupChatTableName(strGroup);
			ArrayList<Integer> aSeqID = new ArrayList<Integer>();

			int nSize = aChatItem.size();

			for (int i = 0; i < nSize; i++) {
				// Looks for a record still at ChatID -1 with the item's MessageID and takes its
				// SequenceID; only the first match is used.
				String strSQL = String.format("SELECT %s.%s FROM %s WHERE %s = '-1' AND %s = '%s'", strGMTableName, TABLE_ITEM_GROUPVIEW_LIST[0], strGMTableName, TABLE_ITEM_GROUPVIEW_LIST[1], TABLE_ITEM_GROUPVIEW_LIST[2], aChatItem.get(i).nMessageId);
				int nSeqID = -1;
				Cursor cursor = GetDB().rawQuery(strSQL, null);

				if (cursor != null) {
					cursor.moveToFirst();
					int rowCount = cursor.getCount();
					if (rowCount > 0) {
						nSeqID = cursor.getInt(0);
						aSeqID.add(nSeqID);
					}
					cursor.close();
				}

				// The found record is deleted and its SequenceID returned. When none matched, the
				// delete targets SequenceID -1, which no autoincrement key takes, so nothing is
				// removed and nothing is added to the result.
				String strWhere = String.format(" %s = '%s'", TABLE_ITEM_GROUPVIEW_LIST[0], nSeqID);
				GetDB().delete(strGMTableName, strWhere, null);
			}

			return aSeqID;
		}
	}



	// stores the nicknames of the given accounts
	public long UpdateUserInfoToDB(ArrayList<BuddyItem> aBuddyItem)
	{
		String[] strKey  = TABLE_ITEM_BUDDY_NICKNAME;
		ArrayList<ContentValues> aContent = new ArrayList<ContentValues>();

		int nSize = aBuddyItem.size();

		for(int i=0; i<nSize; i++)
		{
			// Accounts with a null or empty nickname are skipped, so no blank nickname is written.
			if(aBuddyItem.get(i).strNickName != null && aBuddyItem.get(i).strNickName.length() > 0) {
				ContentValues values = new ContentValues();
				values.put(TABLE_ITEM_BUDDY_NICKNAME[0], aBuddyItem.get(i).strAccount);
				values.put(TABLE_ITEM_BUDDY_NICKNAME[1], aBuddyItem.get(i).strNickName);

				aContent.add(values);
			}
		}

		// Replace is still called when every account was skipped, with an empty list.
		return Replace(TABLE_BUDDY_NICKNAME, strKey, aContent);
	}

	/**
	 * method: GetBuddyListTableName
	 * description: name of the buddy list table
	 */
	public String GetBuddyListTableName()
	{
		return TABLE_BUDDYLIST;
	}

	/**
	 * method: GetMessageListTableName
	 * description: name of the message list table
	 */
	public String GetMessageListTableName()
	{
		return TABLE_MESSAGELIST;
	}


}
