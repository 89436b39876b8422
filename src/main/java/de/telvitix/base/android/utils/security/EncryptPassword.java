/*
 * Turns a password into its SHA-512 digest written as hex text, so equal passwords always give
 * equal text.
 */
package de.telvitix.base.android.utils.security;

import java.security.MessageDigest;

/**
 * Hashes passwords, so that they are sent and compared without their plain text.
 */
public class EncryptPassword {

	/**
	 * Hashes the password with SHA-512. Example: "abc" gives "ddaf35a1...a54ca49f" (128 digits).
	 *
	 * @param password Password to hash, read as UTF-8.
	 * @return The hash as lower-case hex text.
	 * @throws SecurityException if SHA-512 is not available.
	 */
	public static String SHA512(String password) throws SecurityException {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			// UTF-8 fixes which bytes are hashed, so the same password gives the same hash on
			// every device; a null password throws and ends as SecurityException.
			byte[] hash = digest.digest(password.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// %02x keeps leading zeros, so the 64-byte digest always gives exactly 128 digits.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new SecurityException(e);
		}
	}
}
