package com.dorbeza.srmApp.utility.listener;

/**
 * Interface definition for a callback to be invoked when http post request finished.
 */
public interface OnHttpPostRequestListener {
    /**
     * http post request finished
     * @param byte iSystemAction the user Action
     * @param String strUrl the Url address
     * @param String strJson the jsonArray String
     */
    public void OnHttpResponse(Byte iSystemAction, String strUrl,  String strJson);
}
