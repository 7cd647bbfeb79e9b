package standin;

/*
 * The stand-in server's state, in memory: users and their Guids (shared by the SRM and IM
 * sides). Seeded from stubs/data/users.json; each side keeps its own tables beside these.
 */

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Store {

	/** A user: the seed's fields (password, userName, deptName, phones, photo, ...). */
	public final Map<String, JSONObject> users = new LinkedHashMap<>();
	/** Guid → account, handed out at login. */
	public final Map<String, String> guids = new LinkedHashMap<>();
	public final String dataFolder;

	public Store(String dataFolder) throws Exception {
		this.dataFolder = dataFolder;
		JSONArray seed = new JSONArray(read("users.json"));
		for (int i = 0; i < seed.length(); i++) {
			JSONObject u = seed.getJSONObject(i);
			users.put(u.getString("userId"), u);
		}
	}

	public String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(dataFolder, file)), StandardCharsets.UTF_8);
	}

	/** A new Guid for the account, valid until the next login. */
	public String login(String account) {
		guids.values().remove(account);
		String guid = UUID.randomUUID().toString();
		guids.put(guid, account);
		return guid;
	}

	/** The account that the Guid belongs to, or null. */
	public String account(String guid) {
		return guid == null ? null : guids.get(guid);
	}
}
