/*
 * Checks that ImagePreviewActivity downloads a picture by its file name and shows it scaled to
 * fit. It also checks that the fit survives pause and resume and that the save button copies the
 * file under DCIM/IM. The test uploads a small JPEG drawn with native graphics and starts the
 * screen with the returned name. scale reads the displayed size from the ImageView's matrix.
 */
package com.dorbeza.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
		// Saving writes to external storage, so the storage state is reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// An 8×8 ARGB bitmap compressed to JPEG at quality 80 gives real image bytes to upload.
		// The upload's reply body is the stored file name used below.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		String name = new String(ImApp.send("/String_srm/FileTransfer/FileUpLoad.ashx?FileName=photo.jpg", jpeg.toByteArray()), "UTF-8");

		ActivityController<ImagePreviewActivity> screen = Robolectric.buildActivity(ImagePreviewActivity.class,
				new Intent().putExtra("ImagePreview", (byte) 2).putExtra("FileName", name).putExtra("ChatId", "1")).setup();
		ImagePreviewActivity preview = screen.get();
		ImApp.waitFor("download", () -> new File(preview.getExternalFilesDir(null), "Pictrue/" + name).exists());
		// A horizontal scale of exactly 1 is the identity matrix, meaning the picture has not been
		// fitted yet, so the test waits for any other value.
		ImApp.waitFor("shown", () -> scale(preview) != 1f);
		float fit = scale(preview);
		// Turning the screen off and on shows the picture at the same size.
		screen.pause().resume();
		assertEquals(fit, scale(preview), 0f);
		preview.findViewById(R.id.button_save).performClick();
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IM/" + name).exists());
	}

	private static float scale(ImagePreviewActivity preview) {
		// getValues fills all nine entries of the 3×3 matrix, and MSCALE_X holds the horizontal
		// scale.
		float[] values = new float[9];
		((ImageView) preview.findViewById(R.id.imageView_pic)).getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}
}
