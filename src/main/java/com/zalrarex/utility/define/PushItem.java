/*
 * Serializable push message record whose constructor sets the id and type to 0, the texts to empty
 * strings and bSelect to false.
 */
package com.zalrarex.utility.define;

import java.io.Serializable;

public class PushItem implements Serializable{
	public int nChatId;
	public String strTitle;
	public String strContent;
	public int    nType;
	public String strSendTime;
	public boolean bSelect;
	
	public PushItem(){
		nChatId = 0;
		strTitle = "";
		strContent = "";
		nType = 0;
		strSendTime = "";
		bSelect = false;
	}	
}
