package com.talnovik.pepephone.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado reversible (AES/CBC/PKCS5Padding) de los datos guardados en preferencias: usuario,
 * contraseña y linea por defecto. Cada valor lleva su propio IV aleatorio delante del texto
 * cifrado y el conjunto se guarda en Base64, de modo que decrypt(crypt(x)) == x.
 */
public class Crypt {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY_SEED = "com.talnovik.pepephone.prefs";
	private static final int IV_LENGTH = 16;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private Crypt() {
	}

	public static String crypt(String clearText) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh IV on every call, so the same value encrypts to different text each time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
			byte[] cipherText = cipher.doFinal(clearText.getBytes(UTF8));
			// The layout is a 16-byte IV, then the ciphertext. For example, "abc" pads to 16
			// bytes, making 32 bytes in all and 44 Base64 characters.
			byte[] result = new byte[iv.length + cipherText.length];
			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(cipherText, 0, result, iv.length, cipherText.length);
			return android.util.Base64.encodeToString(result, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			// Every failure, including a null clearText, comes out as an unchecked
			// IllegalStateException.
			throw new IllegalStateException("Crypt.crypt(): " + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Un valor vacio (nada guardado) devuelve ""; un valor que no se puede descifrar devuelve null.
	 */
	public static String decrypt(String cryptedText) {
		if (cryptedText == null || cryptedText.length() == 0) {
			// Null gives null and "" gives "", without touching the cipher.
			return cryptedText;
		}
		try {
			byte[] data = android.util.Base64.decode(cryptedText, android.util.Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Input shorter than 16 bytes makes IvParameterSpec throw, which the catch turns into
			// null.
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
		} catch (Exception e) {
			CLog.e("Crypt.decrypt(): " + e.getLocalizedMessage());
			return null;
		}
	}

	private static SecretKeySpec getKey() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(UTF8));
		// Takes the first 16 of the 32 digest bytes, giving a 128-bit AES key that is the same on
		// every run.
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
