/*
 * Serializable record for one chat message, with public fields that the constructor fills with
 * defaults.
 */
package com.zalrarex.utility.define;

import java.io.Serializable;

public class ChatItem implements Serializable{
	public final static String ITEM_IMAGE = "Image";
	
	public int nSeqID;
	public int nChatId;
	public String strMessage;
	public String strDataTime;
	public int nMessageId;
	public String SayNickname;
	public String strSayPhone;
	public String strToPhone;
	public Boolean bIsMySpeaker;
	public Boolean bIsReaded;
	public char chIsSuccess;
	public char chContentType;
	public String strTx01;
	public String strTx02;
	public String strTx03;
	public String strTx04;
	public String strTx05;
	public String strFunkey;
	public String strFunBody;
	
	public int UnReadCount;
	
	public ChatItem(){
		nSeqID = 0;
		// The chat and message ids start at -1 while nSeqID starts at 0; both char fields start at
		// '0', which equals ContentType.TEXT and LibDefine.MSG_STATUS_SEND.
		nChatId = -1; 
		strMessage = "";
		strDataTime = "";
		nMessageId = -1;
		SayNickname = "";
		strSayPhone = "";
		strToPhone = "";
		bIsMySpeaker = false;
		bIsReaded = false;
		chIsSuccess = '0';
		chContentType = '0';
		strFunkey = "";
		strFunBody ="";
		UnReadCount = 0;
		
		strTx01 ="";
		strTx02 ="";
		strTx03 ="";
		strTx04 ="";
		strTx05 ="";
	}		

}
