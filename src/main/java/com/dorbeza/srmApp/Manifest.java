/*
 * Holds the app's custom permission name as a Java constant.
 */
package com.dorbeza.srmApp;

/**
 * AndroidManifest.xml 中的權限在此轉為Java程式碼
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.dorbeza.srmApp.permission.C2D_MESSAGE";
	}
}
