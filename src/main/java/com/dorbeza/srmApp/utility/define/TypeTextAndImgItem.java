/*
 * Pairs a type label in three locales with an image string, all set by the constructor and each
 * changeable through a setter.
 */
package com.dorbeza.srmApp.utility.define;

public class TypeTextAndImgItem 
{
	private String strTypeText_Zh_Tw;
	private String strTypeText_En;
	private String strTypeText_Zh_Cn;
	private String strTypeImg;
	
	/**
	 * Arguments run zh_tw, en, zh_cn and then image, unlike the en, zh_tw, zh_cn order in
	 * SlideMenuItem, so positional calls must match this signature.
	 */
	public TypeTextAndImgItem(String strTypeText_Zh_Tw,
			String strTypeText_En, String strTypeText_Zh_Cn, String strTypeImg) 
	{
		super();
		this.setStrTypeText_Zh_Tw(strTypeText_Zh_Tw);
		this.setStrTypeText_En(strTypeText_En);
		this.setStrTypeText_Zh_Cn(strTypeText_Zh_Cn);
		this.setStrTypeImg(strTypeImg);
	}

	public String getStrTypeText_Zh_Tw() {
		return strTypeText_Zh_Tw;
	}

	public void setStrTypeText_Zh_Tw(String strTypeText_Zh_Tw) {
		this.strTypeText_Zh_Tw = strTypeText_Zh_Tw;
	}

	public String getStrTypeText_En() {
		return strTypeText_En;
	}

	public void setStrTypeText_En(String strTypeText_En) {
		this.strTypeText_En = strTypeText_En;
	}

	public String getStrTypeText_Zh_Cn() {
		return strTypeText_Zh_Cn;
	}

	public void setStrTypeText_Zh_Cn(String strTypeText_Zh_Cn) {
		this.strTypeText_Zh_Cn = strTypeText_Zh_Cn;
	}

	public String getStrTypeImg() {
		return strTypeImg;
	}

	public void setStrTypeImg(String strTypeImg) {
		this.strTypeImg = strTypeImg;
	}
	
}
