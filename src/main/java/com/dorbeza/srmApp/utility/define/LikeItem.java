/*
 * Holds one like record: employee name, employee id, a profile version and a like time, each read
 * and written through plain getters and setters.
 */
package com.dorbeza.srmApp.utility.define;

public class LikeItem {
	private String strEmpName;
	private String strEmpId;
	private int intProfileVer;
	private String strLikeTime;
	
	/**
	 * Leaves all strings null and intProfileVer at 0.
	 */
	public LikeItem() {
		
	}
	
	/**
	 * Goes through the setters; intProfileVer isn't set here and stays 0 until setIntProfileVer is
	 * called.
	 */
	public LikeItem(String strEmpName, String strEmpId, String strLikeTime) {
		this.setStrEmpName(strEmpName);
		this.setStrEmpId(strEmpId);
		this.setStrLikeTime(strLikeTime);
	}

	public String getStrEmpName() {
		return strEmpName;
	}

	public void setStrEmpName(String strEmpName) {
		this.strEmpName = strEmpName;
	}

	public String getStrEmpId() {
		return strEmpId;
	}

	public void setStrEmpId(String strEmpId) {
		this.strEmpId = strEmpId;
	}

	public int getIntProfileVer() {
		return intProfileVer;
	}

	public void setIntProfileVer(int intProfileVer) {
		this.intProfileVer = intProfileVer;
	}

	public String getStrLikeTime() {
		return strLikeTime;
	}

	public void setStrLikeTime(String strLikeTime) {
		this.strLikeTime = strLikeTime;
	}
}
