package standin;

/*
 * The stand-in server's face service, card OCR and CRM (GetPictureActivity, ApiDemo and
 * card/OcrResultEditAcitvity):
 * - /face/checkQuality is a plain stand-in for the face-quality check: it only decodes the image
 *   (javax.imageio) and passes it when both sides have at least MIN_SIDE pixels;
 * - /face/addUser and /face/listUser keep the face service's users in memory;
 * - /svr/PPOLBcr.dll is a plain stand-in for the card OCR: Debian's tesseract-ocr reads the card
 *   and each line becomes a field by its look (without tesseract nothing is read);
 * - /crm/add_crm_account_contacts.php records the card in memory and answers the address of the
 *   record, which /crm/view_crm_account_contacts.php?id= shows.
 */

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class FaceCardSide {

	static final int MIN_SIDE = 200;
	static final String CRM_VIEW = "/crm/view_crm_account_contacts.php";

	/** account → {id, account, name, days, image} */
	final Map<String, JSONObject> faceUsers = new LinkedHashMap<>();
	final List<JSONObject> cards = new ArrayList<>();

	static void register(StandInServer server) {
		FaceCardSide side = new FaceCardSide();
		server.onJson("/face/checkQuality", side::checkQuality);
		server.onJson("/face/addUser", side::addUser);
		server.onJson("/face/listUser", r -> answer("200", "success").put("data",
				new JSONObject().put("id", side.faceUsers.containsKey(r.optString("account"))
						? side.faceUsers.get(r.optString("account")).getString("id") : "")));
		server.on("/svr/PPOLBcr.dll", r -> StandInServer.Reply.json(new JSONObject().put("fields", ocr(r.body))));
		server.onJson("/crm/add_crm_account_contacts.php", r -> side.addCard(r, server));
		server.on(CRM_VIEW, r -> StandInServer.Reply.json(side.cards.get(Integer.parseInt(r.param("id")))));
	}

	static JSONObject answer(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message);
	}

	JSONObject checkQuality(JSONObject r) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(r.optString("image"))));
		if (image == null) {
			return answer("40001", "image cannot be decoded");
		}
		boolean bLarge = image.getWidth() >= MIN_SIDE && image.getHeight() >= MIN_SIDE;
		return answer("200", "success").put("data", new JSONObject().put("qa_code", bLarge ? "0" : "10201")
				.put("qa_msg", bLarge ? "ok" : "image smaller than " + MIN_SIDE + "x" + MIN_SIDE));
	}

	JSONObject addUser(JSONObject r) throws Exception {
		String account = r.getString("account"), id = r.optString("id");
		JSONObject user = faceUsers.get(account);
		if (id.isEmpty() && user != null) {
			return answer("30001", "user already exists");
		}
		if (!id.isEmpty() && (user == null || !user.getString("id").equals(id))) {
			return answer("30002", "user not found");
		}
		faceUsers.put(account, new JSONObject().put("id", id.isEmpty() ? UUID.randomUUID().toString() : id)
				.put("account", account).put("name", r.optString("name")).put("days", r.optString("days"))
				.put("image", r.optString("image")));
		return answer("200", "success");
	}

	JSONObject addCard(JSONObject r, StandInServer server) throws Exception {
		String hash = "HASH_PREFIX_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_HASH_SUFFIX";
		if (!hash.equals(r.optString("hash")) || !server.store.users.containsKey(r.optString("empID"))) {
			return new JSONObject().put("RETURN_CODE", "1").put("RETURN_MSG", "驗證失敗");
		}
		cards.add(r);
		return new JSONObject().put("RETURN_CODE", "0").put("RETURN_MSG", server.baseUrl() + CRM_VIEW + "?id=" + (cards.size() - 1));
	}

	/** The card's lines as OCR fields: e-mail, web site, fax, mobile, phone, then name, position, company, address. */
	static JSONArray ocr(byte[] image) throws Exception {
		JSONArray fields = new JSONArray();
		File file = File.createTempFile("card", ".img");
		try {
			Files.write(file.toPath(), image);
			ProcessBuilder pb = new ProcessBuilder("tesseract", file.getPath(), "stdout").redirectError(ProcessBuilder.Redirect.DISCARD);
			pb.environment().put("OMP_THREAD_LIMIT", "1"); // its OpenMP threads crawl beside a JVM's
			Process p = pb.start();
			String[] order = {"name", "position", "company"};
			int n = 0;
			for (String line : new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				String data = line.trim().replaceFirst("^[A-Za-z .]+:\\s*", ""), lower = line.toLowerCase();
				if (data.isEmpty()) {
					continue;
				}
				String type = data.contains("@") ? "email" : lower.matches(".*(www\\.|https?:).*") ? "website"
						: data.replaceAll("\\D", "").length() >= 7
						? (lower.contains("fax") ? "fax" : lower.contains("mobile") || data.startsWith("09") ? "mobile" : "phone")
						: n < order.length ? order[n++] : data.matches(".*\\d.*") ? "address" : "other";
				fields.put(new JSONObject().put("type", type).put("data", data));
			}
			p.waitFor();
		} catch (java.io.IOException e) {
			// no tesseract here: nothing is read
		} finally {
			file.delete();
		}
		return fields;
	}
}
