/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * uppercase hexadecimal text. encrypt and decrypt use the class's fixed key and IV fields, while
 * the WithKey variants take both from the caller. Each call builds a fresh Cipher, so calls share
 * no cipher state. Plaintext is turned into bytes and back with the platform default charset, so
 * both ends must use the same one.
 */
package eltelor.android.view.h5.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private static final String HEX_DIGITS = "0123456789ABCDEF";

	private static final byte[] AES_KEY = {};
	private static final byte[] AES_IV = {};

	/**
	 * Writes one byte as two uppercase hex digits, high nibble first. Masking with 0x0F after the
	 * shift drops sign extension: byte 0xAB is -85, -85>>4 = -6, masked to 10 'A', then 11 'B'.
	 */
	private static void appendHexByte(StringBuffer hexString, byte b) {
		hexString.append(AesCipher.HEX_DIGITS.charAt(b >> 4 & 0x0F));
		hexString.append(AesCipher.HEX_DIGITS.charAt(b & 0x0F));
	}

	/**
	 * Null input returns null rather than throwing. A wrong key or IV, or damaged ciphertext,
	 * shows up as an exception from doFinal.
	 */
	public static String decrypt(String encryptedHexString) throws Exception {
		if (encryptedHexString == null)
			return null;
		byte[] decodedEncryptedBytes = hexToBytes(encryptedHexString);

		SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(AES_IV));
		byte[] decrypted = cipher.doFinal(decodedEncryptedBytes);
		return new String(decrypted);
	}

	public static String decryptWithKey(String encryptedHexString, byte[] AES_KEY, byte[] AES_IV) throws Exception {
		byte[] decodedEncryptedBytes = hexToBytes(encryptedHexString);
		SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(AES_IV));
		byte[] decrypted = cipher.doFinal(decodedEncryptedBytes);
		return new String(decrypted);
	}

	/**
	 * Unlike decrypt, a null argument is not checked, and getBytes on it throws
	 * NullPointerException.
	 */
	public static String encrypt(String stringValue) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(AES_IV));
		byte[] encrypted = cipher.doFinal(stringValue.getBytes());
		return bytesToHex(encrypted);
	}

	public static String encryptWithKey(String stringValue, byte[] AES_KEY, byte[] AES_IV) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(AES_IV));
		byte[] encrypted = cipher.doFinal(stringValue.getBytes());
		return bytesToHex(encrypted);
	}

	/**
	 * Returns a 256-bit (32-byte) encoded AES key from a KeyGenerator driven by a SecureRandom
	 * seeded with the given bytes.
	 */
	public static byte[] generateAesKey(byte[] seedStr) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("");
		sr.setSeed(seedStr);
		kgen.init(256, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}

	/**
	 * Reads two hex characters per byte, so an odd-length string drops its last character. Values
	 * above 7F wrap through byteValue, so "ff" becomes -1. A non-hex pair throws
	 * NumberFormatException.
	 */
	public static byte[] hexToBytes(String hexString) {
		int hexLen = hexString.length();
		int length = hexLen / 2;
		byte[] result = new byte[length];
		for (int i = 0; i < length; ++i)
			result[i] = Integer.valueOf(hexString.substring(i * 2, i * 2 + 2), 16).byteValue();
		return result;
	}

	public static String stringToHex(String stringValue) {
		return bytesToHex(stringValue.getBytes());
	}

	/**
	 * Null yields an empty string rather than an exception.
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return "";
		} else {
			StringBuffer hexString = new StringBuffer(bytes.length * 2);
			for (int i = 0; i < bytes.length; ++i)
				appendHexByte(hexString, bytes[i]);
			return hexString.toString();
		}
	}
}
