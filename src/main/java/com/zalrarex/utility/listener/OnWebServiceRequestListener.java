/*
 * Callback contract through which web-service results reach the caller. Each method receives a
 * Byte outcome code first and then the decoded data, and most end with the server's error code and
 * message text.
 */
package com.zalrarex.utility.listener;

import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.CHKReadItem;
import com.zalrarex.utility.define.ChatItem;

import java.util.ArrayList;

public interface OnWebServiceRequestListener {
	/**
	 * Carries only the code and the two error texts, so it fits any request without a data
	 * payload.
	 */
	public abstract void OnHttpResponse(Byte respCode, String strErrCode,
			String strErrMsg);

	public abstract void OnMessageResponse(Byte respCode, String buddy_phone,
			int lastMsgId, ArrayList<ChatItem> chatItem,
			String msgContent4Notification , String errMsg4Notification );

	public abstract void OnSearchBuddyResult(Byte respCode,
			ArrayList<BuddyItem> arBuddys, String strErrCode, String strErrMsg);

	public abstract void OnDownloadFileResponse(Byte respType,
			String localPath, byte[] fileContent, String errCode, String errMsg);

	public abstract void OnCheckUnReadMsg(Byte respCode,
			ArrayList<CHKReadItem> unReads, String errCode, String errMsg);

	public abstract void OnGroupViewResponse(Byte respCode, String groupGuid,
			String groupName, ArrayList<BuddyItem> groupMembers,
			String errCode, String errMsg);

	public abstract void OnGroupMessageResponse(Byte respCode,
			String groupGuid, ArrayList<ChatItem> chatItem,
			ArrayList<Integer> idLists, int lastMsgId, String errCode,
			String errMsg);
}
