/*
 * Robolectric test that writes ten bytes of script to the app's files directory, builds a Uri for
 * the file with LocalFileContentProvider.constructUri, and reads it back through the application's
 * ContentResolver. The bytes read must match the bytes written.
 */
package com.dorbeza.srmApp;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LocalFileContentProviderTest {

	@Test
	public void servesALocalFileThroughTheHost() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.js");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("var a = 1;".getBytes(StandardCharsets.UTF_8));
		}
		Uri uri = Uri.parse(LocalFileContentProvider.constructUri(file.getAbsolutePath()));

		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
			// The 64-byte buffer holds the 10-byte text. The assertion relies on one read
			// returning all of it.
			byte[] data = new byte[64];
			assertEquals("var a = 1;", new String(data, 0, in.read(data), StandardCharsets.UTF_8));
		}
	}
}
