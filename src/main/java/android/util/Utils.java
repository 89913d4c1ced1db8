package android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helper of the image and text loaders.
 */
public class Utils {

	/**
	 * Copies is into os until the end of is; neither stream is closed. A read or write error ends
	 * the copy, leaving what was written so far.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int bufferSize = 1024;
		try {
			byte[] bytes = new byte[bufferSize];
			int count;
			while ((count = is.read(bytes, 0, bufferSize)) != -1) {
				os.write(bytes, 0, count);
			}
		} catch (IOException ex) {
			Log.w("Utils", "CopyStream stopped: " + ex.getMessage());
		}
	}
}
