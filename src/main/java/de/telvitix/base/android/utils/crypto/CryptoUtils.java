/*
 * Encrypts and decrypts short texts with AES in CBC mode, using a key derived from a key text by
 * SHA-256. encrypt puts a fresh random 16-byte IV in front of the cipher text and Base64-encodes
 * the whole; decrypt splits the same layout. Both sides must therefore agree on transformation,
 * charset, IV length and key text. Every failure is wrapped in SecurityException.
 */
package de.telvitix.base.android.utils.crypto;

import android.util.Base64;

import de.telvitix.base.android.utils.security.SecurityException;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of short texts (e.g. stored passwords). The AES key is the SHA-256 hash of
 * the key text; the result is Base64 text of a random IV followed by the cipher text.
 */
public class CryptoUtils {

	/**
	 * PKCS5 padding rounds the cipher text up to whole 16-byte blocks: a 5-byte text gives 16
	 * bytes, a 16-byte text gives 32.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final String CHARSET = "UTF-8";

	/** Length of the AES block and so of the IV */
	private static final int IV_LENGTH = 16;

	/**
	 * Encrypts the text. The same text gives a different result each time (random IV).
	 *
	 * @param key  Key text.
	 * @param text Text to encrypt.
	 * @return Encrypted text as Base64, or null if the text is null.
	 * @throws SecurityException if the text cannot be encrypted.
	 */
	public static String encrypt(String key, String text) throws SecurityException {
		if (text == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new IV on every call is what makes equal texts encrypt differently; decrypt reads
			// it back from the first 16 bytes.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes(CHARSET));
			// Layout: IV in bytes 0 to 15, cipher text after it; a 5-byte text gives 32 bytes,
			// which Base64 turns into 44 characters.
			byte[] result = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, result, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new SecurityException(e);
		}
	}

	/**
	 * Decrypts a text made by {@link #encrypt(String, String)} with the same key.
	 *
	 * @param key  Key text.
	 * @param text Encrypted text as Base64.
	 * @return The plain text, or null if the text is null.
	 * @throws SecurityException if the text is no valid cipher text for this key.
	 */
	public static String decrypt(String key, String text) throws SecurityException {
		if (text == null) {
			return null;
		}
		try {
			byte[] data = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Input shorter than 16 bytes makes the IV spec throw; the catch below turns that,
			// like a Base64 or cipher error, into SecurityException.
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
			byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(decrypted, CHARSET);
		} catch (Exception e) {
			throw new SecurityException(e);
		}
	}

	/**
	 * @param key Key text.
	 * @return AES key from the SHA-256 hash of the key text.
	 */
	private static SecretKeySpec secretKey(String key) throws Exception {
		// The 32-byte hash gives an AES-256 key from a key text of any length; a null key text
		// throws and callers wrap it in SecurityException.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(CHARSET));
		return new SecretKeySpec(hash, "AES");
	}
}
