/*
 * Static helpers: hex-encoding bytes, building random alphanumeric strings from one shared Random,
 * and copying one stream into another until the input ends.
 */
package lb.android.shared.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class Utils {
	private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final Random random = new Random();

	public static String bin2hex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		// For a Byte, %02x prints the unsigned value, so -1 becomes ff and 10 becomes 0a.
		for (byte b : data)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		return sb.toString();
	}

	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
		int count;
		// Copies at most 1024 bytes per read until read returns -1; neither stream is flushed or
		// closed here.
		while ((count = is.read(buffer)) != -1)
			os.write(buffer, 0, count);
	}
}
