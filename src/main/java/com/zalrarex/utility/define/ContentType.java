/*
 * Single-character codes '0' through '7' for message content kinds, held in char fields such as
 * ChatItem.chContentType and LastMsgItem.chContentType.
 */
package com.zalrarex.utility.define;

public class ContentType {
	public static final char TEXT='0';
	public static final char IMAGE='1';
	public static final char LOCATION='2';
	public static final char HTML_PUSHMSG='3';
	public static final char GROUP_ALERT='4';
	public static final char STICKERS='5';
	public static final char URL='6';
	public static final char XML='7';
}
