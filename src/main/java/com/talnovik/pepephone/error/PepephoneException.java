/*
 * Application exception that either wraps another exception or carries its own message, and sends
 * stack traces to the app log through CLog rather than to standard error.
 */
package com.talnovik.pepephone.error;

import com.talnovik.pepephone.utils.CLog;

public class PepephoneException extends Exception {

	private static final long serialVersionUID = -528990722951198121L;
	private Exception originalException = null;
	private String message = null;

	public PepephoneException(Exception e) {
		originalException = e;
	}

	public PepephoneException(String msg) {
		super(msg);
		message = msg;
	}

	@Override
	public void printStackTrace() {
		logStackTrace(this);
		CLog.w("--------------------------------------");
		// The wrapped exception's frames follow a separator line, so the log shows this
		// exception's trace first and then its cause.
		if (originalException != null) {
			logStackTrace(originalException);
		}
	}

	@Override
	public String getLocalizedMessage() {
		// A wrapped exception's message takes precedence; otherwise the stored text is
		// concatenated onto an empty string.
		return originalException != null ? originalException
				.getLocalizedMessage() : "" + message;
	}

	private void logStackTrace(Exception ex) {
		CLog.e(ex.getLocalizedMessage());
		StackTraceElement[] trace = ex.getStackTrace();
		for (StackTraceElement e : trace) {
			CLog.e(e.getFileName() + ": " + e.getClassName() + "."
					+ e.getMethodName() + "() line: " + e.getLineNumber());
		}
	}

}
