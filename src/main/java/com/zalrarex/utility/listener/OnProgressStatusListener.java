package com.zalrarex.utility.listener;

/**
 * setPostDataSize gives the total size. The long overload of postStatusReport then reports
 * uploaded sizes against that total.
 */
public interface OnProgressStatusListener {
	/**
	 * set data size of post request
	 * 
	 * @param postSize
	 */
	public abstract void setPostDataSize(long postSize);

	/**
	 * when status report, upload size increase
	 * 
	 * @param uploadSize
	 */
	public abstract void postStatusReport(long uploadSize);

	/**
	 * when status report, upload size increase
	 * 
	 * @param msg
	 * @param msgType
	 * @param SendStatus
	 */
	public abstract void postStatusReport(String msg, int msgType,
			long SendStatus);
}
