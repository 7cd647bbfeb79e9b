/*
 * Serializable summary of a conversation's latest message, with counts at 0, flags false and the
 * content type starting as ContentType.TEXT.
 */
package com.zalrarex.utility.define;

import java.io.Serializable;

public class LastMsgItem implements Serializable{
	
	public int   nLatestChatId;
	public String strSayNickname;
	public String strAccount;
	public String strContent;
	public String strDataTime;
	public int   nUnreadCount;
	public int   nGMemberCount;
	public boolean bSelect;
	public boolean bGroupType;
	public char    chContentType;
	
	public LastMsgItem(){
		nLatestChatId = 0;
		strSayNickname = "";
		strAccount = "";
		strContent = "";
		strDataTime = "";
		nUnreadCount = 0;
		nGMemberCount = 0;
		bSelect = false;
		bGroupType = false;
		chContentType = ContentType.TEXT;
	}		
}
