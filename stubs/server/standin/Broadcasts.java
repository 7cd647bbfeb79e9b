package standin;

/*
 * The broadcast messages (stand-in server state), shared by the SRM side and the IM side
 * (SrmSide.broadcasts): one chat per recipient, with ChatID, MessageID, Title, Content,
 * ContentType, ViaAccount (the message type), ExtraMsg, DataTime, IsRead and ToPhone; likes and
 * replies per MessageID; the instant flags. Seeded from stubs/data/broadcasts.json ("#{server}" = the
 * base; no DataTime = now).
 */

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Broadcasts {

	public final List<JSONObject> chats = new ArrayList<>();
	/** MessageID → account → time of the like. */
	public final Map<String, Map<String, String>> likes = new LinkedHashMap<>();
	/** MessageID → replies {Id, Sequence, Account, Time, Response}. */
	public final Map<String, List<JSONObject>> replies = new LinkedHashMap<>();
	/** account → MessageID → createDate, the messages flagged instant ("Y"). */
	public final Map<String, Map<String, String>> instand = new LinkedHashMap<>();
	private int m_nChatId = 0;
	private int m_nMessageId = 0;

	Broadcasts(Store store, String strServer) throws Exception {
		JSONArray seed = new JSONArray(store.read("broadcasts.json").replace("#{server}", strServer));
		for (int i = 0; i < seed.length(); i++) {
			JSONObject m = seed.getJSONObject(i);
			m_nMessageId = Math.max(m_nMessageId, m.getInt("MessageID"));
			JSONArray to = m.getJSONArray("to");
			for (int j = 0; j < to.length(); j++) {
				add(to.getString(j), m);
			}
		}
	}

	/** The time now in the pattern, with the US AM/PM marker. */
	public static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	private JSONObject add(String account, JSONObject m) throws Exception {
		JSONObject c = new JSONObject();
		c.put("ChatID", String.valueOf(++m_nChatId));
		c.put("MessageID", m.getString("MessageID"));
		c.put("Title", m.getString("Title"));
		c.put("Content", m.getString("Content"));
		c.put("ContentType", m.optString("ContentType", "0"));
		c.put("ViaAccount", m.getString("ViaAccount"));
		c.put("ExtraMsg", m.optString("ExtraMsg", ""));
		c.put("DataTime", m.optString("DataTime", now("yyyy/MM/dd aa hh:mm:ss")));
		c.put("IsRead", "0");
		c.put("ToPhone", account);
		chats.add(c);
		return c;
	}

	/** A new message from the back office to one account. */
	public JSONObject post(String account, String title, String content, String type) throws Exception {
		JSONObject m = new JSONObject().put("MessageID", String.valueOf(++m_nMessageId)).put("Title", title)
				.put("Content", content).put("ViaAccount", type);
		return add(account, m);
	}

	/** The account's chats with a ChatID above the given one, oldest first. */
	public List<JSONObject> newer(String account, int nChatId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : chats) {
			if (c.optString("ToPhone").equals(account) && c.optInt("ChatID") > nChatId) {
				list.add(c);
			}
		}
		return list;
	}

	public JSONObject find(String account, int nChatId) {
		for (JSONObject c : newer(account, nChatId - 1)) {
			if (c.optInt("ChatID") == nChatId) {
				return c;
			}
		}
		return null;
	}

	/** Deletes the account's chats with those ids. */
	public void delete(String account, List<Integer> ids) {
		chats.removeIf(c -> c.optString("ToPhone").equals(account) && ids.contains(c.optInt("ChatID")));
	}

	public Map<String, String> likes(String strMsgId) {
		return likes.computeIfAbsent(strMsgId, k -> new LinkedHashMap<>());
	}

	public List<JSONObject> replies(String strMsgId) {
		return replies.computeIfAbsent(strMsgId, k -> new ArrayList<>());
	}
}
