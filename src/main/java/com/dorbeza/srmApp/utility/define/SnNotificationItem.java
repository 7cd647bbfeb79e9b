/*
 * Holds one notification status entry as five strings: employee id, message id, status,
 * description and update time. All five are set by the single constructor, and each can be
 * replaced through its setter.
 */
package com.dorbeza.srmApp.utility.define;

public class SnNotificationItem 
{
	private String strEmpId;
	private String strMessageId;
	private String strStatus;
	private String strDiscription;
	private String updateTime;
	
	/**
	 * There is no no-argument constructor, so every instance starts with all five values supplied,
	 * possibly null.
	 */
	public SnNotificationItem(String strEmpId, String strMessageId,
			String strStatus, String strDiscription, String updateTime) {
		super();
		this.setStrEmpId(strEmpId);
		this.setStrMessageId(strMessageId);
		this.setStrStatus(strStatus);
		this.setStrDiscription(strDiscription);
		this.setUpdateTime(updateTime);
	}

	public String getStrEmpId() {
		return strEmpId;
	}

	public void setStrEmpId(String strEmpId) {
		this.strEmpId = strEmpId;
	}

	public String getStrMessageId() {
		return strMessageId;
	}

	public void setStrMessageId(String strMessageId) {
		this.strMessageId = strMessageId;
	}

	public String getStrStatus() {
		return strStatus;
	}

	public void setStrStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	public String getStrDiscription() {
		return strDiscription;
	}

	public void setStrDiscription(String strDiscription) {
		this.strDiscription = strDiscription;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
}
