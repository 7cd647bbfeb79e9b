/*
 * Serializable record pairing a chat id, title and type with an unread count, all starting at 0 or
 * empty.
 */
package com.zalrarex.utility.define;

import java.io.Serializable;

public class PushTypeItem implements Serializable{
	public int nChatId;
	public String strTitle;
	public int    nType;
	public int    nUnReadCnt;
	
	public PushTypeItem(){
		nChatId = 0;
		strTitle = "";
		nType = 0;
		nUnReadCnt = 0;
	}	
}
