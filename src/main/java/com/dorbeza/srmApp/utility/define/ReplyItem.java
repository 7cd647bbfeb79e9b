/*
 * Plain mutable record for one reply to a message: the replier's name and employee id, the comment
 * text and time, plus numeric ids, a sequence number and a profile version, each read and written
 * through its own getter and setter.
 */
package com.dorbeza.srmApp.utility.define;

public class ReplyItem
{
	private long intId;
	private long intMsgId;
	private int intSequence;
  private int intProfileVer;
	private String strEmpName;
	private String strCommentTime;
	private String strEmpId;
	private String strComment;
	
	public ReplyItem()
	{
		
	}
	
	/**
	 * Fills only the four text fields; the id, message id, sequence and profile version stay 0
	 * until their setters run.
	 */
	public ReplyItem(String strEmpName, String strCommentTime, String strEmpId , String strComment)
	{
		setStrEmpName(strEmpName);
	  setStrCommentTime(strCommentTime);
		setStrEmpId(strEmpId);
	  setStrComment(strComment);
	}

	public long getIntId() {
		return intId;
	}

	public void setIntId(long intId) {
		this.intId = intId;
	}

	/**
	 * This accessor pair reads and writes the intMsgId field, though the method names drop the int
	 * prefix.
	 */
	public long getMsgId() {
		return intMsgId;
	}

	public void setMsgId(long msgId) {
		this.intMsgId = msgId;
	}

	public int getIntSequence() {
		return intSequence;
	}

	public void setIntSequence(int intSequence) {
		this.intSequence = intSequence;
	}

  public int getIntProfileVer() {
    return intProfileVer;
  }

  public void setIntProfileVer(int intProfileVer) {
    this.intProfileVer = intProfileVer;
  }

	public String getStrEmpName() {
		return strEmpName;
	}



	public void setStrEmpName(String strEmpName) {
		this.strEmpName = strEmpName;
	}



	public String getStrCommentTime() {
		return strCommentTime;
	}



	public void setStrCommentTime(String strCommentTime) {
		this.strCommentTime = strCommentTime;
	}



	public String getStrEmpId() {
		return strEmpId;
	}



	public void setStrEmpId(String strEmpId) {
		this.strEmpId = strEmpId;
	}



	public String getStrComment() {
		return strComment;
	}



	public void setStrComment(String strComment) {
		this.strComment = strComment;
	}
	
	
}
