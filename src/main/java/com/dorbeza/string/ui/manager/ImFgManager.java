/*
 * Loads emoji and sticker icons from plist assets and settings from two properties assets, and
 * turns emoji codes in editable text into inline images. All caches are static, so every caller of
 * GetApi shares them. Each getter loads its cache on first use when the cache is empty, so no init
 * call is needed, and an empty result is read again on the next call. IniXML is the shared parser:
 * it turns each string entry into an ImageIcon and resolves its drawable id through getResId.
 * ParseEmojiImage relies on the emoji list built this way. newAlertDialog builds a one-button
 * alert dialog.
 */
package com.dorbeza.string.ui.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.Xml;
import android.widget.Toast;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.string.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImFgManager {
	/**
	 * Created lazily by GetApi.
	 */
	private static ImFgManager m_FgManager = null;
	// Emoji icon
	private static ArrayList<ImageIcon> m_arEmojiList = new ArrayList<ImageIcon>();
	// Stickers group
	private static LinkedHashMap<ImageIcon, ArrayList<ImageIcon>> m_mapStickersList = new LinkedHashMap<ImageIcon, ArrayList<ImageIcon>>();
	/**
	 * Key/value pairs from connsite.ini, filled by IniConfig on the first GetConnSite call.
	 */
	private static Properties m_proConnSite = new Properties();
	/**
	 * Key/value pairs from pushconfig.ini, filled by IniConfig on the first GetPushContentType
	 * call.
	 */
	private static Properties m_proConfig = new Properties();
	/**
	 * Tells IniXML how to name resources: emoji use "emoticon" plus the key text, and stickers use
	 * the string text itself.
	 */
	private static int TYPE_EMOJI = 0;
	private static int TYPE_STICKERS = 1;

	private static final String FILE_EMOJI_PLIST = "emoticons.plist";
	private static final String FILE_STICKERS_INI = "stickers.ini";
	private static final String FILE_STICKERS_PLIST = "stickers.plist";
	/**config file name*/
	private static final String FILE_CONNSITE = "connsite.ini";
	private static final String FILE_CONFIG = "pushconfig.ini";

	public static final String FILE_DOWN_LOAD_CONNECT_SITE = "FileDownLoad";
	public static final String FILE_UP_LOAD_CONNECT_SITE = "FileUpLoad";
	public static final String MSGSERVICE_CONNECT_SITE = "MsgServer";

	public static ImFgManager GetApi() {
		// Clearing the caches when the instance is first created makes the next getter reload them
		// from assets.
		if (m_FgManager == null) {
			m_FgManager = new ImFgManager();
			m_arEmojiList.clear();
			m_mapStickersList.clear();
		}
		return m_FgManager;
	}

	private void IniEmoji(Context icontext) {
		// Replaces the cached list with a newly parsed one; an unreadable asset leaves it empty.
		m_arEmojiList = IniXML(icontext, FILE_EMOJI_PLIST, TYPE_EMOJI);
	}

	private void IniStrickers(Context icontext) {
		ArrayList<ImageIcon> arStickersList = new ArrayList<ImageIcon>();
		// Top-level entries are sticker groups. Each group's name plus ".plist" names the asset
		// that holds its stickers, so a group named g is read from g.plist.
		arStickersList = IniXML(icontext,
				FILE_STICKERS_PLIST, TYPE_STICKERS);
		int i = 0;
		int size = arStickersList.size();
		for (i = 0; i < size; i++) {
			ImageIcon icon = arStickersList.get(i);
			String strFile = icon.GetIconName() + ".plist"; // add plist
			ArrayList<ImageIcon> arStickersList_Sub = new ArrayList<ImageIcon>();
			arStickersList_Sub = IniXML(icontext, strFile,
					TYPE_STICKERS);
			// LinkedHashMap keeps the groups in the order they appear in stickers.plist.
			m_mapStickersList.put(icon, arStickersList_Sub);
		}
	}

	private ArrayList<ImageIcon> IniXML(Context icontext, String XMLAsset,
                                        int type) {
		ArrayList<ImageIcon> tempList = new ArrayList<ImageIcon>();
		tempList.clear();

		// The whole asset is buffered first; a missing or unreadable asset leaves the buffer
		// empty, and an empty list is returned below.
		ByteArrayOutputStream arout = new ByteArrayOutputStream();
		AssetManager am = icontext.getAssets();
		try (InputStream in = am.open(XMLAsset)) {
			byte[] buffer = new byte[1024];
			int size = 0;
			while ((size = in.read(buffer)) > 0) {
				arout.write(buffer, 0, size);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// toString decodes the bytes with the platform default charset.
		String strConent = arout.toString();
		if (strConent.length() <= 0)
			return tempList;
		XmlPullParser parser = Xml.newPullParser();
		try {

			parser.setInput(new StringReader(strConent));

			int event = parser.getEventType();

			// curName holds the last tag opened or closed, so each TEXT event is credited to that
			// tag.
			String curName = "";
			String str = ""; // text of the "string" tag (icon code)
			String strKey = ""; // text of the "key" tag
			int resId = 0;

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					curName = parser.getName();
					if (curName.equals("key")) {
					} else if (curName.equals("string")) {
					}
					break;
				case XmlPullParser.END_TAG:
					curName = parser.getName();
					// Closing a key tag only keeps its text; an entry is emitted when a string tag
					// closes, using the latest key and string text.
					if (curName.equals("key")) {
					} else if (curName.equals("string")) {
						// add object; resource name is derived from the key for emoji
						String strName = str;
						if (type == TYPE_EMOJI) {
							strName = "emoticon" + strKey;
						}
						// getResId gives 0 when no drawable has that name; such entries are
						// skipped, and a short error toast is shown for each one.
						resId = this.getResId(strName, icontext);
						if (resId != 0)
							tempList.add(new ImageIcon(strName, str, resId));
						else {
							Toast.makeText(
									icontext,
									AppConfig.GetInfo().getString(
											R.string.emoticon_read_error),
									Toast.LENGTH_SHORT).show();
						}

					}
					break;
				case XmlPullParser.TEXT:
					String tmp = parser.getText();
					// Text that contains a newline is treated as whitespace between tags and
					// ignored.
					if (tmp.contains("\n")) {
					} else if (curName.equals("key")) {
						strKey = tmp;
					} else if (curName.equals("string")) {
						str = tmp;
					}
					break;

				default:
					break;
				}
				event = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// any other failure is swallowed and the items read so far are returned
			return tempList;
		}
	}

	/**
	 * get resource id
	 * 
	 * @param resName
	 * @param context
	 * @return
	 */
	public int getResId(String resName, Context context) {
		// getIdentifier returns 0 when this package has no drawable of that name, and any
		// exception also yields 0, so callers treat 0 as not found.
		int ResID = 0;
		try {
			ResID = context.getResources().getIdentifier(resName, "drawable",
					context.getPackageName());
		} catch (Exception e) {
			return ResID = 0;
		}
		return ResID;
	}

	/**
	 * get emotion list
	 * 
	 * @return
	 */
	public ArrayList<ImageIcon> GetEmojiList(Context icontext) {
		// An empty cache triggers a read of the emoji asset, so a missing asset is retried on
		// every call.
		if (m_arEmojiList.size() <= 0) {
			IniEmoji(icontext);
		}
		return m_arEmojiList;
	}

	/**
	 * get stickers map
	 * 
	 * @return
	 */
	public LinkedHashMap<ImageIcon, ArrayList<ImageIcon>> GetStickers(
			Context icontext) {

		// Loads all groups and their sticker lists on first use.
		if (m_mapStickersList.size() <= 0) {
			IniStrickers(icontext);
		}
		return m_mapStickersList;
	}

	/**
	 * get sticker key list
	 * 
	 * @return
	 */
	public ArrayList<ImageIcon> GetStickersKey(Context icontext) {
		if (m_mapStickersList.size() <= 0) {
			IniStrickers(icontext);
		}
		// Returns a new list of the group keys in map order, or null when no group was loaded.
		if (m_mapStickersList.size() > 0) {
			ArrayList<ImageIcon> ListSitcker = new ArrayList<ImageIcon>();
			ListSitcker.clear();
			for (ImageIcon keyname : m_mapStickersList.keySet()) {
				ListSitcker.add(keyname);
			}
			return ListSitcker;
		}
		return null;
	}

	/**
	 * get the sticker list of a group
	 * 
	 * @param icon
	 * @return
	 */
	public ArrayList<ImageIcon> GetStickersList(Context icontext, ImageIcon icon) {
		if (m_mapStickersList.size() <= 0) {
			IniStrickers(icontext);
		}
		// The lookup relies on ImageIcon's default identity equality, so icon must be one of the
		// map's own key objects, such as one from GetStickersKey; any other object yields null.
		if (m_mapStickersList.size() > 0)
			return m_mapStickersList.get(icon);
		return null;
	}

	/**
	 * Parse emoji images in text
	 * 
	 * @param icontext
	 *            context
	 * @param itext
	 *            editable value
	 * @return end index of the last matched icon
	 */
	public int ParseEmojiImage(Context icontext, Editable itext) {
		if (m_arEmojiList.size() <= 0) {
			IniEmoji(icontext);
		}
		int iResult = 0;
		int iSize = itext.length();
		if (iSize <= 0)
			return 0;
		String strText = itext.toString();
		boolean isSame = false;

		int i = 0;
		int iEmjoiSize = m_arEmojiList.size();
		int iStart = 0;
		// At each position, emoji codes are tried in list order and the first full match wins.
		for (i = 0; i < iSize; i++) {
			int j = 0;
			for (j = 0; j < iEmjoiSize; j++) {
				int iCodeSize = m_arEmojiList.get(j).GetIconCode().length();
				String strCode = m_arEmojiList.get(j).GetIconCode();
				if (strText.charAt(i) != strCode.charAt(0)) {
					continue;
				}
				// Skips codes longer than the rest of the text, so the comparison below stays
				// inside the string.
				if (iSize - i < iCodeSize)
					continue;
				int nm = 0;
				for (nm = 0; nm < iCodeSize; nm++) {
					if (strText.charAt(i + nm) != strCode.charAt(nm)) {
						isSame = false;
						break;
					} else {
						isSame = true;
					}
					if (nm == 0)
						iStart = i + nm;
				}

				// Example: for text "ab:)" and a code ":)", the match is at i=2, so iStart=2 and
				// iResult=4. The span covers indexes 2 and 3, and i becomes 3, so scanning resumes
				// at 4.
				if (isSame) {
					iResult = iStart + iCodeSize;
					i = iResult - 1;
					int icon_id = m_arEmojiList.get(j).GetIconResId();
					Drawable dra = icontext.getResources()
							.getDrawable(icon_id);
					dra.setBounds(0, 0, dra.getIntrinsicWidth(),
							dra.getIntrinsicHeight());
					itext.setSpan(new ImageSpan(dra), iStart,
							iResult, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}

			}
		}
		// This is the end index of the last span placed, or 0 when nothing matched.
		return iResult;
	}

	private void IniConfig(Context icontext, String strName) {
		AssetManager am = icontext.getAssets();
		try (InputStream in = am.open(strName)) {
			// The file name picks the target: connsite.ini fills m_proConnSite, and any other name
			// fills m_proConfig. Each is cleared before loading, so a reload does not keep old
			// keys.
			if (FILE_CONNSITE.equals(strName)) {
				m_proConnSite.clear();
				m_proConnSite.load(in);
			} else {
				m_proConfig.clear();
				m_proConfig.load(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Obtain connection site setting
	 * 
	 * @param icontext
	 *            set up context
	 * @param strkey
	 *            key
	 * @return
	 */
	public String GetConnSite(Context icontext, String strkey) {
		if (m_proConnSite == null || m_proConnSite.size() <= 0) {
			IniConfig(icontext, FILE_CONNSITE);
		}
		// Properties.getProperty returns null for a missing key.
		return m_proConnSite.getProperty(strkey);
	}

	/**
	 * Get push content setting
	 * 
	 * @param icontext
	 *            ctx
	 * @param strkey
	 *            key
	 * @return cnt value
	 */
	public String GetPushContentType(Context icontext, String strkey) {
		if (m_proConfig == null || m_proConfig.size() <= 0) {
			IniConfig(icontext, FILE_CONFIG);
		}
		// A missing key yields "undefined" instead of null.
		return m_proConfig.getProperty(strkey, "undefined");
	}
	
	
	public AlertDialog newAlertDialog(Context context, String title, String msg, DialogInterface.OnClickListener dialogCallBack)
	{
		// The dialog is built but not shown, so the caller must call show(); its single positive
		// button runs dialogCallBack.
		return new AlertDialog.Builder(context)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(AppConfig.GetInfo().getString(R.string.button_label_ok),dialogCallBack)
			.create();
	}
}
