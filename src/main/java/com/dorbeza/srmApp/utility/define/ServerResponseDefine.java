package com.dorbeza.srmApp.utility.define;

/**
 * Response codes come in pairs: success, then error one higher (0x60/0x61, 0x62/0x63).
 */
public class ServerResponseDefine 
{
	// Server Respone Code define.
	// Respone Left Slide Menu Action Define.
	public static final Byte RESP_GET_LEFT_SLIDE_SUCCESS = 0X60;
	public static final Byte RESP_GET_LEFT_SLIDE_ERROR = 0X61;	
	
	// Respone Multi Role Actiond  Define.
	public static final Byte RESP_GET_MULTI_ROLE_SUCCESS = 0X62;
	public static final Byte RESP_GET_MULTI_ROLE_ERROR = 0X63;	
	
}
