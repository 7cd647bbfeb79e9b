/*
 * Keeps one shared OnPushRequestListener for the process. GetApi lazily creates a single
 * PushMagnager on first call, SetPushRequestListener stores the listener, and
 * GetPushRequestListener returns it, or null if none has been set.
 */
package com.zalrarex.utility.receive;

import com.zalrarex.utility.listener.OnPushRequestListener;

public class PushMagnager {
	private static PushMagnager m_Api;
	private OnPushRequestListener m_OnPushRequestListener = null;

	/**
	 * 取得PushMagnager物件
	 */
	public static PushMagnager GetApi() {
		if (m_Api == null)
			m_Api = new PushMagnager();
		return m_Api;
	}

	/**
	 * 設定OnPushRequestListener接口
	 * 
	 * @param objRequestListener
	 */
	public void SetPushRequestListener(
			OnPushRequestListener objRequestListener) {
		this.m_OnPushRequestListener = objRequestListener;
	}

	/**
	 * 取得OnPushRequestListener接口
	 */
	public OnPushRequestListener GetPushRequestListener() {
		return m_OnPushRequestListener;
	}

}
