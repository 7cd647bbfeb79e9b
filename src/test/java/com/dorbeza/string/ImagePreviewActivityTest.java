package com.dorbeza.string;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewActivityTest {

	@After
	public void tearDown() {
		ImApp.close();
	}

	@Test
	public void aPictureIsDownloadedByNameAndSaved() throws Exception {
		ImApp.loggedIn("A001", "pass1234");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		String name = new String(ImApp.send("/String_srm/FileTransfer/FileUpLoad.ashx?FileName=photo.jpg", jpeg.toByteArray()), "UTF-8");

		ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
				new Intent().putExtra("ImagePreview", (byte) 2).putExtra("FileName", name).putExtra("ChatId", "1")).setup().get();
		ImApp.waitFor("download", () -> new File(preview.getExternalFilesDir(null), "Pictrue/" + name).exists());
		preview.findViewById(R.id.button_save).performClick();
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IM/" + name).exists());
	}
}
