/*
 * Builds the service addresses the app calls, choosing for each one between a production address
 * and a test address by asking VersionControlManager.bIsProduction() on every call. Most getters
 * end with a test query parameter filled by getRandom(), so two calls to the same getter return
 * different strings. The test bases are static fields resolved through
 * VersionControlManager.getServerURL once, when the class is first initialized, and they are never
 * reassigned here. bIsAppServer reuses some of these addresses to decide whether a given address
 * belongs to the app's own hosts, and one static field holds a web view address that other code
 * sets and reads.
 */
package com.dorbeza.srmApp.utility.define;

import android.net.Uri;

import com.dorbeza.srmApp.version.VersionControlManager;

/**
 * @description: URL , 若需變更 只需變更此處.
 *
 */
public class URLDefine {
    /**
     * 產生 10 位數隨機數, 作為網址的 test 參數
     */

    public static long getRandom() {
        // Math.random() is in [0, 1), so the floored product runs from 0 to 8999999999, and adding
        // 1000000000 keeps the result between 1000000000 and 9999999999, always ten digits. Long
        // arithmetic is needed because the top value is beyond the int range.
        return (long)Math.floor(Math.random()*9000000000L)+1000000000L;
    }

    /**
     * Global Path for APPS services.
     */
    private static String strAppPortal = "https://app.vendor.example/apps/service"; // production

    /**
     * The production base ends with a slash, so production getters append their paths without a
     * leading one, while each test getter puts a slash in front of the path it adds to
     * strTestSTRING.
     */
    private static String strSTRING = "https://iim.vendor-tw.example/String_srm/CustMsgService/";
    /**
     * Like the other strTest fields, this is computed once during class initialization by calling
     * VersionControlManager; only the bIsProduction check in each getter is made per call.
     */
    private static String strTestAppPortal = VersionControlManager.getInstance().getServerURL("");

    private static String strTestSTRING = VersionControlManager.getInstance().getServerURL("");
    /**
     * Shared across the app through the static getter and setter below. It stays an empty string
     * until setStrWebViewURL is called, and then holds the last value passed in.
     */
    private static String strWebViewURL = "";
    /**
     * Test base with no path, used by getAppMenuImageUrl, which appends its own path.
     */
    private static String strTestAppsServerOnlyURL = VersionControlManager.getInstance().getServerURL("https://203.0.113.120");
    /**
     * Test base for the JSP-page getters; each one appends a slash and the page name.
     */
    private static String strTestAppsServerURL = VersionControlManager.getInstance().getServerURL("https://203.0.113.120/APPS/IM");
    private static String strTestStringServerURL = VersionControlManager.getInstance().getServerURL("https://203.0.113.64");

    public static String getVersionServiceURL()
    {
        String strUrl = (VersionControlManager.getInstance().bIsProduction() ? strAppPortal : strTestAppPortal) + "/app.access/GetAppVersion?test=" + getRandom();
        return strUrl;
    }

    /**
     * Whether the address is on a host of the app's own servers, the only hosts that get the
     * account and password in place of #{empid} and #{hash}.
     */
    public static boolean bIsAppServer(String strUrl) {
        // getHost returns null for input with no host part, such as a relative path, and the null
        // check in the loop then makes the method return false.
        String strHost = Uri.parse(strUrl).getHost();
        // Two entries are fixed production bases and one is a fixed session prefix; only the
        // unread-count address switches between production and test with bIsProduction. Its random
        // test value does not matter here, because only hosts are compared.
        for (String strServer : new String[] {strAppPortal, strSTRING, getDorbezaSessionURL(), getUrlGetUnreadCount()}) {
            // Each candidate goes through getServerURL before its host is taken, and hosts match
            // without regard to case, so scheme, port, path and query play no part.
            if (strHost != null && strHost.equalsIgnoreCase(Uri.parse(VersionControlManager.getInstance().getServerURL(strServer)).getHost()))
                return true;
        }
        return false;
    }

    //公司入口相關//
    public static String getDorbezaId() {
        // The random test value is appended before the whole address is passed to getServerURL,
        // unlike the portal getters, which add it after choosing a base.
        return VersionControlManager.getInstance().getServerURL("https://eip.vendor-tw.example/athena/vendorIDs.jsp?test=" + getRandom());
    }
    public static String getDorbezaLoginURL() {
        return VersionControlManager.getInstance().getServerURL("https://eip.vendor-tw.example/athena/vendorAU.jsp?");
    }
    public static String getDorbezaMenuItemList() {
        String strUrl = (VersionControlManager.getInstance().bIsProduction() ? strAppPortal : strTestAppPortal) + "/app.menu?test=" + getRandom();
        return strUrl;
    }
    /**
     * Like getDorbezaLoginURL, this returns a prefix ending in "?" for the caller to complete.
     */
    public static String getDorbezaSessionURL()   { return VersionControlManager.getInstance().getServerURL("https://eip.vendor-tw.example/getSession.jsp?"); }

    //主畫面相關//
    public static String getIndexMenuURL()
    {
        String strUrl = (VersionControlManager.getInstance().bIsProduction() ? strAppPortal : strTestAppPortal) + "/app.menu?test=" + getRandom();
        return strUrl;
    }

    public static String getStrWebViewURL() {
        return strWebViewURL;
    }

    public static void setStrWebViewURL(String strWebViewURL) {
        URLDefine.strWebViewURL = strWebViewURL;
    }

    //群組訊息相關//
    public static String getCardTypeFeildAnalytics() {
        // Production uses a full fixed address while test builds on strTestAppsServerURL. In both
        // cases getRandom() is added last, so it becomes the value of the test= key.
        return ((VersionControlManager.getInstance().bIsProduction())?"https://app.vendor-tw.example/APPS/IM/CardTypeFeildAnalytics.jsp?test=" : (strTestAppsServerURL+"/CardTypeFeildAnalytics.jsp?test=") )+ getRandom();
    }
    public static String getUrlGetUnreadCount()
    {
        return ((VersionControlManager.getInstance().bIsProduction())?"https://app.vendor-tw.example/APPS/IM/getUnreadCountNew.jsp?test=" : (strTestAppsServerURL+"/getUnreadCountNew.jsp?test=") )+ getRandom();
    }
    public static String getUrlGetUnreadList()
    {
        return ((VersionControlManager.getInstance().bIsProduction())?"https://app.vendor-tw.example/APPS/IM/getUnreadList.jsp?test=" : (strTestAppsServerURL+"/getUnreadList.jsp?test=") )+ getRandom();
    }
    public static String getUrlMessageRead()
    {
        return ((VersionControlManager.getInstance().bIsProduction() )?"https://app.vendor-tw.example/APPS/IM/readMessage.jsp?test=" : (strTestAppsServerURL+"/readMessage.jsp?test=") ) + getRandom() ;
    }
    public static String getUrlLikeMessage()
    {
        return ((VersionControlManager.getInstance().bIsProduction() )?strSTRING + "SayGood?test=" : strTestSTRING + "/SayGood?test=" ) + getRandom() ;
    }
    //即時訊息相關//
    public static String getUrlInstandMessage()
    {
        // Unlike most getters here, only the test branch carries a test parameter; the production
        // address ends at its path with no query string.
        StringBuilder sb = new StringBuilder();
        if(VersionControlManager.getInstance().bIsProduction()){
            sb.append(strAppPortal);
            sb.append("/vendorapp.access/setInstand");
        }else{
            sb.append(strTestAppsServerURL);
            sb.append("/instandMessage.jsp?test=");
            sb.append(getRandom());
        }
        return sb.toString();
    }
    public static String getUrlAddAppAnalystics() {
        StringBuilder sb = new StringBuilder();
        if(VersionControlManager.getInstance().bIsProduction()){
            sb.append(strAppPortal);
            sb.append("/vendorapp.access/addAppAnalytics");
        }else{
            sb.append(strTestAppsServerURL);
            sb.append("/instandMessage.jsp?test=");
            sb.append(getRandom());
        }
        return sb.toString();
    }
    public static String getUrlGetInstandMessage() {
        StringBuilder sb = new StringBuilder();
        if(VersionControlManager.getInstance().bIsProduction()){
            sb.append(strAppPortal);
            sb.append("/vendorapp.access/getInstand");
        }else{
            sb.append(strTestAppsServerURL);
            sb.append("/instandMessage.jsp?test=");
            sb.append(getRandom());
        }
        return sb.toString();
    }
    //收藏夾相關//
    public static String getUrlCollectMessage() {
        return ((VersionControlManager.getInstance().bIsProduction()) ?"https://app.vendor-tw.example/APPS/IM/collectionMessage.jsp?test=" :(strTestAppsServerURL+"/collectionMessage.jsp?test=") )+ getRandom();
    }
    //我的帳號//
    public static String getUrlChangePassword()
    {
        // The account getters below add no random value, so repeated calls return the same string
        // as long as bIsProduction does not change.
        return ((VersionControlManager.getInstance().bIsProduction()) ? strAppPortal : strTestAppPortal) + "/app.access/userChangePassword";
    }
    public static String getUrlForgotPassword()
    {
        return ((VersionControlManager.getInstance().bIsProduction()) ? strAppPortal : strTestAppPortal) + "/app.access/userResetPassword";
    }
    public static String getUrlUserPhotoUpload()
    {
        return ((VersionControlManager.getInstance().bIsProduction()) ? strAppPortal : strTestAppPortal) + "/app.access/userPhotoUpload";
    }
    public static String getUrlCustomPhotoUpload()
    {
        return ((VersionControlManager.getInstance().bIsProduction()) ? strAppPortal : strTestAppPortal) + "/app.access/userCustomPhotoUpload";
    }
    public static String getUrlUserInfo()
    {
        return ((VersionControlManager.getInstance().bIsProduction()) ? strAppPortal : strTestAppPortal) + "/app.access/userInfo";
    }
    //獎勵//
    public static String getUrlGiftMessage() {
        return ((VersionControlManager.getInstance().bIsProduction()) ?"https://app.vendor-tw.example/APPS/IM/collectionMessage.jsp?test=" :(strTestAppsServerURL+"/collectionMessage.jsp?test=") )+ getRandom();
    }
    //訊息留言與點讚//
    public static String getUrlGetMessageCommentList() {
        return ((VersionControlManager.getInstance().bIsProduction() )?strSTRING + "GetMessageResponseList?test=" : strTestSTRING + "/GetMessageResponseList?test=" ) +getRandom();
    }
    public static String getUrlAddMessageComment() {
        return ((VersionControlManager.getInstance().bIsProduction() )?strSTRING + "MessageResponse?test=" : strTestSTRING + "/MessageResponse?test=" ) + getRandom();
    }
    public static String getUrlGetMessageLikeList() {
        return ((VersionControlManager.getInstance().bIsProduction() )?strSTRING + "GetSayGoodList?test=" : strTestSTRING + "/GetSayGoodList?test=" ) +getRandom();
    }
    //用戶頭像//
    public static String getUrlGetSysUserPhoto() {
        return ((VersionControlManager.getInstance().bIsProduction())?"https://app.vendor-tw.example/APPS/IM/getSysuserphoto.jsp?test=" : (strTestAppsServerURL+"/getSysuserphoto.jsp?test=") )+ getRandom();
    }
    //聯絡人//
    public static String getUrlGetContactInfo(boolean isV3P4) {
        // isV3P4 picks between two contact pages, and both branches follow the same
        // production-or-test pattern with a random test value.
        if (isV3P4) {
            return ((VersionControlManager.getInstance().bIsProduction()) ?"https://app.vendor-tw.example/APPS/IM/getContactNewV3P4.jsp?test=" : (strTestAppsServerURL+"/getContactNewV3P4.jsp?test=") )+getRandom();
        } else {
            return ((VersionControlManager.getInstance().bIsProduction()) ?"https://app.vendor-tw.example/APPS/IM/getContactNewV3.jsp?test=" : (strTestAppsServerURL+"/getContactNewV3.jsp?test=") )+getRandom();
        }
    }
    public static String getUrlGetContactInfo() {
        return getUrlGetContactInfo(false);
    }

    //APP IMAGE //
    public static String getAppMenuImageUrl() {
        // No test parameter is added and the result ends with a slash, so callers can append an
        // image file name directly.
        return VersionControlManager.getInstance().bIsProduction() ? "https://app.vendor-tw.example/APPS/images/" : (strTestAppsServerOnlyURL + "/APPS/images/");
    }

    public static String getUrlDeleteMultiMsg() {
        return ((VersionControlManager.getInstance().bIsProduction()) ?strSTRING + "DeleteMsg?test=" : strTestSTRING+ "/DeleteMsg?test=") + getRandom();
    }
    public static String getUrlGetBroadcastContent() {
        return ((VersionControlManager.getInstance().bIsProduction()) ?strSTRING+ "GetBroadcastContent?test=" : strTestSTRING + "/GetBroadcastContent?test=")+ getRandom();
    }
    public static String getUrlGetBroadcastList() {
        return ((VersionControlManager.getInstance().bIsProduction()) ?strSTRING+ "GetBroadcastList?test=" : strTestSTRING + "/GetBroadcastList?test=")+ getRandom();
    }

    public static String getUrlValidHashByAdapter() {
        // The production path includes the app.access segment, while the test path adds the page
        // name straight to strTestAppPortal.
        return ((VersionControlManager.getInstance().bIsProduction()) ? (strAppPortal + "/app.access/validateGuid?test="): (strTestAppPortal + "/validateGuid?test=")) + getRandom();
    }
    public static String getUrlValidByAdapter()
    {
        return ((VersionControlManager.getInstance().bIsProduction()) ? (strAppPortal + "/app.access/validateAccount?test="): (strTestAppPortal + "/validateAccount?test=")) + getRandom();
    }
    public static String getUrlImMessageUnread()
    {
        // Uses its own pair of bases, a fixed production address and strTestStringServerURL,
        // instead of strSTRING or strTestSTRING.
        return ((VersionControlManager.getInstance().bIsProduction()) ?"https://iim.vendor-tw.example/StringMsgServer/CustMsgService/GetNewMsgBuddy?test=" : (strTestStringServerURL+"/StringMsgServer/CustMsgService/GetNewMsgBuddy?test=") )+ getRandom();
    }


}
