package com.dorbeza.srmApp.utility.define;

import java.io.Serializable;

/**
 * the data structure for LeftDrawer's push category item
 * */
public class LeftDrawerPushCategoryItem implements Serializable {
	// Push Category's id
	public int nId;
	// Block's id
	public int nBlockId;
	// 缩略图
	public String strImage;
	// Category's 英文名
	public String strNameEn;
	// Category's 繁体名
	public String strNameTw;
	// Category's 简体名
	public String strNameCn;
	// type
	public String strMapping;
	// 排序
	public int nOrder;
	
	/**
	 * constructor 
	 */
	public LeftDrawerPushCategoryItem() {
		// Strings start empty, not null, and numbers start at 0, so an item whose block is never
		// set has nBlockId 0.
		nId = 0;
		nBlockId = 0;
		strImage = "";
		strNameEn = "";
		strNameTw = "";
		strNameCn = "";
		strMapping = "";
		nOrder = 0;
	}
}
