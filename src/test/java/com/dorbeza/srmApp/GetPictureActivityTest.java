/*
 * Robolectric test of GetPictureActivity's photo upload for account A001, which signs in with a
 * guid from a new server. The pick helper draws a blank square PNG of the given side under DCIM in
 * external storage and clicks the select button. It answers the gallery request with a Gallery
 * content Uri for that file, then waits for the result alert and returns its message. A 1000-pixel
 * image must succeed, and the server then holds a base64 photo at least 200 pixels wide. A
 * 300-pixel image must produce error 10201.
 */
package com.dorbeza.srmApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.dorbeza.srmApp.utility.ApiDemo;
import com.zalrarex.utility.define.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GetPictureActivityTest {

	@Test
	public void checksRegistersAndUploadsAPickedPhoto() throws Exception {
		StandInServer server = StandInServer.startForApp();
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("IMInfo", 0);
		pref.edit().putString("IMAccount", "A001").putString("IMNickname", "王小明")
				.putString("IMGUID", server.store.login("A001")).commit();
		// The same preferences object is handed to AppConfig, so the activity reads this account
		// and guid through it.
		AppConfig.GetInfo().setSharedPreference(pref);
		Activity activity = Robolectric.buildActivity(GetPictureActivity.class).setup().get();

		assertEquals("成功", pick(activity, 1000));
		BufferedImage held = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(server.store.users.get("A001").getString("photo"))));
		// Only a lower bound is checked, because the stored image's width may differ from the 1000
		// pixels uploaded.
		assertTrue(held.getWidth() >= 200);
		// After the upload, ApiDemo.listUser must find A001.
		assertFalse(ApiDemo.listUser("", "A001", "", "").isEmpty());

		// The same activity is used again. The smaller image is refused, and the alert shows the
		// server's code and message.
		assertEquals("Code:10201 / Message:錯誤：圖片太小(請以手機拍照並避免裁切)", pick(activity, 300));
	}

	/** Picks a side x side image in the gallery and answers the upload's message. */
	private String pick(Activity activity, int side) throws Exception {
		// The side in the file name keeps the two pictures in separate files.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/face" + side + ".png");
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", file);
		// The alert that is latest before the click is remembered, so the loop below waits for a
		// new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.buttonSelect).performClick();
		// receiveResult answers the intent the select button started, as if the user had picked
		// the file in the gallery.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Gallery.pick(file)));
		// Waits at most 300 × 100 ms = 30 s. It keeps waiting while no new alert has appeared or
		// the newest is a ProgressDialog, which is itself an AlertDialog.
		for (int i = 0; i < 300 && (ShadowAlertDialog.getLatestAlertDialog() == before || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
