package com.lorvivan.exportit.activity;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The reversible password codec of table users: AES (CBC) under a key derived from the given key
 * text by SHA-256. The stored form is Base64 text of a random IV followed by the cipher text.
 */
public class SimpleCrypto {

	public static String encrypt(String key, String clear) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] coded = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(clear.getBytes("UTF-8"));
		byte[] stored = Arrays.copyOf(iv, iv.length + coded.length);
		System.arraycopy(coded, 0, stored, iv.length, coded.length);
		return Base64.encodeToString(stored, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String stored) throws Exception {
		byte[] data = Base64.decode(stored, Base64.NO_WRAP);
		Cipher c = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16));
		return new String(c.doFinal(data, 16, data.length - 16), "UTF-8");
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
		return c;
	}
}
