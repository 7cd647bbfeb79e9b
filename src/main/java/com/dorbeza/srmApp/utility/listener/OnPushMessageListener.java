package com.dorbeza.srmApp.utility.listener;

import java.util.List;

/**
 * Interface definition for a callback to be invoked when http post request finished.
 */
public interface OnPushMessageListener {
    /**
     * Server http post request push messageList finished
     * @param List<Integer> receiveMessageIdList data ID List
     * */
    public void removePushMessageFromDBFinished(List<Integer> receiveMessageIdList);

    /**
     * Server http post request push messageList finished
     */
    public void savePushMessageListToDBFinished();

    /**
     * Server http post request push messageDetail finished
    */
    public void savePushMessageDetailToDBFinished();

    /**
     * Server http post request push messageList Status finished
     * @param String message
    */
    public void saveCollectedStatusToDBFinished(String message);

    /**
     * Server http post request save like and Reply counts finished
     * @param String message
    */
    public void saveLikeAndReplyCountsToDBFinished(String message);

    /**
     * Server http post request get invalid hash code
    */
    public void onGetInvalidHashCode();

}
