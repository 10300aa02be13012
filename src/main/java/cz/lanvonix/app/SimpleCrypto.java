/*
 * Encrypts and decrypts the account password with AES and carries the ciphertext as Base64 text
 * without line breaks. Both directions get a fresh Cipher from cipher, whose key is derived from
 * SEED. Encrypt and decrypt therefore match only while SEED and the cipher settings stay the same.
 */
package cz.lanvonix.app;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sifruje heslo ulozene u uctu v AccountManageru (AES, klic odvozeny z pevneho seedu), text Base64.
 */
public class SimpleCrypto {

	private static final String SEED = "cz.lanvonix.app.account.password";

	public static String encrypt(String cleartext) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String encrypted) throws Exception {
		// Base64.decode throws IllegalArgumentException on malformed input, and doFinal throws
		// when the padding does not check out.
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
	}

	/**
	 * The key is the first 16 bytes of the SHA-256 digest of SEED, which makes a 128-bit AES key.
	 * Changing SEED stops decrypt from recovering values stored before the change.
	 */
	private static Cipher cipher(int mode) throws Exception {
		byte[] key = new byte[16];
		System.arraycopy(MessageDigest.getInstance("SHA-256").digest(SEED.getBytes("UTF-8")), 0, key, 0, 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}
}
