package standin;

/*
 * The stand-in server's multi-role answer (SysGetMultiRoles at /athena/vendorIDs.jsp): the roles
 * of the person who holds the form's empid, seeded from stubs/data/roles.json, as the XML that
 * UserChangeXMLParser reads. The form's hash is the app's daily one (MD5 of the code's two
 * literals with the day, empid, year and month); a wrong hash or an unknown empid gets a body
 * with "error", which the app takes as a failure. A Guid is good for every role of its holder.
 * A role may carry its own starred menu ids, which the menu serves to it.
 */

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RolesSide {

	/** role empid → the roles of its holder */
	private static final Map<String, JSONArray> roles = new HashMap<>();
	/** role empid → the account that holds it */
	private static final Map<String, String> owners = new HashMap<>();

	static void register(StandInServer server) throws Exception {
		JSONObject seed = new JSONObject(server.store.read("roles.json"));
		roles.clear();
		owners.clear();
		for (String a : SrmSide.iterable(seed)) {
			for (int i = 0; i < seed.getJSONArray(a).length(); i++) {
				roles.put(seed.getJSONArray(a).getJSONObject(i).getString("empid"), seed.getJSONArray(a));
				owners.put(seed.getJSONArray(a).getJSONObject(i).getString("empid"), a);
			}
		}
		server.on("/athena/vendorIDs.jsp", r -> {
			String empid = r.param("empid");
			Calendar c = Calendar.getInstance();
			String hash = SrmSide.md5("SALT_PLACEHOLDER_1" + c.get(Calendar.DATE) + empid + c.get(Calendar.YEAR) + "SALT_PLACEHOLDER_2" + (c.get(Calendar.MONTH) + 1));
			if (!roles.containsKey(empid) || !hash.equalsIgnoreCase(r.param("hash"))) {
				return StandInServer.Reply.text("text/plain; charset=utf-8", "error: " + (roles.containsKey(empid) ? "hash" : "empid"));
			}
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><roles>");
			for (int i = 0; i < roles.get(empid).length(); i++) {
				JSONObject o = roles.get(empid).getJSONObject(i);
				sb.append("<role");
				for (String k : new String[] {"empid", "bi", "bu", "lob", "name"}) {
					sb.append(' ').append(k).append("=\"").append(o.getString(k).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append('"');
				}
				sb.append("/>");
			}
			return StandInServer.Reply.text("text/xml; charset=utf-8", sb.append("</roles>").toString());
		});
	}

	/** The starred menu ids seeded for the role, or null. */
	static JSONArray starred(String empid) throws Exception {
		for (int i = 0; roles.containsKey(empid) && i < roles.get(empid).length(); i++) {
			if (roles.get(empid).getJSONObject(i).getString("empid").equals(empid)) {
				return roles.get(empid).getJSONObject(i).optJSONArray("starred");
			}
		}
		return null;
	}

	/** The account that holds the role, or null. */
	static String owner(String empid) {
		return owners.get(empid);
	}
}
