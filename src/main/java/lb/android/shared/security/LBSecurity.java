/*
 * Hashes a string with MD5 into 32 lowercase hex characters.
 */
package lb.android.shared.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lb.android.shared.utils.Utils;

public class LBSecurity {

	public static String CreateHash_MD5(String s) {
		try {
			// getBytes uses the default charset, so hashes of non-ASCII input depend on it.
			return Utils.bin2hex(MessageDigest.getInstance("MD5").digest(s.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
