/*
 * Serializable notification record whose nPushType takes one of the ITEM_TYPE codes; three
 * constructors fill the fields differently.
 */
package com.zalrarex.utility.define;

import java.io.Serializable;

public class NotifyItem implements Serializable{
	public final static int ITEM_TYPE_MSG =  0;	
	public final static int ITEM_TYPE_GROUPMSG =  2;
	public final static int ITEM_TYPE_PUSHMSG = 4;
	public final static int ITEM_TYPE_ALLMSG = 999;
	
	public int nPushType;
	public String strOrgMessage;
	public Boolean bIsNotification;
	public String strAccount;
	public String strNickName;
	public String strSubTitle;
	public String strContent;
	public String strChatId;
	public int    nMemberCnt;
	public String strExtraData;
	
	/**
	 * Leaves strChatId and strExtraData null, unlike the other two constructors, which set them.
	 */
	public NotifyItem(){
		bIsNotification = false;
		nPushType =  ITEM_TYPE_MSG;
		strOrgMessage = "";
		strAccount = "";
		strNickName = "";
		strSubTitle = "";
		strContent = "";
		nMemberCnt = 0;
	}
	
	/**
	 * Copies its arguments as given, nulls included, sets strChatId and strExtraData to empty
	 * strings and leaves nMemberCnt at 0.
	 */
	public NotifyItem(int nType,
						String strMessage, 
						String strid,
						String strName,
						String strSubT,
						String strCon,
						Boolean bNotify){
			
			this.bIsNotification = bNotify;
			this.nPushType = nType;
			this.strOrgMessage = strMessage;
			this.strAccount = strid;
			this.strNickName = strName;
			this.strSubTitle = strSubT;
			this.strContent = strCon;
			this.strChatId = "";
			this.strExtraData ="";
	}
	
	/**
	 * Like the seven-argument form, but takes the chat id and extra data from the caller;
	 * nMemberCnt stays 0.
	 */
	public NotifyItem(int nType,
			String strMessage, 
			String strid,
			String strName,
			String strSubT,
			String strCon,
			Boolean bNotify,
			String strChatid,
			String strExtData){
	
			this.bIsNotification = bNotify;
			this.nPushType = nType;
			this.strOrgMessage = strMessage;
			this.strAccount = strid;
			this.strNickName = strName;
			this.strSubTitle = strSubT;
			this.strContent = strCon;
			this.strChatId = strChatid;
			this.strExtraData = strExtData;
	}
}
