/*
 * encrypt and decrypt only reverse each other when given the same password string, because key()
 * hashes its UTF-8 bytes on every call. decrypt expects exactly what encrypt returns: Base64 with
 * the IV in its first 16 bytes.
 */
package com.albeto.lexifone.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the API's fields: the key is the SHA-256 of the password, the cipher AES/CBC/PKCS5Padding
 * with a random IV sent in front of the cipher text, all in Base64.
 */
public class AEScrypto {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * 16 bytes is the AES block size, which a CBC IV must match.
	 */
	private static final int IV_LENGTH = 16;

	public static String encrypt(String password, String clear) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// Each call draws a fresh IV, so the same text gives a different result every time.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(password), new IvParameterSpec(iv));
		byte[] coded = cipher.doFinal(clear.getBytes("UTF-8"));
		// A 5-byte text pads to 16 cipher bytes. Out is then 32 bytes, which is 44 Base64
		// characters.
		byte[] out = new byte[IV_LENGTH + coded.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(coded, 0, out, IV_LENGTH, coded.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String password, String coded) throws Exception {
		byte[] in = Base64.decode(coded, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// A wrong password normally fails the padding check in doFinal and throws.
		cipher.init(Cipher.DECRYPT_MODE, key(password), new IvParameterSpec(in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
	}

	private static SecretKeySpec key(String password) throws Exception {
		// SHA-256 yields 32 bytes, so the key is AES-256.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
		return new SecretKeySpec(digest, "AES");
	}
}
