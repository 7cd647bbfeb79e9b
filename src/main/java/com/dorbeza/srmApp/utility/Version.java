package com.dorbeza.srmApp.utility;

import android.util.Log;

public class Version {
	/**
	 * Right-side (server) greater than left-side (current), return true, otherwise false.
	 * Versions with a different number of parts return false.
	 * 
	 * Parameter form like "1.2.3", "1.2" or "1"
	 */
	public static boolean upgrade(String strCurrentVersion,
			String strServerVersion) {
		boolean bServerVersionGreater = false;

		String[] arStrCurrentVersion = strCurrentVersion.split("\\.");
		String[] arStrServerVersion = strServerVersion.split("\\.");

		if (arStrCurrentVersion.length != arStrServerVersion.length) {
			return bServerVersionGreater;
		}

		// The first differing part decides, compared as numbers: current "1.9" against server
		// "1.10" gives true. Equal versions give false.
		for (int i = 0; i < arStrCurrentVersion.length; i++) {
			Log.d("VersionCheck", "for i = " + i + "arStrServerVersion = "
					+ arStrServerVersion[i] + ", arStrCurrentVersion = "
					+ arStrCurrentVersion[i]);
			// A part that is not an integer, such as "2a", throws NumberFormatException.
			if (Integer.parseInt(arStrServerVersion[i]) == Integer
					.parseInt(arStrCurrentVersion[i])) {
				continue;
			}

			if (Integer.parseInt(arStrServerVersion[i]) > Integer
					.parseInt(arStrCurrentVersion[i])) {
				bServerVersionGreater = true;
			}

			break;
		}

		return bServerVersionGreater;
	}
}
