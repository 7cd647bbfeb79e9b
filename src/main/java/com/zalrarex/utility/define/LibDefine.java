/*
 * Shared constants: two int codes for unread-count updates, char message status codes '0' to '2',
 * int table types 0 to 2, and two folder names.
 */
package com.zalrarex.utility.define;

public class LibDefine {
	public static final int UPDATE_PUSH_UNREADCNT = 700;
	public static final int UPDATE_CHAT_UNREADCNT = 701;

	public final static char MSG_STATUS_SEND = '0';
	public final static char MSG_STATUS_SEND_ERROR = '1';
	public final static char MSG_STATUS_SUCCESS = '2';

	public final static int TABLE_TYPE_CHAT_TABLE = 0;
	public final static int TABLE_TYPE_GROUPVIEW_TABLE = 1;
	public final static int TABLE_TYPE_GROUP_MEMBER_LIST = 2;

	public final static String PICTURE_PATH = "Pictrue";
	public static final String EXTERNAL_PICTURE_PATH = "IM";
}
