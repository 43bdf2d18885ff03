package com.talnovik.pepephone.utils;

import android.util.Log;

/**
 * Logger estatico sobre android.util.Log. Los mensajes de un argumento van con la etiqueta
 * LOGTAG; no se escribe nada mientras USE_CONSOLE_LOGS sea false. Un mensaje null se escribe
 * como "null".
 */
public class CLog implements Constants {

	private CLog() {
	}

	public static void v(String message) {
		// The one-argument forms delegate to the two-argument ones, so the USE_CONSOLE_LOGS check
		// lives in one place per level.
		v(LOGTAG, message);
	}
	public static void d(String message) {
		d(LOGTAG, message);
	}
	public static void i(String message) {
		i(LOGTAG, message);
	}
	public static void w(String message) {
		w(LOGTAG, message);
	}
	public static void e(String message) {
		e(LOGTAG, message);
	}

	public static void v(String tag, String message) {
		if (USE_CONSOLE_LOGS) {
			// String.valueOf writes a null message as "null" instead of passing null to Log.
			Log.v(tag, String.valueOf(message));
		}
	}
	public static void d(String tag, String message) {
		if (USE_CONSOLE_LOGS) {
			Log.d(tag, String.valueOf(message));
		}
	}
	public static void i(String tag, String message) {
		if (USE_CONSOLE_LOGS) {
			Log.i(tag, String.valueOf(message));
		}
	}
	public static void w(String tag, String message) {
		if (USE_CONSOLE_LOGS) {
			Log.w(tag, String.valueOf(message));
		}
	}
	public static void e(String tag, String message) {
		if (USE_CONSOLE_LOGS) {
			Log.e(tag, String.valueOf(message));
		}
	}
}
