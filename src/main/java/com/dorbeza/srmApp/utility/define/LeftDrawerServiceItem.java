package com.dorbeza.srmApp.utility.define;

import java.io.Serializable;

/**
 * the data structure for LeftDrawer's service item
 * */
public class LeftDrawerServiceItem implements Serializable {
	// service's id
	public int nId;
	// Block's id
	public int nBlockId;
	// 缩略图
	public String strImage;
	// service's name
	public String strNameEn;
	// service's name
	public String strNameTw;
	// service's name
	public String strNameCn;
	// URL
	public String strUrl;
	// Action
	public int nAction;
	// Order 
	public int nOrder;
	
	/**
	 * constructor 
	 */
	public LeftDrawerServiceItem() {
		// Strings start empty, not null, so an unfilled item can be read without null checks.
		nId = 0;
		nBlockId = 0;
		strImage = "";
		strNameEn = "";
		strNameTw = "";
		strNameCn = "";
		strUrl = "";
		// nAction starts at 1, unlike the other numeric fields, which start at 0.
		nAction = 1;
		nOrder = 0;
	}
}
