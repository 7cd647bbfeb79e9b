/*
 * Charset name and two timeout values, kept as non-final statics, so any code can change them at
 * run time.
 */
package com.zalrarex.utility.define;

public class HttpDefine {
	public static String CHARSET_NAME_UTF8 = "UTF-8"; 
	public static int CONNECTION_TIMEOUT =10000;
	public static int SOCKET_TIMEOUT =60000;
}
