package com.talnovik.pepephone.utils;

/**
 * Codificacion Base64 para las versiones de Android sin android.util.Base64 (API < 8).
 * Con la opcion URL_SAFE usa el alfabeto seguro para URLs y nombres de fichero ('-' y '_').
 */
public class Base64 {

	public static final int URL_SAFE = 16;

	private Base64() {
	}

	public static String encodeBytes(byte[] source, int options) {
		// Only bit 16 of options is looked at. The output keeps the '=' padding in both alphabets.
		java.util.Base64.Encoder encoder = (options & URL_SAFE) != 0
				? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
		return encoder.encodeToString(source);
	}
}
