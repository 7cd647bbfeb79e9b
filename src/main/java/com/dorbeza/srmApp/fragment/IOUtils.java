/*
 * Reads an input stream to its end in 1024-byte chunks and returns every byte read; the stream is
 * left open.
 */
package com.dorbeza.srmApp.fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
	
	public static byte[] readFully(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (true) {
			int read = is.read(buf);
			if (read == -1)
				break;
			baos.write(buf, 0, read);
		}
		return baos.toByteArray();
	}  
}
