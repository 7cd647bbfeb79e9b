package standin;

/*
 * The stand-in server's SRM endpoints, at the paths that URLDefine builds in its test branch
 * under the base: logins and Guids, the menu (stubs/data/menu.json, "#{server}" = the base),
 * the version check, users, broadcasts with likes and replies, the instant flag, analytics,
 * favourites, gifts, notifications, icons and the config's web pages (contacts with dorbeza://contact
 * and tel: links, the files of stubs/data/files to download, the starred page and its alert hook,
 * whose choice the menu then serves). The back office posts a broadcast at
 * POST /backoffice/broadcast {account, title, content, type}.
 */

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SrmSide {

	/** The broadcast state of the running server, also for the IM side. */
	public static Broadcasts broadcasts;
	/** Analytics events as received. */
	public static final List<JSONObject> analytics = new ArrayList<>();
	/** Each account's starred menu ids, once changed on the starred page. */
	static final Map<String, List<String>> starred = new LinkedHashMap<>();

	static final String LIST_TIME = "yyyy/MM/dd a HH:mm:ss";

	static void register(StandInServer server) throws Exception {
		Store store = server.store;
		JSONObject srm = new JSONObject(store.read("srm.json"));
		JSONObject extra = srm.getJSONObject("users");
		for (String id : iterable(extra)) {
			for (String k : iterable(extra.getJSONObject(id))) {
				store.users.get(id).put(k, extra.getJSONObject(id).get(k));
			}
		}
		Broadcasts b = broadcasts = new Broadcasts(store, server.baseUrl());
		JSONArray gifts = srm.getJSONArray("gifts");
		Map<String, Map<String, String>> collected = new LinkedHashMap<>();
		Map<String, JSONObject> customPhotos = new LinkedHashMap<>();
		analytics.clear();
		starred.clear();

		server.onJson("/validateAccount", r -> {
			JSONObject u = store.users.get(r.optString("Phone"));
			if (u == null) {
				return error("11", "查無此帳號");
			}
			if (!u.getString("password").equals(r.optString("Password"))) {
				return error("12", "密碼錯誤");
			}
			return error("", "").put("Phone", r.optString("Phone")).put("AccessAccount", u.getString("userId"))
					.put("Guid", store.login(u.getString("userId"))).put("Nickname", u.getString("userName"));
		});
		server.onJson("/validateGuid", r -> {
			String a = account(store, r.optString("Guid"), r.optString("Account"));
			return a == null ? invalid() : error("", "").put("Nickname", store.users.get(a).getString("userName"));
		});
		server.onJson("/app.access/GetAppVersion", r -> {
			String a = account(store, r.optString("Guid"), r.optString("Account"));
			JSONObject v = srm.getJSONObject("version");
			return a == null ? invalid() : error("", "").put("CurrentVersion", v.getString("CurrentVersion"))
					.put("MinVersion", v.getString("MinVersion")).put("deptId", store.users.get(a).optString("deptId"))
					.put("DownloadUrl", new JSONObject(v.getJSONObject("DownloadUrl").toString().replace("#{server}", server.baseUrl())));
		});
		server.on("/app.menu", r -> {
			String a = account(store, r.param("guid"), r.param("userid"));
			JSONObject menu = new JSONObject(store.read("menu.json").replace("#{server}", server.baseUrl()));
			JSONObject res = menu.getJSONArray("responses").getJSONObject(0);
			JSONArray role = RolesSide.starred(r.param("userid"));
			if (a != null && (role != null || starred.containsKey(a))) {
				res.getJSONObject("tags").put("BLOCK_" + block(res, "BLOCK_STARRED"), role != null ? role : new JSONArray(starred.get(a).toString()));
			}
			return StandInServer.Reply.json(a == null ? new JSONObject().put("errCde", 4).put("errMsg", "Guid 無效") : menu);
		});
		server.onJson("/app.access/userInfo", r -> {
			if (account(store, r.optString("Guid"), r.optString("Account")) == null) {
				return invalid();
			}
			JSONArray list = new JSONArray();
			for (String id : r.optString("QueryUsers").split(",")) {
				JSONObject u = store.users.get(id.trim());
				if (u != null) {
					JSONObject o = new JSONObject();
					for (String k : new String[] {"userId", "userName", "officeTel", "mobilePhone", "telephone", "photo", "deptName", "userAlias"}) {
						o.put(k, u.optString(k));
					}
					list.put(o);
				}
			}
			return error("", "").put("userList", list);
		});
		server.onJson("/app.access/userChangePassword", r -> {
			String a = account(store, r.optString("Guid"), r.optString("Account"));
			if (a == null) {
				return invalid();
			}
			if (!store.users.get(a).getString("password").equals(r.optString("OldPassword"))) {
				return error("13", "舊密碼錯誤");
			}
			store.users.get(a).put("password", r.optString("NewPassword"));
			return error("", "");
		});
		server.onJson("/app.access/userResetPassword", r -> {
			// the Guid is the app's daily hash (SysForgotPassword)
			JSONObject u = store.users.get(r.optString("LoginId"));
			if (!r.optString("Guid").equals(md5("SECRET_PLACEHOLDER" + Broadcasts.now("yyyyMMdd")).toLowerCase())) {
				return invalid();
			}
			if (u == null) {
				return error("11", "查無此帳號");
			}
			String strNew = UUID.randomUUID().toString().substring(0, 8);
			u.put("password", strNew);
			System.out.println("stand-in mail to " + u.getString("userId") + ": new password " + strNew);
			return error("", "新密碼已寄出");
		});
		StandInServer.JsonEndpoint upload = r -> {
			String a = account(store, r.optString("Guid"), r.optString("Account"));
			if (a == null) {
				return invalid();
			}
			if (r.optString("customAccount").isEmpty()) {
				store.users.get(a).put("photo", r.optString("Image"));
			} else {
				customPhotos.put(r.optString("customAccount"), r);
			}
			return error("", "");
		};
		server.onJson("/app.access/userPhotoUpload", r -> upload.handle(r.put("customAccount", "")));
		server.onJson("/app.access/userCustomPhotoUpload", upload);

		server.onJson("/GetBroadcastList", r -> {
			String a = account(store, r.optString("Guid"), r.optString("ToPhone"));
			if (a == null) {
				return invalid();
			}
			String strChatId = r.optString("ChatID");
			JSONArray chats = new JSONArray();
			for (JSONObject c : b.newer(a, strChatId.isEmpty() ? 0 : Integer.parseInt(strChatId))) {
				JSONObject o = new JSONObject(c.toString());
				o.remove("ToPhone");
				chats.put(o);
			}
			return error("", "").put("Chats", chats);
		});
		server.onJson("/GetBroadcastContent", r -> {
			String a = account(store, r.optString("Guid"), r.optString("ToPhone"));
			if (a == null) {
				return invalid();
			}
			JSONObject c = b.find(a, r.optInt("ChatID"));
			if (c == null) {
				return error("0016", "訊息不存在");
			}
			c.put("IsRead", "1");
			String m = c.getString("MessageID");
			return error("", "").put("MessageID", m).put("ChatID", c.getString("ChatID")).put("Content", c.getString("Content"))
					.put("IsSayGood", b.likes(m).containsKey(a) ? 1 : 0).put("GoodCount", b.likes(m).size())
					.put("ResponseCount", b.replies(m).size());
		});
		server.onJson("/DeleteMsg", r -> {
			String a = account(store, r.optString("Guid"), r.optString("Phone"));
			if (a == null) {
				return invalid().put("Result", "false");
			}
			List<Integer> ids = new ArrayList<>();
			for (String id : r.optString("ChatId").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(Integer.parseInt(id.trim()));
				}
			}
			b.delete(a, ids);
			return error("", "").put("Result", "true");
		});
		server.onJson("/SayGood", r -> {
			String a = account(store, r.optString("Guid"), r.optString("Account"));
			if (a == null) {
				return invalid();
			}
			Map<String, String> likes = b.likes(r.optString("MsgId"));
			if (r.optInt("IsCancel") == 1) {
				likes.remove(a);
			} else {
				likes.put(a, Broadcasts.now(LIST_TIME));
			}
			return error("", "").put("TotalGood", likes.size());
		});
		server.onJson("/GetSayGoodList", r -> {
			String a = account(store, r.optString("Guid"), r.optString("Account"));
			if (a == null) {
				return invalid();
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> e : b.likes(r.optString("MsgId")).entrySet()) {
				if (list.length() < r.optInt("MaxNumber", 20)) {
					list.put(person(store, e.getKey()).put("Time", e.getValue()));
				}
			}
			return error("", "").put("List", list).put("MsgId", r.optString("MsgId")).put("ChatId", chatId(b, a, r.optString("MsgId")));
		});
		server.onJson("/MessageResponse", r -> {
			String a = account(store, r.optString("Guid"), r.optString("Account"));
			if (a == null) {
				return invalid();
			}
			List<JSONObject> list = b.replies(r.optString("MsgId"));
			int n = list.size() + 1;
			list.add(person(store, a).put("Id", n).put("Sequence", n).put("Time", Broadcasts.now(LIST_TIME))
					.put("Response", r.optString("Response")));
			return error("", "").put("TotalResponse", list.size());
		});
		server.onJson("/GetMessageResponseList", r -> {
			String a = account(store, r.optString("Guid"), r.optString("Account"));
			if (a == null) {
				return invalid();
			}
			// Dir -1: the newest first, below Sequence (0 = from the newest)
			List<JSONObject> all = b.replies(r.optString("MsgId"));
			JSONArray list = new JSONArray();
			for (int i = all.size() - 1; i >= 0 && list.length() < r.optInt("MaxNumber", 20); i--) {
				int seq = all.get(i).getInt("Sequence");
				if (r.optInt("Sequence") <= 0 || seq < r.optInt("Sequence")) {
					list.put(all.get(i));
				}
			}
			return error("", "").put("List", list).put("MsgId", r.optString("MsgId")).put("ChatId", chatId(b, a, r.optString("MsgId")));
		});

		// getInstand, setInstand and addAppAnalytics share one address in the test branch
		server.onJson("/APPS/IM/instandMessage.jsp", r -> {
			String a = r.has("mainType") ? account(store, r.optString("Guid"), r.optString("empId"))
					: account(store, r.optString("hashCode"), r.optString("empId"));
			if (a == null) {
				return invalid();
			}
			if (r.has("mainType")) {
				analytics.add(r);
				return error("", "");
			}
			Map<String, String> flags = b.instand.computeIfAbsent(a, k -> new LinkedHashMap<>());
			if (r.optString("status").isEmpty()) {
				String last = "-1";
				for (String m : flags.keySet()) {
					last = m;
				}
				return error("", "").put("instandMessageId", last);
			}
			flags.remove(r.optString("messageId"));
			if ("Y".equals(r.optString("status"))) {
				flags.put(r.optString("messageId"), r.optString("createDate"));
			}
			return error("", "");
		});
		server.on("/APPS/IM/collectionMessage.jsp", r -> {
			String a = account(store, r.param("hashCode"), r.param("empId"));
			if (a == null) {
				return StandInServer.Reply.json(new JSONObject().put("returnCode", "fail"));
			}
			collected.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(r.param("messageId"), r.param("status"));
			return StandInServer.Reply.json(new JSONObject().put("returnCode", "success"));
		});
		server.on("/APPS/IM/getUnreadList.jsp", r -> {
			String a = account(store, r.param("hashCode"), r.param("empId"));
			if (a == null) {
				return StandInServer.Reply.json(new JSONObject().put("returnCode", "0004:Guid 無效"));
			}
			// others' likes and replies on the messages this account received
			JSONArray list = new JSONArray();
			for (JSONObject c : b.newer(a, 0)) {
				String m = c.getString("MessageID");
				for (Map.Entry<String, String> e : b.likes(m).entrySet()) {
					if (!e.getKey().equals(a)) {
						list.put(notice(store, e.getKey(), m, "like", "說讚：", c.getString("Title"), e.getValue()));
					}
				}
				for (JSONObject rp : b.replies(m)) {
					if (!rp.getString("Account").equals(a)) {
						list.put(notice(store, rp.getString("Account"), m, "reply", "留言：",
								URLDecoder.decode(rp.getString("Response"), "UTF-8"), rp.getString("Time")));
					}
				}
			}
			return StandInServer.Reply.json(new JSONObject().put("returnCode", "success").put("returnList", list));
		});
		server.on("/APPS/IM/getSysuserphoto.jsp", r -> {
			if (account(store, r.param("hashCode"), r.param("empId")) == null) {
				return StandInServer.Reply.json(new JSONObject().put("returnCode", "0004:Guid 無效"));
			}
			JSONArray list = new JSONArray();
			for (String id : r.param("empIds").split(",")) {
				if (store.users.containsKey(id)) {
					list.put(new JSONObject().put("empId", id).put("photo", store.users.get(id).optString("photo")));
				}
			}
			return StandInServer.Reply.json(new JSONObject().put("returnCode", "success").put("returnList", list));
		});
		server.on("/APPS/IM/getContactNewV3.jsp", r -> {
			JSONObject u = account(store, r.param("hashCode"), r.param("empId")) == null ? null : store.users.get(r.param("contactId"));
			return StandInServer.Reply.json(u == null ? new JSONObject().put("returnCode", "fail")
					: new JSONObject().put("returnCode", "success").put("userName", u.optString("userName")).put("deptName", u.optString("deptName"))
					.put("telephone", u.optString("telephone")).put("mobilePhone", u.optString("mobilePhone")));
		});
		server.on("/APPS/IM/giftCount.jsp", r -> {
			String a = account(store, r.param("hash"), r.param("empid"));
			if (a == null) {
				return StandInServer.Reply.json(new JSONObject().put("errCde", 4));
			}
			int nSend = 0, nReceive = 0;
			for (int i = 0; i < gifts.length(); i++) {
				nSend += a.equals(gifts.getJSONObject(i).getString("from")) ? 1 : 0;
				nReceive += a.equals(gifts.getJSONObject(i).getString("to")) ? 1 : 0;
			}
			return StandInServer.Reply.json(new JSONObject().put("errCde", 0).put("responses",
					new JSONArray().put(new JSONObject().put("sendListCount", nSend).put("receiveListCount", nReceive))));
		});
		File[] images = new File(store.dataFolder, "images").listFiles();
		for (File f : images == null ? new File[0] : images) {
			byte[] png = Files.readAllBytes(f.toPath());
			server.on("/APPS/images/" + f.getName(), r -> new StandInServer.Reply(200, "image/png", png));
		}
		File[] files = new File(store.dataFolder, "files").listFiles();
		for (File f : files == null ? new File[0] : files) {
			byte[] bytes = Files.readAllBytes(f.toPath());
			server.on("/web/files/" + f.getName(), r -> new StandInServer.Reply(200, Files.probeContentType(f.toPath()) == null
					? "application/octet-stream" : Files.probeContentType(f.toPath()), bytes));
		}
		for (String page : new String[] {"search", "browse", "starred", "moneyList", "giftReceiveList", "giftSendList", "getEmployeeList1.jsp"}) {
			server.on("/web/" + page, r -> StandInServer.Reply.text("text/html; charset=utf-8", page(store, b, gifts, page, r)));
		}

		server.onJson("/backoffice/broadcast", r -> {
			if (!store.users.containsKey(r.optString("account"))) {
				return error("11", "查無此帳號");
			}
			JSONObject c = b.post(r.getString("account"), r.optString("title"), r.optString("content"), r.optString("type", "1001"));
			return error("", "").put("ChatID", c.getString("ChatID")).put("MessageID", c.getString("MessageID"));
		});
	}

	/** The account the Guid was issued to, if it is the one named or holds its role (an empty name is not checked). */
	static String account(Store store, String guid, String account) {
		String a = store.account(guid);
		return a != null && (account.isEmpty() || a.equals(account) || a.equals(RolesSide.owner(account))) ? a : null;
	}

	static JSONObject error(String code, String msg) throws Exception {
		return new JSONObject().put("errCode", code).put("errMsg", msg);
	}

	static JSONObject invalid() throws Exception {
		return error("0004", "Guid 無效，請重新登入");
	}

	static String md5(String s) throws Exception {
		return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	static JSONObject person(Store store, String a) throws Exception {
		JSONObject u = store.users.get(a);
		return new JSONObject().put("Account", a).put("Nickname", u == null ? a : u.getString("userName"))
				.put("ProfileVer", u == null ? 0 : u.optInt("profileVer", 1));
	}

	static String chatId(Broadcasts b, String a, String m) {
		for (JSONObject c : b.newer(a, 0)) {
			if (c.optString("MessageID").equals(m)) {
				return c.optString("ChatID");
			}
		}
		return "";
	}

	static JSONObject notice(Store store, String who, String m, String status, String verb, String text, String time) throws Exception {
		JSONObject u = store.users.get(who);
		return new JSONObject().put("empId", who).put("messageId", m).put("status", status)
				.put("summary", (u == null ? who : u.getString("userName")) + verb + text)
				.put("updateTime", new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).format(new SimpleDateFormat(LIST_TIME, Locale.US).parse(time)));
	}

	/** The id of the menu entry whose action is the marker (BLOCK_STARRED, BLOCK_NEW). */
	static String block(JSONObject res, String marker) throws Exception {
		for (String id : iterable(res.getJSONObject("menus"))) {
			if (marker.equals(res.getJSONObject("menus").getJSONObject(id).optString("action"))) {
				return id;
			}
		}
		return "";
	}

	/** The menu ids under a block, as text. */
	static List<String> ids(JSONObject res, String block) throws Exception {
		List<String> list = new ArrayList<>();
		JSONArray a = res.getJSONObject("tags").optJSONArray("BLOCK_" + block);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.getString(i));
		}
		return list;
	}

	static List<String> iterable(JSONObject o) {
		List<String> keys = new ArrayList<>();
		o.keys().forEachRemaining(keys::add);
		return keys;
	}

	/** A config page: checked by empid and hash, its lines computed from the state. */
	static String page(Store store, Broadcasts b, JSONArray gifts, String page, StandInServer.Request r) throws Exception {
		String a = account(store, r.param("hash"), r.param("empid"));
		StringBuilder sb = new StringBuilder("<html><body><h3>" + page + "</h3>");
		if (a == null) {
			return sb.append("<p>登入逾時，請重新登入</p></body></html>").toString();
		}
		if (page.equals("search")) {
			// the app intercepts the search, takes "kw" from its address and posts it with the account
			sb.append("<form method=\"get\" action=\"/web/getEmployeeList1.jsp\">")
					.append("<input name=\"kw\"/><input type=\"submit\" value=\"查詢\"/></form>");
		}
		if (page.equals("search") || page.startsWith("getEmployeeList1")) {
			for (JSONObject u : store.users.values()) {
				if (u.getString("userName").contains(r.param("kw")) || u.getString("userId").contains(r.param("kw"))) {
					sb.append("<p><a href=\"dorbeza://contact/").append(u.getString("userId")).append("\">")
							.append(u.getString("userName")).append(" ").append(u.optString("deptName")).append("</a> <a href=\"tel:")
							.append(u.optString("telephone")).append("\">撥號</a></p>");
				}
			}
		} else if (page.equals("browse")) {
			for (JSONObject c : b.newer(a, 0)) {
				sb.append("<p>").append(c.getString("Title")).append("</p>");
			}
			File[] files = new File(store.dataFolder, "files").listFiles();
			for (File f : files == null ? new File[0] : files) {
				sb.append("<p><a href=\"/web/files/").append(f.getName()).append("\">").append(f.getName()).append("</a></p>");
			}
		} else if (page.equals("starred")) {
			// a change answers the app's hook: alert("dorbeza://starredIds/starred:<ids>|new:<ids>")
			JSONObject res = new JSONObject(store.read("menu.json")).getJSONArray("responses").getJSONObject(0);
			if (!starred.containsKey(a)) {
				starred.put(a, ids(res, block(res, "BLOCK_STARRED")));
			}
			List<String> mine = starred.get(a);
			if (res.getJSONObject("menus").has(r.param("add")) && !mine.contains(r.param("add"))) {
				mine.add(r.param("add"));
			}
			if (mine.remove(r.param("remove")) || mine.contains(r.param("add"))) {
				sb.append("<script>alert('dorbeza://starredIds/starred:").append(String.join(",", mine)).append("|new:")
						.append(String.join(",", ids(res, block(res, "BLOCK_NEW")))).append("');</script>");
			}
			for (String id : iterable(res.getJSONObject("menus"))) {
				int type = res.getJSONObject("menus").getJSONObject(id).optInt("type");
				if (type == 0 || type == 3) {
					sb.append("<p>").append(res.getJSONObject("menus").getJSONObject(id).getString("name")).append(" <a href=\"/web/starred?empid=")
							.append(a).append("&hash=").append(r.param("hash")).append(mine.contains(id) ? "&remove=" : "&add=").append(id)
							.append("\">").append(mine.contains(id) ? "移除常用" : "加入常用").append("</a></p>");
				}
			}
		} else {
			String to = r.param("receiver");
			if (page.equals("giftSendList") && store.users.containsKey(to)) {
				if ("1".equals(r.param("send"))) {
					gifts.put(new JSONObject().put("from", a).put("to", to));
					sb.append("<script>alert('dorbeza://gift.send/');</script>");
				} else {
					sb.append("<p><a href=\"/web/giftSendList?empid=").append(a).append("&hash=").append(r.param("hash"))
							.append("&receiver=").append(to).append("&send=1\">送禮給 ").append(to).append("</a></p>");
				}
			}
			for (int i = 0; i < gifts.length(); i++) {
				JSONObject g = gifts.getJSONObject(i);
				if (a.equals(g.getString(page.equals("giftReceiveList") ? "to" : "from"))) {
					sb.append("<p>").append(g.getString("from")).append(" → ").append(g.getString("to")).append("</p>");
				}
			}
		}
		return sb.append("</body></html>").toString();
	}
}
