/*
 * Serializable record for one buddy or group entry with public fields. The constructor blanks the
 * text fields and clears the flags, except the two chairman fields, which it loads from string
 * resources through AppConfig; built before AppConfig has an activity, both hold R.str.err.
 */
package com.zalrarex.utility.define;

import com.welretix.imessageutility.R;

import java.io.Serializable;

public class BuddyItem implements Serializable{
	public String strAccount;
	public String strNickName;
	public int    nGMemberCnt;
	public String strState;
	public String strIsBusy;
	public String strChairmanAccount;
	public String strChairmanNickName;
	public boolean bGroupType;
	public boolean bSelect;
	public boolean bIsChairman;
	
	public BuddyItem(){
		strAccount = "";
		strNickName= "";
		nGMemberCnt = 0;
		strState= "";
		strIsBusy= "";
		strChairmanAccount= AppConfig.GetInfo().getString(R.string.chairman_account);
		strChairmanNickName= AppConfig.GetInfo().getString(R.string.chairman_nick_name);
		bGroupType = false;
		bSelect = false;
		bIsChairman = false;
	}
}
