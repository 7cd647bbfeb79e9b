/*
 * Answers the app's message-service, file-upload and file-download requests from in-memory state,
 * each handler being registered on the server by routes. Every message-service call except
 * ValidByAdapter passes through msg, which turns the request's Guid into an account through the
 * store, or answers error "0004" when no account matches. One counter, nextId, numbers group ids
 * ("GRP" plus the number), chat ids and stored upload names alike, so these never repeat among
 * themselves. Read and delete marks are keyed "user|partner" and hold a ChatID: chatsAfter and
 * newMsgBuddys skip chats at or below the delete mark, count a chat as unread when it is above the
 * read mark, and post sets the sender's own read mark. Group membership changes raise the group's
 * update id and post a ContentType "4" chat to the group.
 */
package standin;

/*
 * The stand-in server's Im endpoints: the message service (JSON in, JSON out, the caller known by
 * its Guid) and the file upload and download. State: buddies, groups with their members and update
 * id, chats with each user's read and delete marks, uploaded files; the broadcasts are
 * the SRM side's (SrmSide.broadcasts).
 * Upload: POST the file's bytes to FileUpLoad.ashx?FileName=<name>, the reply is the stored name.
 * Download: POST the form ChatId, FileName, Account, Guid to FileDownload.ashx, the reply is the bytes.
 */

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImSide {

	static final String MSG = "/String_srm/CustMsgService/";
	static final String UPLOAD = "/String_srm/FileTransfer/FileUpLoad.ashx";
	static final String DOWNLOAD = "/String_srm/FileTransfer/FileDownload.ashx";

	static class Group {
		String id, name, chairman;
		final Set<String> members = new LinkedHashSet<>();
		int updateId = 1;
	}

	final Store store;
	final Map<String, Set<String>> buddies = new HashMap<>();
	final Map<String, Group> groups = new LinkedHashMap<>();
	final List<JSONObject> chats = new ArrayList<>();
	/** user + "|" + chat partner or group → the last ChatID read, or deleted before. */
	final Map<String, Integer> readMarks = new HashMap<>(), deleteMarks = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	int nextId = 0;

	ImSide(Store store) {
		this.store = store;
	}

	static void register(StandInServer server) {
		ImSide im = new ImSide(server.store);
		im.routes(server);
	}

	interface Call {
		JSONObject handle(JSONObject r, String me) throws Exception;
	}

	/** A message service endpoint; a Guid that belongs to no one is error "0004". */
	void msg(StandInServer s, String name, Call call) {
		s.onJson(name.startsWith("/") ? name : MSG + name, r -> {
			String me = store.account(r.optString("Guid", null));
			return me == null ? err("0004", "授權已失效，請重新登入") : call.handle(r, me);
		});
	}

	void routes(StandInServer s) {
		s.onJson(MSG + "ValidByAdapter", r -> {
			JSONObject u = store.users.get(r.optString("Phone"));
			if (u == null || !u.getString("password").equals(r.optString("Password")))
				return err("0001", "帳號或密碼錯誤");
			u.put("imToken", r.optString("Token"));
			String account = u.getString("userId");
			return ok().put("Guid", store.login(account)).put("ClientID", account).put("Phone", account)
					.put("Nickname", nick(account));
		});
		msg(s, "UpdateToken", (r, me) -> {
			store.users.get(me).put("imToken", r.getString("Token"));
			return ok();
		});
		msg(s, "GetNewMsgBuddy", (r, me) -> newMsgBuddys(me));
		// the SRM app's own address for it (URLDefine.getUrlImMessageUnread)
		msg(s, "/StringMsgServer/CustMsgService/GetNewMsgBuddy", (r, me) -> newMsgBuddys(me));
		msg(s, "GetBuddy", (r, me) -> {
			JSONArray a = new JSONArray();
			for (String b : buddiesOf(me))
				a.put(new JSONObject().put("Phone", b).put("Nickname", nick(b)).put("State", "1").put("isBusy", "0"));
			return ok().put("Customers", a);
		});
		msg(s, "Search", (r, me) -> {
			String key = r.getString("Keyword");
			JSONArray a = new JSONArray();
			for (String u : store.users.keySet())
				if (!u.equals(me) && !key.isEmpty() && (u.contains(key) || nick(u).contains(key)))
					a.put(new JSONObject().put("Account", u).put("Nickname", nick(u)));
			return ok().put("Keyword", key).put("Items", a);
		});
		msg(s, "AddBuddy", (r, me) -> {
			JSONArray in = r.getJSONArray("Buddys"), a = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				String b = in.getJSONObject(i).getString("Phone");
				if (store.users.containsKey(b) && !b.equals(me) && buddiesOf(me).add(b))
					a.put(new JSONObject().put("Phone", b).put("Nickname", nick(b)).put("Status", "1").put("isBusy", "0"));
			}
			return ok().put("Buddys", a);
		});
		msg(s, "DeleteBuddy", (r, me) -> {
			drop(me, r.getString("BuddyPhone"));
			return new JSONObject().put("errCode", "").put("Result", "true");
		});
		msg(s, "DeleteBuddies", (r, me) -> {
			JSONArray in = r.getJSONArray("Buddies");
			for (int i = 0; i < in.length(); i++)
				drop(me, in.getJSONObject(i).getString("Account"));
			return new JSONObject().put("errCode", "").put("Result", "true");
		});
		msg(s, "DeleteBeforeMsg", (r, me) -> {
			deleteMarks.put(me + "|" + r.getString("ContactPhone"), Integer.parseInt(r.getString("ChatId")));
			return new JSONObject().put("errCode", "").put("Result", "true");
		});
		msg(s, "DeleteMultiBeforeMsg", (r, me) -> {
			JSONArray in = r.getJSONArray("DeleteMsgList");
			for (int i = 0; i < in.length(); i++) {
				JSONObject d = in.getJSONObject(i);
				deleteMarks.put(me + "|" + d.getString("Account"), Integer.parseInt(d.getString("ChatId")));
			}
			return new JSONObject().put("errCode", "").put("Result", "true");
		});
		msg(s, "GetMsg", (r, me) -> {
			String buddy = r.getString("SayPhone");
			return ok().put("CustPhone", buddy).put("Chats", chatsAfter(me, buddy, r.getInt("ChatID")));
		});
		msg(s, "SendMsg", (r, me) -> send(r, me, false));
		msg(s, "ChkReadMsgList", (r, me) -> {
			JSONArray in = r.getJSONArray("ChatIDList"), a = new JSONArray();
			String buddy = "";
			for (int i = 0; i < in.length(); i++) {
				JSONObject c = chat(in.getJSONObject(i).getInt("ChatID"));
				boolean read = c != null && c.getString("SayPhone").equals(me)
						&& mark(readMarks, c.getString("ToPhone"), me) >= c.getInt("ChatID");
				if (c != null)
					buddy = c.getString("ToPhone");
				a.put(new JSONObject().put("ChatID", in.getJSONObject(i).getInt("ChatID")).put("Result", read).put("errCode", ""));
			}
			return ok().put("BuddyPhone", buddy).put("Results", a);
		});
		// the SRM side's broadcasts; BroadcastOffice (1-9) is the first digit of the SRM type
		msg(s, "GetBroadcastList", (r, me) -> {
			JSONArray a = new JSONArray();
			for (JSONObject b : SrmSide.broadcasts.newer(me, r.optInt("ChatID", 0)))
				a.put(new JSONObject().put("Title", b.getString("Title"))
						.put("Content", "1".equals(b.getString("IsRead")) ? b.getString("Content") : "")
						.put("DataTime", b.getString("DataTime")).put("ChatID", b.getString("ChatID"))
						.put("BroadcastOffice", b.getString("ViaAccount").substring(0, 1)));
			return ok().put("Chats", a);
		});
		msg(s, "GetBroadcastContent", (r, me) -> {
			JSONObject b = SrmSide.broadcasts.find(me, r.optInt("ChatID"));
			return b == null ? err("0005", "查無此訊息") : ok().put("Content", b.put("IsRead", "1").getString("Content"));
		});
		msg(s, "DeleteMultiMsg", (r, me) -> {
			JSONArray in = r.getJSONArray("DeleteChatIdList");
			List<Integer> ids = new ArrayList<>();
			for (int i = 0; i < in.length(); i++)
				ids.add(in.getJSONObject(i).getInt("ChatId"));
			SrmSide.broadcasts.delete(me, ids);
			return new JSONObject().put("errCode", "").put("Result", "true");
		});
		msg(s, "CreateGroup", (r, me) -> {
			Group g = new Group();
			g.id = "GRP" + (++nextId);
			g.name = r.getString("GroupName");
			g.chairman = me;
			g.members.add(me);
			JSONArray in = r.getJSONArray("Members"), a = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				String m = in.getJSONObject(i).getString("Account");
				if (store.users.containsKey(m) && g.members.add(m))
					a.put(new JSONObject().put("Account", m).put("Nickname", nick(m)));
			}
			groups.put(g.id, g);
			return ok().put("UpdateId", g.updateId).put("UniqueId", r.optString("UniqueId"))
					.put("ChairmanAccount", me).put("ChairmanNickname", nick(me)).put("GroupAccount", g.id)
					.put("GroupName", g.name).put("MemberCount", g.members.size()).put("Members", a);
		});
		msg(s, "UpdateGroup", (r, me) -> {
			Group g = groups.get(r.getString("GroupAccount"));
			if (g == null || !g.members.contains(me))
				return err("0003", "群組不存在").put("UniqueId", r.getString("UniqueId"));
			if (!r.optString("GroupName").isEmpty() && !r.getString("GroupName").equals(g.name)) {
				g.name = r.getString("GroupName");
				g.updateId++;
			}
			JSONArray in = r.getJSONArray("Members"), change = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				String m = in.getJSONObject(i).getString("Account"), flag = in.getJSONObject(i).getString("UpdateFlag");
				if ("+".equals(flag) ? store.users.containsKey(m) && g.members.add(m) : g.members.remove(m))
					change.put(new JSONObject().put("Account", m).put("Nickname", nick(m)).put("UpdateFlag", flag));
			}
			memberChange(g, me, change);
			return ok().put("UpdateId", g.updateId).put("UniqueId", g.id);
		});
		msg(s, "GetMyGroups", (r, me) -> {
			JSONArray a = new JSONArray();
			for (Group g : groups.values())
				if (g.members.contains(me))
					a.put(new JSONObject().put("GroupAccount", g.id).put("GroupName", g.name)
							.put("MemberCount", g.members.size()).put("ChairmanAccount", g.chairman)
							.put("ChairmanNickname", nick(g.chairman)));
			return ok().put("Groups", a);
		});
		msg(s, "GetGroupInfo", (r, me) -> {
			Group g = groups.get(r.getString("GroupAccount"));
			JSONObject o = ok().put("UniqueId", r.getString("UniqueId"));
			if (g == null || !g.members.contains(me))
				return o.put("IsDelete", 1);
			JSONArray a = new JSONArray();
			for (String m : g.members)
				a.put(new JSONObject().put("Account", m).put("Nickname", nick(m)));
			return o.put("IsDelete", 0).put("UpdateId", g.updateId).put("ChairmanAccount", g.chairman)
					.put("ChairmanNickname", nick(g.chairman)).put("GroupAccount", g.id).put("GroupName", g.name)
					.put("MemberCount", String.valueOf(g.members.size())).put("Members", a);
		});
		msg(s, "GetGroupMsg", (r, me) -> {
			Group g = groups.get(r.getString("SayPhone"));
			if (g == null || !g.members.contains(me))
				return err("0003", "群組不存在");
			return ok().put("CustPhone", g.id).put("ReceiverCount", g.members.size() - 1)
					.put("MemberCount", g.members.size()).put("Chats", chatsAfter(me, g.id, r.getInt("ChatID")));
		});
		msg(s, "SendGroupMsg", (r, me) -> send(r, me, true));
		msg(s, "GetUsersInfo", (r, me) -> {
			JSONArray in = r.getJSONArray("Users"), a = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				String u = in.getJSONObject(i).getString("Account");
				if (store.users.containsKey(u))
					a.put(new JSONObject().put("Account", u).put("Nickname", nick(u)));
			}
			return ok().put("Users", a);
		});
		s.on(UPLOAD, r -> {
			String name = (++nextId) + "_" + r.param("FileName");
			files.put(name, r.body);
			return StandInServer.Reply.text("text/plain; charset=utf-8", name);
		});
		s.on(DOWNLOAD, r -> {
			byte[] b = files.get(r.param("FileName"));
			boolean ok = b != null && r.param("Account").equals(store.account(r.param("Guid")));
			return ok ? new StandInServer.Reply(200, "application/octet-stream", b)
					: new StandInServer.Reply(404, "text/plain", new byte[0]);
		});
	}

	static JSONObject ok() throws Exception {
		return err("", "");
	}

	static JSONObject err(String code, String text) throws Exception {
		return new JSONObject().put("errCode", code).put("errMsg", text);
	}

	String nick(String account) {
		JSONObject u = store.users.get(account);
		return u == null ? account : u.optString("userName", account);
	}

	Set<String> buddiesOf(String account) {
		return buddies.computeIfAbsent(account, k -> new LinkedHashSet<>());
	}

	int mark(Map<String, Integer> marks, String user, String partner) {
		return marks.getOrDefault(user + "|" + partner, 0);
	}

	JSONObject chat(int id) throws Exception {
		for (JSONObject c : chats)
			if (c.getInt("ChatID") == id)
				return c;
		return null;
	}

	/** The chat partner of a message for this user: the group, or the other account. */
	String partner(JSONObject c, String me) throws Exception {
		String to = c.getString("ToPhone");
		if (groups.containsKey(to))
			return groups.get(to).members.contains(me) ? to : null;
		return to.equals(me) ? c.getString("SayPhone") : c.getString("SayPhone").equals(me) ? to : null;
	}

	/** The chats with the partner after the ChatID and the user's delete mark; they become read. */
	JSONArray chatsAfter(String me, String partner, int after) throws Exception {
		JSONArray a = new JSONArray();
		int from = Math.max(after, mark(deleteMarks, me, partner));
		for (JSONObject c : chats)
			if (partner.equals(partner(c, me)) && c.getInt("ChatID") > from) {
				a.put(c);
				readMarks.put(me + "|" + partner, Math.max(mark(readMarks, me, partner), c.getInt("ChatID")));
			}
		return a;
	}

	/** Each chat partner's latest message after the user's delete mark, with the unread count. */
	JSONObject newMsgBuddys(String me) throws Exception {
		Map<String, JSONObject> latest = new LinkedHashMap<>();
		Map<String, Integer> unread = new HashMap<>();
		for (JSONObject c : chats) {
			String p = partner(c, me);
			if (p != null && c.getInt("ChatID") > mark(deleteMarks, me, p)) {
				latest.put(p, c);
				unread.merge(p, c.getInt("ChatID") > mark(readMarks, me, p) ? 1 : 0, Integer::sum);
			}
		}
		JSONArray a = new JSONArray();
		for (Map.Entry<String, JSONObject> e : latest.entrySet()) {
			JSONObject c = e.getValue();
			Group g = groups.get(e.getKey());
			a.put(new JSONObject().put("SayPhone", e.getKey()).put("SayNickname", g == null ? nick(e.getKey()) : g.name)
					.put("LatestChatId", c.getInt("ChatID")).put("SendTime", c.getString("DataTime"))
					.put("LatestMsg", c.getString("Content")).put("UnreadCount", unread.get(e.getKey()))
					.put("LatestContentType", c.getString("ContentType")).put("GroupType", g == null ? 0 : 2)
					.put("GmemberCount", g == null ? 0 : g.members.size()));
		}
		return ok().put("CustPhone", me).put("ChatBuddys", a);
	}

	JSONObject post(String me, String to, String content, String type, String funkey, String funBody) throws Exception {
		int id = ++nextId;
		JSONObject c = new JSONObject().put("ChatID", id).put("MessageID", id).put("SayPhone", me).put("ToPhone", to)
				.put("Content", content).put("ContentType", type).put("Funkey", funkey).put("FunBody", funBody)
				.put("DataTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())).put("errCode", "");
		chats.add(c);
		readMarks.put(me + "|" + to, id);
		return c;
	}

	JSONObject send(JSONObject r, String me, boolean group) throws Exception {
		String to = r.getString("ToPhone");
		Group g = groups.get(to);
		if (group ? g == null || !g.members.contains(me) : !store.users.containsKey(to))
			return err("0003", group ? "群組不存在" : "查無此帳號");
		JSONObject c = post(me, to, r.optString("Content"), r.optString("ContentType", "0"), r.optString("Funkey"),
				r.optString("FunBody"));
		JSONObject o = ok().put("CustPhone", to).put("MessageId", String.valueOf(c.getInt("MessageID")))
				.put("UniqueId", r.getString("UniqueId")).put("Chats", new JSONArray().put(c));
		return group ? o.put("ReceiverCount", g.members.size() - 1).put("MemberCount", g.members.size()) : o;
	}

	/** A member change bumps the group's update id and tells the group in a ContentType 4 message. */
	void memberChange(Group g, String me, JSONArray change) throws Exception {
		if (change.length() == 0)
			return;
		g.updateId++;
		post(me, g.id, "群組成員異動", "4", "", "").put("NewGroupMember", change);
	}

	/** Deletes a buddy, or leaves a group; its chairman closes it (no members left, so it is gone for everyone). */
	void drop(String me, String account) throws Exception {
		Group g = groups.get(account);
		if (g == null)
			buddiesOf(me).remove(account);
		else if (me.equals(g.chairman))
			g.members.clear();
		else if (g.members.remove(me))
			memberChange(g, me, new JSONArray().put(new JSONObject().put("Account", me).put("Nickname", nick(me)).put("UpdateFlag", "-")));
	}
}
