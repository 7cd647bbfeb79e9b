/*
 * Holds the current user for the session, chosen from a multi-role XML list kept in shared
 * preferences. The constructor reads the stored XML and account ID and selects that user;
 * setCurrentUser parses the XML and, on finding a matching employee ID, makes that entry current
 * and saves its identity fields back to preferences.
 */
package com.dorbeza.srmApp.manager;

import android.content.SharedPreferences;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.utility.define.UserChangeItem;
import com.dorbeza.srmApp.utility.xml.UserChangeXMLParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理系統相關的訊息
 */

public class SysManager{

	private static final String TAG = "SysManager";
	private static SysManager m_sysManager = null;
	/**
	 * These fields are static, so all callers share one current user and one parsed list.
	 */
	private static String m_strUserChangeXML = "";
	private static UserChangeItem m_currentUserInfo ;
	private static List<UserChangeItem> m_userChangeItems = new ArrayList<UserChangeItem>();

	/**
	 * 建構子
	 */
	private SysManager() {
		// Reads the multi-role XML before setCurrentUser runs, because that method does nothing
		// while the XML string is empty.
		m_strUserChangeXML = AppConfig.GetInfo().getSharedPreferences().getString("MultiRole", "");
		setCurrentUser(AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""));
		Log.e(TAG,"取得多重身份XML字串，與目前使用者選用的員編");
	}

	/**
	 * 取得物件實體，以套用Singleton設計模式
	 */
	public static SysManager getInstance() {
		if (m_sysManager == null) {
			m_sysManager = new SysManager();
		}
		return m_sysManager;
	}

	public void setCurrentUser(String empId) {
		// With empty XML, both the current user and the parsed list keep their previous values.
		if(!"".equals(m_strUserChangeXML)){
			m_userChangeItems =  UserChangeXMLParser.parser(m_strUserChangeXML);
			Log.i(TAG, "UserChangeItem size = "+m_userChangeItems.size());
			for(int i = 0 ; i< m_userChangeItems.size();i++){
				UserChangeItem item = m_userChangeItems.get(i);
				// Only the first entry with a matching ID is used; if none matches, the list is
				// refreshed but the current user and preferences stay unchanged.
				if(empId.equals(item.getStrUserEmpid())){
					m_currentUserInfo = item;		
						
					//存放使用者資訊
					SharedPreferences.Editor edit = AppConfig.GetInfo().getSharedPreferences().edit();
					edit.putString("IMAccount",empId);	//員工編號
					edit.putString("UserBI", m_currentUserInfo.getStrUserBi());
					edit.putString("UserBU", m_currentUserInfo.getStrUserBu());
					edit.putString("UserLOB", m_currentUserInfo.getStrUserLob());
					edit.putString("UserName", m_currentUserInfo.getStrUserName());	//名字 
					// commit writes the preferences synchronously before returning.
					edit.commit();
					return;
				}
			}

		}
	}

	/**
	 * 以多重身份XML設定目前Session之使用者
	 * @param empId 使用者員編
	 * @param userChangeXml 多重身份XML字串
	 */	
	public void setCurrentUser(String empId, String userChangeXml) {
		// Replaces the stored XML string in memory only, then parses it again through
		// setCurrentUser.
		m_strUserChangeXML = userChangeXml;
		setCurrentUser(empId);
	}

	public UserChangeItem getCurrentUser(){
		return m_currentUserInfo;
	}
	
	public List<UserChangeItem> getUserChangeItems(){
		return m_userChangeItems;
	}
}
