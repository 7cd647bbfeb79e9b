/*
 * Serializable record pairing a chat id with a read flag and an error code, starting at 0, false
 * and an empty string.
 */
package com.zalrarex.utility.define;

import java.io.Serializable;

public class CHKReadItem implements Serializable{
	public int    nChatID;
	public Boolean bIsRead;
	public String strErrorCode;
	
	public CHKReadItem(){
		nChatID = 0;
		bIsRead = false;
		strErrorCode = "";
	}
}
