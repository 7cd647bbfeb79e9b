/*
 * Lazily created process-wide singleton returned by GetInfo, holding values the app stores at
 * startup: the current activity, screen metrics, app and package names, a sender id, shared
 * preferences and an alive flag. Setters store what they are given and getters return it, with "",
 * 0, false or null until set. String resources resolve through the last non-null activity passed
 * to SetActivity, so SetActivity must run before code such as the BuddyItem constructor or
 * SqlDBbase.Replace looks up text.
 */
package com.zalrarex.utility.define;

import android.app.Activity;
import android.content.SharedPreferences;

public class AppConfig {
	private static AppConfig m_AppConfig = null;
	private Activity m_activity = null;
	private SharedPreferences m_SharedPreferences = null;
	private String m_strSenderId = "";

	private int m_ScreenWith = 0;
	private int m_ScreenHigh = 0;
	private float m_ScreenScaleDensity = 0;
	private int m_ScreendensityDpi = 0;

	private String m_PackageName = "";
	private String m_AppVersion = "";
	private String m_AppId = "";
	private String m_AppNameSpace = "";
	private String m_AppName = "";
	private Boolean m_bIsAppAlive = false;

	// last non-null activity, kept for string lookups
	private Activity m_activity_resource = null;

	public final static String IM_GUID_TAG = "IMGUID";
	public final static String IM_TOKEN_TAG = "IMTOKEN";
	public final static String IM_CLIENT_TAG = "IMClientID";

	public final static String IM_MEMORY_TAG = "IMInfo";

	public final static String IM_ACCOUNT_TAG = "IMAccount";
	public final static String IM_PASSWORD_TAG = "IMPassword";
	public final static String IM_NICKNAME_TAG = "IMNickname";

	public final static String PARA_LOGIN_BI = "UserBI";
	public final static String PARA_LOGIN_LOB = "UserLOB";
	public final static String PARA_LOGIN_BU = "UserBU";

	public static AppConfig GetInfo() {
		// The first call creates the instance; later calls return the same one.
		if (m_AppConfig == null) {
			m_AppConfig = new AppConfig();
		}
		return m_AppConfig;
	}

	/**
	 * Passing null clears GetActivity but keeps m_activity_resource, so getString keeps working
	 * with the previous activity.
	 */
	public void SetActivity(Activity activity) {
		m_activity = activity;

		if (m_activity != null) {
			m_activity_resource = m_activity;
		}
	}

	public Activity GetActivity() {
		return m_activity;
	}

	/**
	 * Until a non-null activity is stored this returns the fixed text R.str.err without resolving
	 * resId; afterwards it resolves through the application context.
	 */
	public String getString(int resId) {
		if (null == m_activity_resource) {
			return "R.str.err";
		}

		String str = m_activity_resource.getApplicationContext()
				.getString(resId);

		return str;
	}

	/**
	 * Values are stored exactly as passed; nothing is computed from them, and each getter returns
	 * 0 until this runs.
	 */
	public void setScreen(int ScreenWith, int ScreenHigh,
			float ScreenScaleDensity,  int ScreendensityDpi) {
		m_ScreenWith = ScreenWith;
		m_ScreenHigh = ScreenHigh;
		m_ScreenScaleDensity = ScreenScaleDensity;
		m_ScreendensityDpi = ScreendensityDpi ;
	}

	public int getScreenWith() {
		return m_ScreenWith;
	}

	public int getScreenHigh() {
		return m_ScreenHigh;
	}

	public float getScaleDensity() {
		return m_ScreenScaleDensity;
	}

	public int getScreendensityDpi() {
		return m_ScreendensityDpi;
	}
	
	public void SetAppVersion(String strVersion) {
		m_AppVersion = strVersion;
	}

	public String GetAppVersion() {
		return m_AppVersion;
	}
	
	public void SetAppId(String strId){
		m_AppId = strId;
	}
	
	public String GetAppId(){
		return m_AppId;
	}
	
	public void SetAppNameSpace(String strNameSpace){
		m_AppNameSpace = strNameSpace;
	}
	
	public String GetAppNameSpace(){
		return m_AppNameSpace;
	}
	
	public void SetAppName(String strName){
		m_AppName = strName;
	}
	
	public String GetAppName(){
		return m_AppName;
	}
	
	public void setPackageName(String strPackageName) {
		m_PackageName = strPackageName;
	}

	public String getPackageName() {
		return m_PackageName;
	}

	public String GetSenderID() {
		return m_strSenderId;
	}

	public void setSenderId(String strSenderId) {
		m_strSenderId = strSenderId;
	}

	public void setSharedPreference(SharedPreferences sp) {
		m_SharedPreferences = sp;
	}

	public SharedPreferences getSharedPreferences() {
		return m_SharedPreferences;
	}

	public void SetAppAlive(boolean bAlive) {
		m_bIsAppAlive=bAlive;
	}

	public boolean GetAppAlive() {
		return m_bIsAppAlive;
	}
}
