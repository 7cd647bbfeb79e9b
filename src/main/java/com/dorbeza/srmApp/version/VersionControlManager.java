package com.dorbeza.srmApp.version;

import com.dorbeza.srmApp.BuildConfig;

/**
 * Production or test servers. The JVM setting "dorbeza.server" (a base URL such as
 * http://127.0.0.1:8080) points the app at a stand-in server: then it is not production, and every
 * address the app calls keeps its path under that base.
 */
public class VersionControlManager {

	private final static String SERVER_SETTING = "dorbeza.server";

	private static VersionControlManager m_Instance = null;

	public static VersionControlManager getInstance() {
		if (m_Instance == null) {
			m_Instance = new VersionControlManager();
		}
		return m_Instance;
	}

	public boolean bIsProduction() {
		return System.getProperty(SERVER_SETTING) == null;
	}

	public boolean bIsDebug() {
		return BuildConfig.DEBUG;
	}

	/**
	 * The address under the setting's base (scheme and host replaced), or the address as given
	 * when the setting is unset.
	 */
	public String getServerURL(String strUrl) {
		String strServer = System.getProperty(SERVER_SETTING);
		if (strServer == null) {
			return strUrl;
		}
		return strServer + strUrl.replaceFirst("^[a-zA-Z]+://[^/]*", "");
	}
}
