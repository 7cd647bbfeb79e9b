/*
 * Central table of the status codes that the web-service wrappers return and pass to listeners,
 * plus the localized error texts shown with them. Request outcomes are boxed Byte values, mostly
 * in success/error pairs. Failures detected locally use negative codes. Push notification types
 * are plain ints outside the byte range. Reading any Byte field initializes the class, which also
 * loads the three message strings from AppConfig, so AppConfig must be ready before first use.
 */
package com.zalrarex.utility.define;

import com.welretix.imessageutility.R;

/*******************************************************************************
 回應代碼定義檔
 *******************************************************************************/
public class ServerRespDefine {
	// 無動作
	public final static Byte RESP_DO_NOTHING = 0x00;
	// 登入回應
	public final static Byte RESP_LOGIN_SUCCESS = 0x01;
	/**
	 * Pairs run success odd, error even, from 0x01 to 0x27. Callers compare codes with ==, which
	 * holds because autoboxing goes through Byte.valueOf and every byte value is cached.
	 */
	public final static Byte RESP_LOGIN_ERROR = 0x02;
	// 取得推播列表回應
	public final static Byte RESP_GET_PUSHLIST_SUCCESS = 0x03;
	public final static Byte RESP_GET_PUSHLIST_ERROR = 0x04;
	// 取得推播內容回應
	public final static Byte RESP_GET_PUSHCONTENT_SUCCESS = 0x05;
	public final static Byte RESP_GET_PUSHCONTENT_ERROR = 0x06;
	// 刪除推播列表回應
	public final static Byte RESP_DELETE_PUSH_MSG_SUCCESS = 0x07;
	public final static Byte RESP_DELETE_PUSH_MSG_ERROR = 0x08;
	// 取得訊息列表回應
	public final static Byte RESP_GET_MSGLIST_SUCCESS = 0x09;
	public final static Byte RESP_GET_MSGLIST_ERROR = 0x0A;
	// 刪除所有訊息回應
	public final static Byte RESP_DELETE_MSGLIST_SUCCESS = 0x0B;
	public final static Byte RESP_DELETE_MSGLIST_ERROR = 0x0C;
	// 取得好友清單回應
	public final static Byte RESP_GET_BUDDYS_SUCCESS = 0x0D;
	public final static Byte RESP_GET_BUDDYS_ERROR = 0x0E;
	// 新增好友回應
	public final static Byte RESP_ADD_BUDDYS_SUCCESS = 0x0F;
	public final static Byte RESP_ADD_BUDDYS_ERROR = 0x10;
	// 搜尋好友回應
	public final static Byte RESP_SEARCH_BUDDYS_SUCCESS = 0x11;
	public final static Byte RESP_SEARCH_BUDDYS_ERROR = 0x12;
	// 刪除好友回應
	public final static Byte RESP_DELETE_BUDDYS_SUCCESS = 0x13;
	public final static Byte RESP_DELETE_BUDDYS_ERROR = 0x14;
	// 取得訊息回應
	public final static Byte RESP_GETMSG_SUCCESS = 0x15;
	public final static Byte RESP_GETMSG_ERROR = 0x16;
	// 傳送訊息回應
	public final static Byte RESP_SENDMSG_SUCCESS = 0x17;
	public final static Byte RESP_SENDMSG_ERROR = 0x18;
	// 上傳圖片回應
	public final static Byte RESP_UPLOAD_IMG_SUCCESS = 0x19;
	public final static Byte RESP_UPLOAD_IMG_ERROR = 0x1A;
	// 訊息已讀回應
	public final static Byte RESP_CHKREAD_SUCCESS = 0x1B;
	/**
	 * ImChkReadMsgList returns this for a server-reported errCode, but a parse failure there
	 * yields RESP_NETWORK_ERROR instead.
	 */
	public final static Byte RESP_CHKREAD_ERROR = 0x1C;
	// 更新訊息已開始上傳(開計時器)
	public final static Byte RESP_CHKREAD_START_TIMER = 0x1D;
	// 更新訊息已結束上傳(關計時器)
	public final static Byte RESP_CHKREAD_CANCEL_TIMER = 0x1E;
	// 更新Token
	public final static Byte RESP_UPDATE_TOKEN_SUCCESS = 0x1F;
	/**
	 * 0x1D and 0x1E are single timer signals, not a success/error pair, so the odd/even pairing
	 * breaks there; 0x21 below is likewise a lone login variant.
	 */
	public final static Byte RESP_UPDATE_TOKEN_ERROR = 0x20;
	// 登入回應需要CALL ChangePassword
	public final static Byte RESP_LOGIN_SUCCESS_NEED_RESET = 0x21;
	// 下載附檔回應
	public final static Byte RESP_DOWNLOAD_IMAGE_SUCCESS = 0x22;
	public final static Byte RESP_DOWNLOAD_IMAGE_ERROR = 0x23;
	// 建立群組回應
	public final static Byte RESP_CREATE_GROUP_SUCCESS = 0x24;
	public final static Byte RESP_CREATE_GROUP_ERROR = 0x25;
	// 更新群組回應
	public final static Byte RESP_UPDATE_GROUP_SUCCESS = 0x26;
	/**
	 * Codes 0x28 to 0x2F are not assigned. The notification types below are int constants with
	 * values far above any byte, so they cannot collide with these codes.
	 */
	public final static Byte RESP_UPDATE_GROUP_ERROR = 0x27;
	// 收到通知類型：更新群組成員或名稱 GroupID
	public final static int RESP_UPDATE_GROUP_INFO = 2000;
	// 收到通知類型：群組已解散 GroupID
	public final static int RESP_GROUP_IS_CLOSE = 2001;
	// 取得我的群組列表
	public final static Byte RESP_GET_GROUPLIST_SUCCESS = 0x30;
	public final static Byte RESP_GET_GROUPLIST_ERROR = 0x31;
	// 取得群組成員列表
	public final static Byte RESP_GET_GROUPINFO_SUCCESS = 0x32;
	/**
	 * 0x34 and 0x35 are not assigned, so the next pair starts at 0x36.
	 */
	public final static Byte RESP_GET_GROUPINFO_ERROR = 0x33;
	// 按讚回應
	public final static Byte RESP_SET_SN_LIKE_SUCCESS = 0x36;
	public final static Byte RESP_SET_SN_LIKE_ERROR = 0x37;
	// 取得按讚列表
	public final static Byte RESP_GET_SN_LIKE_LIST_SUCCESS = 0x38;
	public final static Byte RESP_GET_SN_LIKE_LIST_ERROR = 0x39;
	// 留言回應
	public final static Byte RESP_SET_SN_REPLY_SUCCESS = 0x3A;
	public final static Byte RESP_SET_SN_REPLY_ERROR = 0x3B;
	// 取得留言列表
	public final static Byte RESP_GET_SN_REPLY_LIST_SUCCESS = 0x3C;
	public final static Byte RESP_GET_SN_REPLY_LIST_ERROR = 0x3D;
	// 變更密碼回應
	public final static Byte RESP_CHANGE_PASSWORD_SUCCESS = 0x3E;
	public final static Byte RESP_CHANGE_PASSWORD_ERROR = 0x3F;
	// 上傳使用者大頭照回應
	public final static Byte RESP_UPLOAD_USER_PHOTO_SUCCESS = 0x40;
	public final static Byte RESP_UPLOAD_USER_PHOTO_ERROR = 0x41;
	// 收到通知類型：暱稱或圖示更異動
	public final static int RESP_UPDATE_USER_NICKNAME = 2006;
	// 取得使用者資訊
	public final static Byte RESP_GET_USER_INFO_SUCCESS = 0x42;
	public final static Byte RESP_GET_USER_INFO_ERROR = 0x43;
	// 取得版本資訊
	public final static Byte RESP_GET_VERSION_INFO_SUCCESS = 0x44;
	/**
	 * Negative values keep the three local conditions below apart from every server outcome code
	 * above, all of which are positive.
	 */
	public final static Byte RESP_GET_VERSION_INFO_ERROR = 0x45;
	// JSON 解析失敗
	public final static Byte RESP_JSON_ERROR = -3;
	// 連線其他錯誤
	public final static Byte RESP_NETWORK_ERROR = -2;
	// 網路未開啟
	public final static Byte RESP_NETWORK_NOT_CONNECTED = -1;
	// 錯誤訊息文字
	public static String NETWORK_NOT_CONNECTED_MSG = AppConfig.GetInfo().getString(R.string.network_not_connected);
	/**
	 * These texts are non-final statics resolved once from string resources, when the class
	 * initializes. The decoders copy NETWORK_ERROR_MSG into their error or result text on a parse
	 * failure.
	 */
	public static String NETWORK_ERROR_MSG = AppConfig.GetInfo().getString(R.string.network_error);
	/**
	 * Because each string is resolved only once, a language change after load is not picked up,
	 * and being non-final any of the three can be reassigned at run time.
	 */
	public static String UNKNOWN_ERROR_MSG = AppConfig.GetInfo().getString(R.string.unknown_error);
}
