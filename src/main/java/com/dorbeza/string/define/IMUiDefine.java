/*
 * Shared constant codes for the UI layer: handler message codes, activity request and result
 * codes, view types, bundle keys, database tags, emoji tags and message states. Values repeat
 * across groups, for example GO_CONVERSATION_ACTIVITY and SELECT_PICTURE_OK are both 100, and
 * SHOW_DIALOG and SELECT_PICTURE_SAVE are both 104. A code is only meaningful next to the handler
 * or request that reads it, so a new code should be checked against the other codes that handler
 * already reads.
 */
package com.dorbeza.string.define;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.string.R;

// IM UI 層使用的定義常數
public class IMUiDefine {
	
	/**
	 * Codes from the 9995 to 9999 range, placed far above the other message codes.
	 */
	public final static  int EXIT_APP 					= 9999;
	public final static  int BACK_PRESSED				= 9998;
	public final static  int EXIT_GROUP_VIEW			= 9997;
	public final static  int GROUP_IS_CLOSE				= 9996;
	public final static  int RESTART_APP                = 9995;
	

	/**
	 * A delay of 0 means the first run starts at once. The polling intervals follow: 10000 for
	 * each list and 30000 for the unread check.
	 */
	public final static  int TIMER_START_DELAYTIME 		= 0;
	public final static  int GETPUSHLIST_TIMER 			= 10000;
	public final static  int GETMSGLST_TIMER	 		= 10000;
	public final static  int GETMSG_TIMER	 			= 10000;
	public final static  int CHKUNREAD_TIMER	 		= 30000;
	
	/**
	 * Request codes given to started activities; 103 to 106 are skipped in this group.
	 */
	public final static  int GO_CONVERSATION_ACTIVITY 	= 100;
	public final static  int GO_ADDBUDDY_ACTIVITY		= 101;
	public final static  int GO_ADDMEMBER_ACTIVITY 		= 102;
	public final static  int GO_GROUPVIEW_ACTIVITY      = 107;
	
	/**
	 * Result or request codes for picking pictures, the camera and addresses; 102 is not used
	 * here.
	 */
	public final static  int SELECT_PICTURE_OK			= 100;
	public final static  int SELECT_CAMERA_OK 			= 101;
	public final static  int SELECT_ADDRESS      		= 103;
	public final static  int SELECT_PICTURE_SAVE        = 104;
	public final static  int SELECT_PICTURE_TO_SEND     = 105;
	
	public final static  int INSERT_EMOJI	     	    = 102;
	public final static  int INSERT_STICKERS            = 106;
	
	public final static  int SHOW_DIALOG				= 104;
	public final static  int SHOW_DIALOG_ONCLiCK        = 108;
	public final static  int SHOW_TOAST_ERROR			= 105;
	public final static  int SHOW_TOAST_OK				= 106;
	public final static  int SHOW_NOTIFICATION          = 109;
	public final static  int SHOW_SYSTEM_INFO           = 114;
	public final static  int CLEAN_NOTIFICATION         = 110;
	public final static  int CLEAN_SYSTEM_INFO          = 115;
	public final static  int CHANGE_VIEW                = 103;
	public final static  int SHOW_MEETINGROOM_CREATE_MENU      = 111;
	public final static  int SHOW_MEETINGROOM_MANAGER_SETTING  = 112;
	public final static  int SHOW_MEETINGROOM_MEMBER_SETTING   = 113;
	
	/**
	 * The unread-count updates use the 700 range, separate from the 100 and 200 codes.
	 */
	public final static  int UPDATE_PUSH_UNREADCNT		= 700;
	public final static  int UPDATE_CHAT_UNREADCNT		= 701;
	
	
	/**
	 * Unlike the int and String literals, which the compiler inlines, this value is read from
	 * AppConfig when the class initialises. AppConfig must therefore be ready before this field or
	 * any of the Byte fields is first used.
	 */
	public final static  String CONTENT_MAP_TITLE          = AppConfig.GetInfo().getString(R.string.content_map_title);
	
	/**
	 * View identifiers in the 200 range, used with CHANGE_VIEW and the update messages.
	 */
	public final static  int VIEW_PUSHMSG               = 200;
	public final static  int VIEW_CHATMSG 				= 201;
	public final static  int VIEW_BUDDYLIST 			= 202;
	public final static  int VIEW_PUSHMSG_CONTENT       = 203;
	public final static  int VIEW_UPDATE_VIEW           = 204;
	public final static  int VIEW_UPDATE_VIEW_BY_DELETE = 205;
	
	public final static  int VIEW_LOAD_DATA             = 206;
	public final static  int VIEW_HIDE_KEYBOARD         = 207;
	 
	/**
	 * Bundle and intent extra keys; a sender and a receiver must use the same key string.
	 */
	public final static  String PARA_NOTIFY_ITEM		= "NotifyItem";
	public final static  String PARA_EXTRAS             = "Extras";
 	public final static  String PARA_IMAGE_CODE			= "ImageCode";
	public final static  String PARA_VIEW_TYPE			= "ViewType"; 
	/**
	 * These are boxed Byte values, so reading them triggers class initialisation, including the
	 * AppConfig lookup above.
	 */
	public final static  Byte   VIEW_TYPE_NORMAL        = 1; 
	public final static  Byte   VIEW_TYPE_EDIT	        = 2;
	public final static  String PARA_CHATID				= "ChatId";
	public final static  String PARA_CHAIRMAN	        = "ChairMan";
	public final static  String PARA_UNREAD_COUNT		= "UnReadCount";
	public final static  String PARA_GROUPNAME			= "GroupName";
	public final static  String PARA_MEMBER_LIST		= "MemberList";
	public final static  String PARA_DLG_TITLE			= "Dlg_title";
	public final static  String PARA_DLG_MSG			= "Dlg_msg";
	public final static  String PICTURE_PATH			= "Pictrue";
	public final static  String PARA_FROMBUDDY          = "FromBuddyList";
	public final static  String PARA_NICKNAME			= "NickName";
	public final static  String PARA_ADDRESS				= "Address";
	public final static  String PARA_IMAGE_PREVIEW_MODE     = "ImagePreview";
	public final static  String PARA_FILE_CONTENT			= "FileContent";
	public final static  String PARA_FILE_PATH			    = "FilePath";
	public final static  String PARA_ACCOUNT				= "Account";
	public final static  String PARA_GROUPTYPE              = "GroupType";
	public final static  String PARA_GEMBERCNT              = "nGemberCnt";
	public final static  String PARA_REQUEST_CODE			= "RequestCode";
	public final static  String PARA_FILE_NAME				= "FileName";
	
	/**
	 * One-letter tags that mark the chat, group and member tables.
	 */
	public final static  String DB_CHATTABLE_TAG 		   = "T";
	public final static  String DB_GROUPTABLE_TAG 		   = "G";
	public final static  String DB_MEMBERTABLE_TAG 		   = "M";
	
	/**
	 * Preview modes reuse the view-type values: read-only is 1, download and forward is 2, and
	 * send is 3.
	 */
	public final static  Byte PREVIEW_MODE_READ_ONLY       = VIEW_TYPE_NORMAL; //只可看圖
	public final static  Byte PREVIEW_MODE_DOWNLOAD        = VIEW_TYPE_EDIT;   //可轉發與下載
	public final static  Byte PREVIEW_MODE_SEND            = 3;                //可傳送圖片
	
	
	// 使用者輸入表情符號Emoji 對應原始符號
	public final static  String EMOJI_TAG_SUN              = "(/sun)";
	/**
	 * Tags use the same "(/name)" text form as EMOJI_TAG_SUN.
	 */
	public final static  String EMOJI_TAG_DELETE           = "(/delete)";
	public final static  String EMOJI_TAG_ADDRESS      	   = "(/Address)";
	
	// 圖檔儲存位置
	public final static  String EXTERNAL_PICTURE_PATH		= "IM";
	
	// 訊息狀態
	public final static  char MSG_STATUS_SEND              = '0'; // 訊息狀態 0:發送 1:失敗 2:成功
	/**
	 * The states are the characters '0', '1' and '2', not the numbers 0, 1 and 2.
	 */
	public final static  char MSG_STATUS_SEND_ERROR        = '1';
	public final static  char MSG_STATUS_SUCCESS           = '2';
	
	// 顯示版面種類
	public final static  int TABLE_TYPE_CHAT_TABLE        = 0;  // 聊天關係對應表
	/**
	 * Table types run from 0 to 2, matching the three DB_*_TABLE_TAG tags.
	 */
	public final static  int TABLE_TYPE_GROUP_VIEW        = 1;  // 群組恩資料表
	public final static  int TABLE_TYPE_GROUP_MEMBER      = 2;  // 群組成員資料表
			
	
	public final static  int NOTIFICATION_DISPLAY_TIME       = 2000;   // 顯示訊息時間
}
