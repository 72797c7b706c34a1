/*
 * Stateless; a failed algorithm lookup or encoding is passed up as Exception.
 */
package avalon.common.base;

import java.security.MessageDigest;

public class HashUtils {
	/** SHA-256 of the UTF-8 text, as 64 lower-case hex digits. */
	public static String digest(String text) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			// Bytes print unsigned in two digits, e.g. -1 as ff and 10 as 0a.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
