/*
 * Holds process-wide state in static fields: login session values, the language code, current
 * selections, an icon bitmap cache and the left slide menu collapse map, plus shared constants
 * used as keys, ids and message codes. Callers read and change the state through static getters
 * and setters, so every part of the app sees the same values. The collapse map lives in memory and
 * is stored as JSON in AppConfig's SharedPreferences by writeLeftSlideMenuCollapseString, which
 * put and remove call when their save flag is true. The icon cache and collapse map are created on
 * first use, so reading them before any set doesn't throw.
 */
package com.dorbeza.srmApp.utility.define;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalValue {
	/**
	 * Login values start as empty strings rather than null, so callers can compare or concatenate
	 * them before login fills them in.
	 */
	private static String loginHash = "";
	private static String strAccount = "";
	private static String strLoginBi = "";
	private static String strLoginBu = "";
	private static String strLoginLob = "";
	private static String strLoginName = "";
	
	public static final String APP_CACAHE_DIRNAME = "/webcache";
	public static final String APP_ENVIRONMENT_SRM = "SRM";
	public static final String APP_ENVIRONMENT_SYSTEXAPP="SYSTEXAPP";
	
	/**
	 * Created once when the class loads and never refreshed; the getToday methods and getNowTime
	 * read the clock on every call instead.
	 */
	static Calendar c = Calendar.getInstance();
	/**
	 * Built once at class load from the default locale, e.g. language "zh" and country "TW" give
	 * "zh_TW"; a later change of device locale isn't seen unless setStrLanguageCountry is called.
	 */
	static String strLanguageCountry  = String.format("%s_%s"
			, Locale.getDefault().getLanguage()
			, Locale.getDefault().getCountry());			// default language
	
	/**
	 * Public and mutable, so any class can change this shared flag directly without a setter.
	 */
	public static Boolean IS_INSTAND_MSG_NOTIFICATION = false;
	private static String strMessageTypeChosen = "";
	private static HashMap<String, TypeTextAndImgItem> messageTypeMap = new HashMap<String, TypeTextAndImgItem>();
	/**
	 * Stays null until setMapUsersPhoto is called, so getMapUsersPhoto may return null.
	 */
	private static HashMap<String, String> mapUsersPhoto = null;
	private static boolean bReloadWebview = false;
	/**
	 * The getter hands out this same list, so changes made by one caller show up for all;
	 * setArrayContactItem swaps in a new list.
	 */
	private static java.util.ArrayList<String> arrayContactItem = new java.util.ArrayList<String>();
	
	/***settings***/
	public static final String SETTING_FILE_NAME = "setting.txt";
	
	/***for getPicActivity service tag***/
	public static final String PARA_GET_PIC_ACITIVITY_TAG_OWNER_PATH = "OwnerPath";
	public static final String PARA_GET_PIC_ACITIVITY_TAG_CUSTOM_PATH = "CustomPath";
	public static final String PARA_GET_PIC_ACITIVITY_TAG_SENSE_LINK = "SenseLinkId";
	public static final String PARA_GET_PIC_ACITIVITY_TAG_SENSE_STUDIO = "SenseStudio";
	
	/***for ocr activity service tag***/
	public static final String PARA_OCR_ACITIVITY_TAG_CARD_NAME_PATH = "CardNamePath";
	public static final String PARA_OCR_ACITIVITY_TAG_CARD_ANALYTICS = "CardAnalytics";
	
	/***for upgrade srm app***/
	public static final String PARA_LATEST_VERSION = "LATEST_VERSION";
	public static final String PARA_UPGRADE_DOWNLOAD_URL= "DOWNLOAD_URL";
	public static final String PARA_RELEASE_NOTES= "RELEASE_NOTES";
	
	public static final String PARA_LOGIN_USERNAME = "UserName";
	public static final String PARA_LOGIN_BI = "UserBI";
	public static final String PARA_LOGIN_BU = "UserBU";
	public static final String PARA_LOGIN_LOB = "UserLOB";
	
	// Blocks
	public static final int MENU_ID_START = 10000;
	/**
	 * Menu ids run from settings at 10000 through my download at 10004; MENU_ID_END, 10005, is one
	 * past the last, and MENU_ID_SIZE, 5, counts them.
	 */
	public static final int MENU_ID_SETTINGS = MENU_ID_START;
	public static final int MENU_ID_ACCOUNTS = MENU_ID_START + 1;
	public static final int MENU_ID_All_MESSAGE = MENU_ID_START + 2;
	public static final int MENU_ID_COLLECT_MESSAGE = MENU_ID_START + 3;
	public static final int MENU_ID_MY_DOWNLOAD = MENU_ID_START + 4;
	public static final int MENU_ID_END = MENU_ID_START + 5;
	public static final int MENU_ID_SIZE = 5;
	
	/**
	 * Starred is -99, apart from the action codes 0 to 4 below.
	 */
	public static final int ACTION_TYPE_STARRED = -99;
	public static final int ACTION_TYPE_URL = 0;
	public static final int ACTION_TYPE_VIDEO = 1;
	public static final int ACTION_TYPE_DYNAMIC_MENU = 2;
	public static final int ACTION_TYPE_MESSAGE = 3;
	public static final int ACTION_TYPE_CHANNEL = 4;
	
	public static final int OPEN_TYPE_WEBVIEW = 0;
	public static final int OPEN_TYPE_BROWSER = 1;
	
	public static final String PARA_FRAGMENT_MESSAGE_POSITION = "MESSAGE_POSITION";
	public static final String PARA_FRAGMENT_CHANNEL = "FRAGMENT_CHANNEL";
	// 進入訊息的messageId
	public static final String PARA_FRAGMENT_MESSAGE_ID = "MESSAGE_ID";
	public static final String PARA_FRAGMENT_MESSAGE_GROUP_NAME = "MESSAGE_GROUP_NAME";
	public static final String PARA_FRAGMENT_PUSHCATEGORY = "pushCategory";
	public static final String PARA_FRAGMENT_PUSH_MSG_MAPPING = "pushCategoryMapping";

	public static final String PARA_FRAGMENT_TAG_CONFIG_STARRED = "configStarred";
	public static final String PARA_FRAGMENT_TAG_REC_GIFT = "recGift";
	public static final String PARA_FRAGMENT_TAG_SEND_GIFT = "sendGift";
	public static final String PARA_FRAGMENT_TAG_CHANGE_PASSWORD = "changePassword";
	public static final String PARA_FRAGMENT_TAG_MYDOWNLOAD = "myDownload";
	public static final String PARA_FRAGMENT_TAG_SHOW_NEXT = "showNext";
	public static final String PARA_FRAGMENT_VALUE_DYNAMIC = "dynamic";
	public static final String PARA_FRAGMENT_TAG_MESSAGE_DETAIL = "messageDetail";
	public static final String PARA_FRAGMENT_TAG_PUSHLIST = "pushList";
	public static final String PARA_FRAGMENT_TAG_SN_NOTIFICATION = "SnNotification";
	
	// Card & Service tab
	public static final String PARA_FRAGMENT_TAG_CARD = "card";
	public static final String PARA_FRAGMENT_TAG_SERVICE = "service";
	
	public static final String PARA_FRAGMENT_VALUE_ALL = "all";
	public static final String PARA_FRAGMENT_VALUE_COLLECTION = "collection";
	
	public static final String PARA_FRAGMENT_SEND_GIFT_FROM = "SEND_GIFT_FROM"; 
	public static final String PARA_FRAGMENT_TAG_CHANNEL = "channel";
	
	// json paras
	public static final String LOGIN_FORCED = "LOGIN_FORCED";
	public static final String PARA_WELCOME_SHOWN = "WELCOME_SHOWN";
	
	//for menu settings Preferences
	public static final String PARA_INDEX_MENU_STRING = "INDEX_MENU_STRING";
	public static final String PARA_LEFT_SLIDE_MENU_STRING = "LEFT_SLIDE_MENU_STRING";
	public static final String PARA_LEFT_SLIDE_MENU_COLLAPSE_SETTING = "LEFT_SLIDE_MENU_COLLAPSE_SETTING";
	public static final String PARA_MULTIROLE_STRING = "MultiRole";
	
	public static final String PARA_PERSONAL_MSG_COUNT = "PERSONAL_MSG_COUNT";
	public static final String PARA_PERSONAL_MSG_LAST_CLICK_TIME = "PERSONAL_MSG_LAST_CLICK_TIME";
	
	public static final String PARA_REC_GIFT_COUNT = "REC_GIFT_COUNT";
	public static final String PARA_SEND_GIFT_COUNT = "SEND_GIFT_COUNT";
	
	public static final String PARA_CARD_JSON = "PARA_CARD_JSON";
	//總共有幾則通知
	public static final String PARA_NOTIFICATION_COUNT = "NOTIFICATION_COUNT";
	public static final String PARA_CONTACT_ACCOUNT = "CONTACT_ACCOUNT";
	
	public static final String ACTION_BLOCK_MESSAGE = "BLOCK_MESSAGE";
	public static final String ACTION_BLOCK_NEW		= "BLOCK_NEW";
	public static final String ACTION_BLOCK_STARRED = "BLOCK_STARRED";
	
	/**
	 * The selected id starts as "0", while the video selection starts empty.
	 */
	private static String strIdSelected = "0";
	private static String strVideoIdSelected = "";
	
	public static final int HANDLE_ROTATE_MAIN_MESSAGE = 1234;
	
	/**
	 * These are bytes, whose range is -128 to 127, so 127 is the largest value a new code here can
	 * take.
	 */
	public static final byte UPDATE_PUSH_MSG_NOTIFICATION_COUNT = 112;
	public static final byte INSTAND_MSG_NOTIFICATION_COUNT = 111;
	public static final byte UPDATE_IM_NOTIFICATION_COUNT = 113;

	public static final byte LOGIN_RELOGIN = 114;
	public static final byte LOGIN_SHOW = 115;
	public static final byte LOGIN_EXIT = 116;
	public static final byte UPGRADE_APP = 117;
	public static final byte VIEW_UPDATE_VIEW = 118;
	public static final byte SHOW_TOAST_OK = 119;
	public static final byte SHOW_TOAST_ERROR = 120;
	public static final byte CONTACT_DIALOG_SHOW = 121;
	public static final byte CONTACT_DIALOG_EXIT = 122;
	public static final byte LOGIN_NETWORK_FAILE = 123;
	public static final byte UPDATE_PERSONAL_MSG_COUNT = 124;
	public static final byte UPDATE_GIFT_COUNT = 125;
	public static final byte LOGIN_FORGOT = 127;
	
	public static final byte CHANGE_MEMU_JSON = 80;

	//for local storage file path
	private static File storageFilePath;
	
	/** icon 圖檔快取(減少圖檔讀取次數) **/
	private static HashMap<String, Bitmap> cacheIconBitmap;
	// 收合狀態
	private static HashMap<Integer/*blockId*/, Integer/*groupPosition*/> leftSlideMenuCollapseMap;
	
	public GlobalValue() {

	}
	
	/* 
	 * system time
	 */
	public static int getTodayYear() {
		// Each getToday method takes a fresh Calendar, so calls made around midnight can come from
		// different days.
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	
	public static int getTodayMonth() {
		// Calendar.MONTH counts from 0, so January 0 becomes 1 and December 11 becomes 12.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}
	
	public static int getTodayDate() {
		return Calendar.getInstance().get(Calendar.DATE);
	}
	
	public static String getTodayDateWith0() {
		// Pads single-digit days to two characters: 7 gives "07", 15 gives "15".
		int nDate = Calendar.getInstance().get(Calendar.DATE);
		if (nDate < 10) {
			return "0" + nDate; 
		} else {
			return nDate + ""; 
		}
	}
	
	public static String getNowTime() {
		String nowTime = "";
		// The pattern gives year, month and day run together, a space, then 24-hour time with
		// colons; a new formatter per call means no SimpleDateFormat, which isn't thread-safe, is
		// shared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());  
		Date curDate = new Date(System.currentTimeMillis());// 取得當前時間  
		nowTime = sdf.format(curDate);  
		
		return nowTime;
	}
	
	/* 
	 * login token
	 */
	public static String getLoginHash() {
		return loginHash;
	}

	public static void setLoginHash(String loginHash) {
		GlobalValue.loginHash = loginHash;
	}
	
	/* 
	 * login account
	 */
	public static String getStrAccount() {
		return strAccount;
	}

	public static void setStrAccount(String strAccount) {
		GlobalValue.strAccount = strAccount;
	}
	
	/* 
	 * system language country
	 */
	public static String getStrLanguageCountry() {
		return strLanguageCountry;
	}
	
	public static String getShortLanguageCountry() {
		String _strLanguageCountry = "";
		
		// The match ignores case: "zh_tw" gives "TW", "zh_CN" gives "CN", and anything else, such
		// as "zh_HK" or "en_US", falls back to "EN".
		if (strLanguageCountry.equalsIgnoreCase("zh_TW")) {
			_strLanguageCountry = "TW";
		} else if (strLanguageCountry.equalsIgnoreCase("zh_CN")) {
			_strLanguageCountry = "CN";
		} else {
			_strLanguageCountry = "EN";
		}
		
		return _strLanguageCountry;
	}

	/**
	 * An instance method, so a caller needs a GlobalValue object, yet it changes the static value
	 * that all callers share.
	 */
	public void setStrLanguageCountry(String strLanguageCountry) {
		GlobalValue.strLanguageCountry = strLanguageCountry;
	}
	
	// UserBi
	public static String getStrLoginBi() {
		return strLoginBi;
	}
	
	public static void setStrLoginBi(String strLoginBi) {
		GlobalValue.strLoginBi = strLoginBi;
	}
	
	// UserBu
	public static String getStrLoginBu() {
		return strLoginBu;
	}
	
	public static void setStrLoginBu(String strLoginBu) {
		GlobalValue.strLoginBu = strLoginBu;
	}
	
	// UserLOB
	public static String getStrLoginLob() {
		return strLoginLob;
	}
	
	public static void setStrLoginLob(String strLoginLob) {
		GlobalValue.strLoginLob = strLoginLob;
	}
	
	// UserName
	public static String getStrLoginName() {
		return strLoginName;
	}
	
	public static void setStrLoginName(String strLoginName) {
		GlobalValue.strLoginName = strLoginName;
	}
	
	/* 
	 * message type list
	 */
	public static String getStrMessageTypeChosen() {
		return strMessageTypeChosen;
	}

	public static void setStrMessageTypeChosen(String strMessageTypeChosen) {
		GlobalValue.strMessageTypeChosen = strMessageTypeChosen;
	}
	
	/* 
	 * get storage file path
	 */
	public static File getStorageFilePath() {
		// Null until setStorageFilePath is called.
		return storageFilePath;
	}
	
	public static void setStorageFilePath(File storageFile) {
		storageFilePath = storageFile;
	}
	
	/* 
	 * message type map
	 */
	public static TypeTextAndImgItem getMessageTypeMap(String typeId) {
		// Returns null for a type id that was never set.
		return messageTypeMap.get(typeId);
	}

	public static void setMessageTypeMap(String typeId, TypeTextAndImgItem typeTextAndImgItem) {
		// A repeated type id replaces the earlier item.
		messageTypeMap.put(typeId, typeTextAndImgItem);
	}
	
	/* 
	 * UsersPhoto map
	 */
	public static HashMap<String, String> getMapUsersPhoto() {
		return mapUsersPhoto;
	}

	public static void setMapUsersPhoto(HashMap<String, String> mapUsersPhoto) {
		GlobalValue.mapUsersPhoto = mapUsersPhoto;
	}
	
	public static java.util.ArrayList<String> getArrayContactItem() {
		return arrayContactItem;
	}

	public static void setArrayContactItem(java.util.ArrayList<String> arrayContactItem) {
		GlobalValue.arrayContactItem = arrayContactItem;
	}
	
	public static boolean isbReloadWebview() {
		return bReloadWebview;
	}

	public static void setbReloadWebview(boolean bReloadWebView) {
		GlobalValue.bReloadWebview = bReloadWebView;
	}
	
	// icon bitmap cache
	public static void setCacheIconBitmap(HashMap<String, Bitmap> cacheIconBm) {
		// Replaces the whole cache; null is allowed, since the next add or get makes a fresh empty
		// map.
		cacheIconBitmap = cacheIconBm;
	}
	public static void addCacheIconBitmap(String id, Bitmap bm) {
		if (cacheIconBitmap == null) {
			cacheIconBitmap = new HashMap<String, Bitmap>();
		}
		// The first bitmap stored under an id wins; a later add with the same id is ignored unless
		// the stored value is null. Going through getCacheIconBitmap also keeps the map non-null.
		if (GlobalValue.getCacheIconBitmap(id) == null) {
			cacheIconBitmap.put(id, bm);
		}
	}
	public static Bitmap getCacheIconBitmap(String id) {
		// Creates the map on the first read, so a lookup before any add returns null instead of
		// throwing.
		if (cacheIconBitmap == null) {
			cacheIconBitmap = new HashMap<String, Bitmap>();
		}
		return cacheIconBitmap.get(id);
	}
	
    // 左方滑動選單收合狀態
    public static HashMap<Integer/*blockId*/, Integer/*groupPosition*/> getLeftSlideMenuCollapseMap() {
    	// Returns the live map; edits made through it aren't saved until
    	// writeLeftSlideMenuCollapseString runs.
    	if (leftSlideMenuCollapseMap== null) {
    		leftSlideMenuCollapseMap = new HashMap<Integer, Integer>();
		}
    	return leftSlideMenuCollapseMap;
    }
    public static void setLeftSlideMenuCollapseMap(HashMap<Integer/*blockId*/, Integer/*groupPosition*/> map) {
    	leftSlideMenuCollapseMap = map;
    }
    /**
     * One group position per block id, so putting the same block again overwrites it. With bSave
     * true the whole map, not just this entry, is written.
     */
    public static void putLeftSlideMenuCollapseMap(int blockId, int groupPosition, boolean bSave) {
    	if (leftSlideMenuCollapseMap == null) {
    		leftSlideMenuCollapseMap = new HashMap<Integer, Integer>();
		}
		leftSlideMenuCollapseMap.put(blockId, groupPosition);
		if (bSave) {
			writeLeftSlideMenuCollapseString();
		}
	}
    public static void removeLeftSlideMenuCollapseMap(int blockId, boolean bSave) {
    	// With no map yet, nothing is removed and nothing is saved, even when bSave is true.
    	if (leftSlideMenuCollapseMap != null) {
    		if (leftSlideMenuCollapseMap.containsKey(blockId)) {
    			Log.d("GS", "remove BlockId = " + blockId);
    			leftSlideMenuCollapseMap.remove(blockId);
			}
    		// Writing skips an empty map, so removing the last entry clears the stored setting
    		// here instead.
    		if (bSave) {
    			if (leftSlideMenuCollapseMap.isEmpty()) {
    				AppConfig.GetInfo().getSharedPreferences().edit()
    						.remove(GlobalValue.PARA_LEFT_SLIDE_MENU_COLLAPSE_SETTING).commit();
    			} else {
				writeLeftSlideMenuCollapseString();
    			}
			}
		}
	}
	
	public static String getStrIdSelected() {
		return strIdSelected;
	}

	public static void setStrIdSelected(String nIdSelected) {
		GlobalValue.strIdSelected = nIdSelected;
	}
	
	public static String getStrVideoIdSelected() {
		return strVideoIdSelected;
	}

	public static void setStrVideoIdSelected(String nIdVideoSelected) {
		GlobalValue.strVideoIdSelected = nIdVideoSelected;
	}
	
	/* 將左方滑動選單收合記錄下來 */
	public static void writeLeftSlideMenuCollapseString() {
		// A null or empty map writes nothing and leaves any stored value as it was.
		if (GlobalValue.leftSlideMenuCollapseMap != null && GlobalValue.leftSlideMenuCollapseMap.size() >0) {
			JSONArray jArrBlockId = new JSONArray();
			JSONArray jArrgGroupPosition = new JSONArray();
			int nIndex = 0;
			
			// Keys come in HashMap order, not sorted; both arrays use the same nIndex, so each
			// block id stays paired with its group position by index. For example {3→1, 7→0}
			// yields blockId [3,7] and groupPosition [1,0], or both arrays in the other order.
			Iterator<Integer> iterator = leftSlideMenuCollapseMap.keySet().iterator();

			JSONObject jsonObject = new JSONObject();
			try {
				while (iterator.hasNext()) {
					int nblockId = iterator.next();
					jArrBlockId.put(nIndex, nblockId);
					jArrgGroupPosition.put(nIndex, leftSlideMenuCollapseMap.get(nblockId));
					nIndex++;
				}
				jsonObject.put("blockId", jArrBlockId);
				jsonObject.put("groupPosition", jArrgGroupPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.d("GS", jsonObject.toString());
			
			SharedPreferences.Editor authorSpref = AppConfig.GetInfo()
					.getSharedPreferences().edit();
			authorSpref.putString(GlobalValue.PARA_LEFT_SLIDE_MENU_COLLAPSE_SETTING,
					jsonObject.toString());
			// commit writes to storage on the calling thread before it returns.
			authorSpref.commit();
		}
	}

    // period for checking the unread count
    public static int getiCheckUnreadCountPeriod() {
        // A fixed value; nothing in this class changes it, and its unit isn't stated here.
        return 10000;
    }
}
