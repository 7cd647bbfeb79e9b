package com.dorbeza.srmApp.utility.define;

import java.io.Serializable;

/**
 * the data structure for LeftDrawer's block item 
 * */
public class LeftDrawerBlockItem implements Serializable {
	// Block's id
	public int nId;
	// 缩略图
	public String strImage;
	// Block's 英文名
	public String strNameEn;
	// Block's 繁体名
	public String strNameTw;
	// Block's 简体名
	public String strNameCn;
	// 排序
	public int nOrder;
	
	/**
	 * constructor 
	 */
	public LeftDrawerBlockItem() {
		// Strings start empty, not null, and numbers start at 0, so an unfilled item can be read
		// without null checks.
		nId = 0;
		strImage = "";
		strNameEn = "";
		strNameTw = "";
		strNameCn = "";
		nOrder = 0;
	}
}
