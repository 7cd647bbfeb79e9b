/*
 * Carries six string fields of one downloaded message item and lets Android pass it between
 * components as a Parcelable. writeToParcel and the CREATOR's createFromParcel must handle the
 * fields in the same order, because a Parcel stores values by position and not by name. The copy
 * constructor duplicates all six fields from another item.
 */
package com.dorbeza.srmApp.utility.define;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadMessageItem implements Parcelable {
	public String m_strMessageId;
	public String m_strFileName;
	public String m_strFilePath;
	public String m_strFileType;
	public String m_strFolder;
	public String m_strCreateTime;
	
	public DownloadMessageItem() {
		
	}
	
	/**
	 * Copies field by field; passing a null item throws NullPointerException.
	 */
	public DownloadMessageItem(DownloadMessageItem item) {
		m_strMessageId = item.m_strMessageId;
		m_strFileName = item.m_strFileName;
		m_strFilePath = item.m_strFilePath;
		m_strFileType = item.m_strFileType;
		m_strFolder = item.m_strFolder;
		m_strCreateTime = item.m_strCreateTime;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel; swapping two lines
		// on one side would silently swap their values instead of failing.
		dest.writeString(m_strMessageId);
		dest.writeString(m_strFileName);
		dest.writeString(m_strFilePath);
		dest.writeString(m_strFileType);
		dest.writeString(m_strFolder);
		dest.writeString(m_strCreateTime);
	}
	
	public static final Parcelable.Creator<DownloadMessageItem> CREATOR 
			= new Parcelable.Creator<DownloadMessageItem>() {
		
		@Override
		public DownloadMessageItem createFromParcel(Parcel source) {
			DownloadMessageItem item = new DownloadMessageItem();
			item.m_strMessageId = source.readString();
			item.m_strFileName = source.readString();
			item.m_strFilePath = source.readString();
			item.m_strFileType = source.readString();
			item.m_strFolder = source.readString();
			item.m_strCreateTime = source.readString();
			return item;
		}

		@Override
		public DownloadMessageItem[] newArray(int size) {
			return new DownloadMessageItem[size];
		}
	};
}
