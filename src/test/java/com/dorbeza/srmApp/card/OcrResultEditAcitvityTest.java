package com.dorbeza.srmApp.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.dorbeza.srmApp.Gallery;
import com.dorbeza.srmApp.R;
import com.zalrarex.utility.define.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OcrResultEditAcitvityTest {

	@Test
	public void readsACardAndPostsItToTheCrm() throws Exception {
		StandInServer.startForApp();
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences pref = app.getSharedPreferences("IMInfo", 0);
		pref.edit().putString("IMAccount", "A001").commit();
		AppConfig.GetInfo().setSharedPreference(pref);
		File card = new File(Environment.getExternalStorageDirectory(), "DCIM/card.png");
		// Files.copy needs the DCIM folder to exist, and REPLACE_EXISTING lets a rerun overwrite
		// the earlier copy.
		card.getParentFile().mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/card.png")) {
			Files.copy(in, card.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		Activity activity = Robolectric.buildActivity(OcrResultEditAcitvity.class).setup().get();
		activity.findViewById(R.id.buttonSelect).performClick();
		// The select button started an activity for result; handing its own intent back with
		// RESULT_OK and the Uri from Gallery.pick(card) stands for the user choosing the image.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Gallery.pick(card)));
		activity.findViewById(R.id.buttonSave).performClick();

		Intent shown = null;
		// Up to 300 rounds of 100 ms, about 30 seconds; each round sleeps for background work,
		// then runs whatever was posted to the main looper.
		for (int i = 0; i < 300 && shown == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			// Drains every activity started this round and keeps the last ACTION_VIEW one. If none
			// comes in time, shown stays null and the test fails at the URL step.
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
				shown = Intent.ACTION_VIEW.equals(next.getAction()) ? next : shown;
			}
		}
		JSONObject recorded;
		try (InputStream in = new URL(shown.getDataString()).openStream()) {
			recorded = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
		assertEquals("A001", recorded.getString("empID"));
		// card_details is itself a JSON string, so it is parsed a second time to reach the fields
		// array.
		JSONArray fields = new JSONObject(recorded.getString("card_details")).getJSONArray("fields");
		assertEquals("全名", fields.getJSONObject(0).getString("type"));
		assertEquals("Ming Wang", fields.getJSONObject(0).getString("data"));
		// A substring check finds the email entry at any position, and the failure message prints
		// the whole array.
		assertTrue(fields.toString(), fields.toString().contains("{\"type\":\"電子郵件\",\"data\":\"ming.wang@example.com\"}"));
		assertEquals(recorded.getString("card_details"), pref.getString("CardAnalytics", ""));
	}
}
