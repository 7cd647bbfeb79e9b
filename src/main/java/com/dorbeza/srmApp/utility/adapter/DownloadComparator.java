/*
 * Orders download items newest first by parsing their creation time strings as longs; a
 * non-numeric time makes compare throw NumberFormatException.
 */
package com.dorbeza.srmApp.utility.adapter;

import com.dorbeza.srmApp.utility.define.DownloadMessageItem;

import java.util.Comparator;

public class DownloadComparator implements Comparator<DownloadMessageItem> {
	// newest creation time first
	@Override  
	public int compare(DownloadMessageItem o1, DownloadMessageItem o2) {
			if(Long.parseLong(o1.m_strCreateTime) > Long.parseLong(o2.m_strCreateTime))
				return -1;
			if(Long.parseLong(o1.m_strCreateTime) < Long.parseLong(o2.m_strCreateTime))
			    return 1;
			return 0;
	}
}
