/*
 * Holds one push message and lets Android pass it between components as a Parcelable. Its text,
 * type, creation and send timestamps, status, extra payload fields and like, reply, gift and
 * collected state are all kept as strings or ints. writeToParcel flattens the fields into a
 * Parcel, and CREATOR.createFromParcel builds a new instance by reading them back in the same
 * sequence, so together the two methods define one wire layout. All fields are public and mutable,
 * and updateLikeAndReplyCounts is the only method that changes state after construction.
 */
package com.dorbeza.srmApp.utility.define;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessageItem implements Parcelable
{
	/**
	 * Fields from here through m_strExtraType have no initializer, so they stay null unless set;
	 * Parcel.writeString and readString carry null through unchanged.
	 */
	public String m_strMessageId;
	public String m_strMessageText;
	public String m_strMessageType;
	public String m_strCreateDate;
	public String m_strCreateTime;
	public String m_strSendDate;
	public String m_strSendTime;
	public String m_strStatus;
	public String m_strExtraId;
	public String m_strExtraType;
	/**
	 * From here on, fields carry declared defaults: the status flags start as the strings "false"
	 * rather than booleans, and feedback starts as "Y".
	 */
	public String m_strExtraData = "";
	public String m_strLikeStatus = "false";
	public String m_strGiftStatus = "false";
	public String m_strCollectedStatus = "false";
	public int m_iLikeCounts = 0;
	public int m_iReplyCounts = 0;
	public String m_strFeedback = "Y";
	public String m_strExtraMsg = "";
	public String m_strSenderID = "";
	public String m_strSendCategory = "";

	/**
	 * Parcel data is positional, so each read here must use the same type and position as the
	 * matching write in writeToParcel. Otherwise every later field shifts and gets the wrong
	 * value; the two ints come right after the thirteenth string.
	 */
	public static final Parcelable.Creator<PushMessageItem> CREATOR = new Creator<PushMessageItem>() {
		public PushMessageItem createFromParcel(Parcel source)
		{
			PushMessageItem msg = new PushMessageItem();
			msg.m_strMessageId = source.readString();
			msg.m_strMessageText = source.readString();
			msg.m_strMessageType = source.readString();
			msg.m_strCreateDate = source.readString();
			msg.m_strCreateTime = source.readString();
			msg.m_strSendDate = source.readString();
			msg.m_strSendTime = source.readString();
			msg.m_strStatus = source.readString();
			msg.m_strExtraId = source.readString();
			msg.m_strExtraType = source.readString();
			msg.m_strExtraData = source.readString();
			msg.m_strLikeStatus = source.readString();
			msg.m_strCollectedStatus = source.readString();
			msg.m_iLikeCounts = source.readInt();
			msg.m_iReplyCounts = source.readInt();
			msg.m_strFeedback = source.readString();
			msg.m_strCollectedStatus = source.readString();
			msg.m_strGiftStatus = source.readString();
			msg.m_strExtraMsg = source.readString();
			msg.m_strSenderID = source.readString();
			msg.m_strSendCategory = source.readString();
			return msg;
		}

		// Required by Parcelable for arrays; returns an array of the requested size whose slots
		// are all null.
		public PushMessageItem[] newArray(int size)
		{
			return new PushMessageItem[size];
		}
	};

	/**
	 * Leaves the first ten fields null and the rest at their declared defaults; createFromParcel
	 * then overwrites every field.
	 */
	public PushMessageItem()
	{
	}

	/**
	 * Sets every field except m_strSenderID and m_strSendCategory, which keep their empty-string
	 * defaults.
	 */
	public PushMessageItem(String m_strMessageId, String m_strMessageText, String m_strMessageType,
			String m_strCreateDate, String m_strCreateTime, String m_strSendDate, String m_strSendTime,
			String m_strStatus, String m_strExtraId, String m_strExtraType, String m_strExtraData,
			String m_strLikeStatus, int m_iLikeCounts, int m_iReplyCounts,
			String m_strFeedback, String m_strCollectedStatus, String m_strGiftStatus, String m_strExtraMsg)
	{
		super();
		this.m_strMessageId = m_strMessageId;
		this.m_strMessageText = m_strMessageText;
		this.m_strMessageType = m_strMessageType;
		this.m_strCreateDate = m_strCreateDate;
		this.m_strCreateTime = m_strCreateTime;
		this.m_strSendDate = m_strSendDate;
		this.m_strSendTime = m_strSendTime;
		this.m_strStatus = m_strStatus;
		this.m_strExtraId = m_strExtraId;
		this.m_strExtraType = m_strExtraType;
		this.m_strExtraData = m_strExtraData;
		this.m_strLikeStatus = m_strLikeStatus;
		this.m_strGiftStatus = m_strGiftStatus;
		this.m_strCollectedStatus = "false";
		this.m_iLikeCounts = m_iLikeCounts;
		this.m_iReplyCounts = m_iReplyCounts;
		this.m_strFeedback = m_strFeedback;
		this.m_strCollectedStatus = m_strCollectedStatus;
		this.m_strExtraMsg = m_strExtraMsg;
	}

	/**
	 * The order of writes here defines the layout that CREATOR reads back; the flags argument is
	 * not consulted.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.m_strMessageId);
		dest.writeString(this.m_strMessageText);
		dest.writeString(this.m_strMessageType);
		dest.writeString(this.m_strCreateDate);
		dest.writeString(this.m_strCreateTime);
		dest.writeString(this.m_strSendDate);
		dest.writeString(this.m_strSendTime);
		dest.writeString(this.m_strStatus);
		dest.writeString(this.m_strExtraId);
		dest.writeString(this.m_strExtraType);
		dest.writeString(this.m_strExtraData);
		dest.writeString(this.m_strLikeStatus);
		dest.writeString(this.m_strCollectedStatus);
		dest.writeInt(this.m_iLikeCounts);
		dest.writeInt(this.m_iReplyCounts);
		dest.writeString(this.m_strFeedback);
		dest.writeString(this.m_strCollectedStatus);
		dest.writeString(this.m_strGiftStatus);
		dest.writeString(this.m_strExtraMsg);
		dest.writeString(this.m_strSenderID);
		dest.writeString(this.m_strSendCategory);
	}

	/**
	 * Both values replace the current counts rather than adding to them, and no range check is
	 * applied.
	 */
	public void updateLikeAndReplyCounts(int iLikeCounts, int iReplyCounts)
	{
		this.m_iLikeCounts = iLikeCounts;
		this.m_iReplyCounts = iReplyCounts;
	}

	/**
	 * Zero means the parceled data holds no file descriptors, since every field written is a
	 * string or an int.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}
}
