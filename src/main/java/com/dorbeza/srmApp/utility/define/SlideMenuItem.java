/*
 * Describes one slide-menu entry. It holds an id, an image given both as a string and as a
 * Drawable, a display name in three locales, a block id, mapping string, URL, action code, two
 * parent flags, an unread count, an order, a service type and a video name. One constructor fills
 * every field, mostly through the setters, and the getters return the stored values unchanged.
 * Three fields are also public, so callers can bypass the accessors for those.
 */
package com.dorbeza.srmApp.utility.define;

import android.graphics.drawable.Drawable;

public class SlideMenuItem
{
	/**
	 * Each private field is reached through a getter and setter pair below.
	 */
	private int iSlideMenuId;
	private String strSlideMenuImage;	
	/**
	 * Kept alongside strSlideMenuImage; the constructor stores both without deriving one from the
	 * other, so either may be null independently.
	 */
	private Drawable drawableSlideMenuImage;
	private String strSlideMenuName_en;
	private String strSlideMenuName_zh_tw;
	private String strSlideMenuName_zh_cn;
	private int iSlideMenuBlockId;
	private String strSlideMenuMapping;
	private String strSlideMenuUrl;
	private int iSlideMenuAction;
	private boolean bIsParent;
	private boolean bIsParentAsChild;
  private int iSlideMenuUnreadCount;
  /**
   * iItemOrder is public with no accessor, so reads and writes go straight to the field.
   * iServiceType and strVideoName are public too, but they also have accessors whose names differ
   * from the field names.
   */
  public int iItemOrder;
  public int iServiceType;
  public String strVideoName;
	
	/**
	 * The Drawable argument comes before the image string here, the reverse of the field order,
	 * and the localized names run en, zh_tw, zh_cn. Positional call sites must follow this
	 * signature, not the field list.
	 */
	public SlideMenuItem(int iSlideMenuId, Drawable drawableSlideMenuImage, String strSlideMenuImage, String strSlideMenuName_En,
			String strSlideMenuName_Zh_Tw, String strSlideMenuName_Zh_Cn, int iSlideMenuBlockId,
			String strSlideMenuMapping, String strSlideMenuUrl, int iSlideMenuAction, boolean bIsParent, boolean bIsParentAsChild,
			int iSlideMenuUnreadCount, int iItemOrder, int iServiceType, String strVideoName)
	{
		this.setiSlideMenuId(iSlideMenuId);
		this.setStrSlideMenuImage(strSlideMenuImage);

		// Base Info
		this.setStrSlideMenuName_en(strSlideMenuName_En);
		this.setStrSlideMenuName_zh_tw(strSlideMenuName_Zh_Tw);
		this.setStrSlideMenuName_zh_cn(strSlideMenuName_Zh_Cn);

		this.setiSlideMenuBlockId(iSlideMenuBlockId);
		this.setStrSlideMenuMapping(strSlideMenuMapping);
		this.setStrSlideMenuUrl(strSlideMenuUrl);
		this.setiSlideMenuAction(iSlideMenuAction);
		this.setbIsParent(bIsParent);
		this.setbIsParentAsChild(bIsParentAsChild);
		this.setDrawableSlideMenuImage(drawableSlideMenuImage);
		this.setiSlideMenuUnreadCount(iSlideMenuUnreadCount);
    // Assigned directly because iItemOrder has no setter.
    this.iItemOrder = iItemOrder;
    this.setiSlideMenuServiceType(iServiceType);
    this.setStrSlideMenuVideoName(strVideoName);
	}

	public String getStrSlideMenuImage()
	{
		return strSlideMenuImage;
	}

	public void setStrSlideMenuImage(String strSlideMenuImage)
	{
		this.strSlideMenuImage = strSlideMenuImage;
	}

	public String getStrSlideMenuName_en()
	{
		return strSlideMenuName_en;
	}

	public void setStrSlideMenuName_en(String strSlideMenuName_en)
	{
		this.strSlideMenuName_en = strSlideMenuName_en;
	}

	public String getStrSlideMenuName_zh_tw()
	{
		return strSlideMenuName_zh_tw;
	}

	public void setStrSlideMenuName_zh_tw(String strSlideMenuName_zh_tw)
	{
		this.strSlideMenuName_zh_tw = strSlideMenuName_zh_tw;
	}

	public String getStrSlideMenuName_zh_cn()
	{
		return strSlideMenuName_zh_cn;
	}

	public void setStrSlideMenuName_zh_cn(String strSlideMenuName_zh_cn)
	{
		this.strSlideMenuName_zh_cn = strSlideMenuName_zh_cn;
	}

	public int getiSlideMenuBlockId()
	{
		return iSlideMenuBlockId;
	}

	public void setiSlideMenuBlockId(int iSlideMenuBlockId)
	{
		this.iSlideMenuBlockId = iSlideMenuBlockId;
	}

	public String getStrSlideMenuMapping()
	{
		return strSlideMenuMapping;
	}

	public void setStrSlideMenuMapping(String strSlideMenuMapping)
	{
		this.strSlideMenuMapping = strSlideMenuMapping;
	}

	public String getStrSlideMenuUrl()
	{
		return strSlideMenuUrl;
	}

	public void setStrSlideMenuUrl(String strSlideMenuUrl)
	{
		this.strSlideMenuUrl = strSlideMenuUrl;
	}

	public int getiSlideMenuAction()
	{
		return iSlideMenuAction;
	}

	public void setiSlideMenuAction(int iSlideMenuAction)
	{
		this.iSlideMenuAction = iSlideMenuAction;
	}

	public boolean getbIsParent()
	{
		return bIsParent;
	}

	public void setbIsParent(boolean bIsParent)
	{
		this.bIsParent = bIsParent;
	}

	/**
	 * The two parent flags are stored independently; nothing here checks how they combine.
	 */
	public boolean getbIsParentAsChild()
	{
		return bIsParentAsChild;
	}

	public void setbIsParentAsChild(boolean bIsParentAsChild)
	{
		this.bIsParentAsChild = bIsParentAsChild;
	}

	public int getiSlideMenuId()
	{
		return iSlideMenuId;
	}

	public void setiSlideMenuId(int iSlideMenuId)
	{
		this.iSlideMenuId = iSlideMenuId;
	}

	public Drawable getDrawableSlideMenuImage()
	{
		return drawableSlideMenuImage;
	}

	public void setDrawableSlideMenuImage(Drawable drawableSlideMenuImage)
	{
		this.drawableSlideMenuImage = drawableSlideMenuImage;
	}
	

  /**
   * Returns whatever count was last set; the class neither computes nor clamps it, so zero or
   * negative values pass through.
   */
  public int getiSlideMenuUnreadCount()
  {
    return iSlideMenuUnreadCount;
  }

  public void setiSlideMenuUnreadCount(
      int iSlideMenuUnreadCount)
  {
    this.iSlideMenuUnreadCount = iSlideMenuUnreadCount;
  }

  /**
   * Reads the public iServiceType field, so direct writes to that field show up here.
   */
  public int getiSlideMenuServiceType()
  {
    return iServiceType;
  }

  public void setiSlideMenuServiceType(int iServiceType)
  {
    this.iServiceType = iServiceType;
  }

  /**
   * Returns the public strVideoName field, which is null if the constructor received null.
   */
  public String getStrSlideMenuVideoName()
  {
    return strVideoName;
  }

  public void setStrSlideMenuVideoName(String strVideoName)
  {
    this.strVideoName = strVideoName;
  }


}
