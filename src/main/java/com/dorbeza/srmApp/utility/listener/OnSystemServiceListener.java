package com.dorbeza.srmApp.utility.listener;

/**
 * Interface definition for a callback to be invoked when http post request finished.
 */
public interface OnSystemServiceListener {
    /**
     * Server http post request get ImNotification finished
     * @param int iCount ImNotification count
     * */
    public void onGetImNotificationCount(int iCount);
    /**
     * Each count callback passes the count for its own notification kind, the same shape as
     * onGetImNotificationCount above.
     */
    public void onGetPushMsgSocailNetworkNotificationCount(int iCount);
    public void onGetInvalidHashCode();
    public void onGetVersionInfo(boolean bAutoUpdate, String strVersion, String strDescription, String strLink);

    public void onChangeMenuJsno();
    public void onInstandMsgNotification(int iCount);
}
