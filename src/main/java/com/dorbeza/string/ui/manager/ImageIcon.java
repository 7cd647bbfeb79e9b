/*
 * Holds one emoji or sticker entry: the drawable resource name, the text code that ParseEmojiImage
 * matches, and the resolved drawable id. Without an equals override, instances compare by
 * identity, which matters when they are used as sticker map keys.
 */
package com.dorbeza.string.ui.manager;

/**
 * <b>Classfunction:</b>
 * image icon description<br/>
 */
public class ImageIcon {
	private String m_strName = "";
	private String m_strCode = "";
	private int m_nResourcesId = 0;
	/**
	 * Height and width are set only by the five-argument constructor and stay 0 otherwise.
	 */
	private int m_nHight = 0;
	private int m_nWidth = 0;

	public ImageIcon(String iName, String iCode, int iResourcesId) {
		this.m_strName = iName;
		this.m_strCode = iCode;
		this.m_nResourcesId = iResourcesId;
	}

	public ImageIcon(String iName, String iCode, int iResourcesId, int iHight,
			int iWidth) {
		this.m_strName = iName;
		this.m_strCode = iCode;
		this.m_nResourcesId = iResourcesId;
		this.m_nHight = iHight;
		this.m_nWidth = iWidth;
	}

	/**
	 * Obtain icon name
	 * 
	 * @return
	 */
	public String GetIconName() {
		return m_strName;
	}

	/**
	 * Obtain icon code
	 * 
	 * @return
	 */
	public String GetIconCode() {
		return m_strCode;
	}

	/**
	 * Obtain icon resources id
	 * 
	 * @return
	 */
	public int GetIconResId() {
		return m_nResourcesId;
	}

}
