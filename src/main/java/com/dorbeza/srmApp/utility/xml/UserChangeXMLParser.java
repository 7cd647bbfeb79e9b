/*
 * Pull-parses the XML text and creates one UserChangeItem for each "role" start tag, passing the
 * attributes empid, bi, bu, lob and name in that order. A missing attribute arrives as null.
 * Errors are logged and the roles read so far are returned, so the result is never null.
 */
package com.dorbeza.srmApp.utility.xml;

import android.util.Log;
import android.util.Xml;

import com.dorbeza.srmApp.utility.define.UserChangeItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析多重身份XML (vendorIDs.jsp)：
 * &lt;roles&gt;&lt;role empid="" bi="" bu="" lob="" name=""/&gt;...&lt;/roles&gt;
 */
public class UserChangeXMLParser {

	private static final String TAG = "UserChangeXMLParser";

	public static List<UserChangeItem> parser(String strXml) {
		List<UserChangeItem> userChangeItems = new ArrayList<UserChangeItem>();
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(strXml));
			// The loop stops at END_DOCUMENT, so roles at any depth are collected.
			for (int nEvent = xmlParser.getEventType(); nEvent != XmlPullParser.END_DOCUMENT; nEvent = xmlParser.next()) {
				if (nEvent == XmlPullParser.START_TAG && "role".equals(xmlParser.getName())) {
					userChangeItems.add(new UserChangeItem(xmlParser.getAttributeValue(null, "empid"), xmlParser.getAttributeValue(null, "bi"),
							xmlParser.getAttributeValue(null, "bu"), xmlParser.getAttributeValue(null, "lob"), xmlParser.getAttributeValue(null, "name")));
				}
			}
		} catch (Exception e) {
			// A failure partway through keeps the roles read before it; if the error comes after
			// two roles, those two are returned. A null strXml fails at once and yields an empty
			// list.
			Log.e(TAG, "多重身份XML解析失敗", e);
		}
		return userChangeItems;
	}
}
