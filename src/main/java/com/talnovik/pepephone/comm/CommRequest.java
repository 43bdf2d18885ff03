/*
 * Runs one HTTP GET or POST off the main thread and hands the response bytes and the HTTP status
 * to a CustomListener on the main thread. It can also serve and store those bytes through
 * DownloadCacheQueue. Each public constructor stores its arguments and calls execute() at once, so
 * creating an instance starts the request. onPreExecute shows a loader, doInBackground tries the
 * cache and then calls doRequest up to four times, and onPostExecute hides the loader and delivers
 * the result. The status field is written on the background thread and read back in onPostExecute.
 */
package com.talnovik.pepephone.comm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.cache.DownloadCacheQueue;
import com.talnovik.pepephone.custom.CustomProgressBar;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Constants;
import com.talnovik.pepephone.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class CommRequest extends AsyncTask<Object, Integer, byte[]> implements Constants {

	/**
	 * Private, so every instance is built by a constructor that also starts execution.
	 */
	private CommRequest() {
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		progressDialog.setProgress(progress[0]);
		CLog.d("progressDialog.setProgress(progress[0]); progress: " + progress[0]);
	}

	private Context context;
	private CustomListener listener;
	private String soapContent;
	private String url;
	private boolean showLoading;
	private String waitingMessage;
	/**
	 * When true, a cached copy keyed by url and body is tried first, and a good fresh response is
	 * written back to that cache.
	 */
	private boolean persistResult = false;
	private ProgressDialog progressDialog;
	/**
	 * Status passed to the listener: 200 on a cache hit, otherwise the last response code
	 * doRequest received; it stays 0 if no response ever arrived.
	 */
	private int status;
	private CustomProgressBar customLoader;

	private long startTime;

	public static final String PREFIX_HTTP = "http://";
	public static final String PREFIX_HTTPS = "https://";

	/**
	 * The key combines url and request body, so the same url with a different POST body gets its
	 * own cache entry.
	 */
	private String getStorageString(String url, String soap) {
		return DownloadCacheQueue.getStorageString(url, soap);
	}

	@Override
	protected byte[] doInBackground(Object... params) {
		CLog.v("CommManagerRequest.doInBackground()");
		byte[] result = null;
		if (persistResult) {
			try {
				// A missing file, a read error or a Context that is not an Activity throws here,
				// and the task falls through to the network.
				FileInputStream is = DownloadCacheQueue.getFile(getStorageString(url, soapContent), (Activity) context);
				result = Utils.convertInputStreamToByteArray(is);
				status = HttpURLConnection.HTTP_OK;
				return result;
			} catch (Exception e) {
				CLog.w("CommRequest.doInBackground() using network connection due to exception when using cache: "
						+ e.getLocalizedMessage());
			}
		}

		boolean retry = true;
		boolean allright = false;
		int retried = 0;
		Exception exception;
		// Each pass calls doRequest once, and a null result counts as a failure just like an
		// exception. Example: two timeouts and then a success end the loop with retried=3 and the
		// bytes. Four failures end it on the fourth pass, where the last exception is rethrown
		// into the outer catch.
		while (retry) {

			try {
				exception = null;
				try {
					result = doRequest(url, soapContent);
					if (result == null) {
						throw new Exception("Respuesta vacia para la request: " + url);
					}
					allright = true;
				} catch (Exception e) {
					exception = e;
				}
				// Counted after every attempt, so the limit is on total attempts, not on retries
				// after the first.
				retried++;

				if (allright || (!allright && retried >= NUMBER_OF_MAX_RETRIES_IN_CASE_OF_TIMEOUT)) {
					retry = false;
					if (exception != null) {
						throw exception;
					}
				}

				if (retry) {
					CLog.w("retrying...");
				}

			} catch (Exception e) {
				// Reached only by the exception rethrown on the final failed attempt; its message
				// becomes the listener's error text.
				result = null;
				listener.setErrorMessage(e.getMessage());
			}
		}

		// A zero-length body, such as an error answer with no content, is treated as a failure
		// here but is still returned unchanged.
		if (result == null || result.length == 0) {
			// Invalid response from server; an error of the last try is kept
			if (!listener.isError()) {
				listener.setErrorMessage("result is null");
			}
			CLog.e("ERROR: Empty response from server");
		}

		// Only non-empty bytes that the listener does not judge to be an error are cached. A cache
		// write failure is only logged and does not change the result.
		if (result != null && result.length > 0 && persistResult) {
			try {
				if (!listener.hasError(result)) {
					DownloadCacheQueue.add(getStorageString(url, soapContent), (Activity) context, result);
				}
			} catch (Exception e) {
				CLog.w("CommRequest.doInBackground() not adding to cache due to exception: " + e.getLocalizedMessage());
			}
		}

		return result;
	}

	/**
	 * Shows the given CustomProgressBar, or a cancelable ProgressDialog with _waitingMessage if
	 * loader is null. Because execute() runs here, the constructor must be called on the main
	 * thread.
	 */
	public CommRequest(String _url, String _soapContent, final CustomListener _listener, Context _context,
			String _waitingMessage, boolean _persistResult, CustomProgressBar loader) {
		context = _context;
		listener = _listener;
		soapContent = _soapContent;
		url = _url;
		showLoading = true;
		waitingMessage = _waitingMessage;
		persistResult = _persistResult;
		customLoader = loader;

		CLog.v("CommRequest Post Content: " + _soapContent);
		CLog.v("CommRequest Url: " + _url);

		this.execute();
	}

	/**
	 * Shows no loading indicator; waitingMessage is filled from resources but not displayed, since
	 * showLoading is false.
	 */
	public CommRequest(String _url, String _soapContent, final CustomListener _listener, Context _context,
			boolean _persistResult) {
		context = _context;
		listener = _listener;
		soapContent = _soapContent;
		url = _url;
		showLoading = false;
		waitingMessage = context.getResources().getString(R.string.loading);
		persistResult = _persistResult;

		CLog.v("CommRequest Post Content: " + _soapContent);
		CLog.v("CommRequest Url: " + _url);

		this.execute();
	}

	@Override
	protected void onPreExecute() {
		// On the customLoader path no dialog is created, so progressDialog stays null.
		if (customLoader != null && showLoading) {
			customLoader.addLoader();
		} else {
			if (showLoading) {
				progressDialog = ProgressDialog.show(context, "", waitingMessage, true, true);
			}
		}
	}

	@Override
	protected void onPostExecute(byte[] result) {
		// Removes whichever indicator onPreExecute added, then delivers the result, which is null
		// after a failure, together with status.
		if (showLoading && customLoader != null) {
			customLoader.removeLoader();
		}
		if (showLoading && progressDialog != null) {
			progressDialog.dismiss();
		}
		listener.processIncomingData(result, status);
	}

	/**
	 * Do post or get request if param content is null, it will make a GET
	 * request and with content not null will make a post request
	 */
	public byte[] doRequest(String urlLink, String content) throws SocketTimeoutException {
		// Returns the body for a 200 answer, the error body otherwise, and null after any
		// IOException other than a timeout. A timeout is rethrown, so doInBackground counts it as
		// a failed attempt.
		startTime = System.currentTimeMillis();
		InputStream is;
		byte[] result = null;
		HttpURLConnection connection;
		try {
			URL url = new URL(urlLink);

			// The prefixes are matched case-sensitively; any other URL raises
			// MalformedURLException, which the IOException handler turns into a null result.
			if (urlLink.startsWith(PREFIX_HTTP)) {
				connection = (HttpURLConnection) url.openConnection();
			} else if (urlLink.startsWith(PREFIX_HTTPS)) {
				// The platform's default certificate and host name checks apply.
				connection = (HttpsURLConnection) url.openConnection();

			} else {
				throw new MalformedURLException("CommRequest.doRequest(): Malformed url: " + urlLink);
			}

			// Both limits are 20000 ms; going over either raises SocketTimeoutException.
			connection.setReadTimeout(TIMEOUT_READ); // milliseconds
			connection.setConnectTimeout(TIMEOUT_CONNECT); // milliseconds

			if (content != null) {
				connection.setRequestMethod("POST");

			} else {
				connection.setRequestMethod("GET");
			}
			connection.setDoInput(true);
			// getOutputStream opens the connection itself, so the later connect() call has no
			// further effect.
			if (content != null) {
				connection.setDoOutput(true);
				// Send request
				OutputStream outputStream;
				if (urlLink.startsWith(PREFIX_HTTP)) {
					outputStream = connection.getOutputStream();
				} else {
					outputStream = ((HttpsURLConnection) connection).getOutputStream();
				}
				// getBytes() encodes the body with the platform default charset.
				outputStream.write(content.getBytes());
				outputStream.flush();
			}
			connection.connect();

			// getResponseCode completes the exchange and keeps the code, so the second call in the
			// switch does not send the request again.
			status = connection.getResponseCode();

			CLog.v("response code: " + status);
			switch (connection.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				is = connection.getInputStream();
				result = convertInputStreamToByteArray(is);
				break;
			default:
				is = connection.getErrorStream();
				// An error answer without a body has no error stream; it is an empty answer.
				result = is != null ? convertInputStreamToByteArray(is) : new byte[0];
				break;
			}

		} catch (SocketTimeoutException e) {
			CLog.w("SocketTimeoutException");
			throw e;
		} catch (IOException e) {

			CLog.e("CommRequest.doRequest(): " + e.getMessage());
			e.printStackTrace();
		}

		// Whole seconds by integer division, so 1999 ms is logged as 1.
		long duration = System.currentTimeMillis() - startTime;
		CLog.i("Request took " + (duration / 1000) + " secs for url: " + urlLink);
		return result;
	}

	/**
	 * Decodes the stream as UTF-8 and closes it even on failure; a null stream gives an empty
	 * string.
	 */
	private String convertStreamToString(InputStream is) throws IOException {

		/*
		 * To convert the InputStream to String we use the Reader.read(char[]
		 * buffer) method. We iterate until the Reader return -1 which means
		 * there's no more data to read. We use the StringWriter class to
		 * produce the string.
		 */
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

	/**
	 * Reads 16384-byte chunks until end of stream and then closes it. It serves both the success
	 * body and the error body.
	 */
	private byte[] convertInputStreamToByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[16384];

		while ((nRead = is.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}
		buffer.flush();
		is.close();
		return buffer.toByteArray();
	}

	private byte[] convertInputStreamToByteArrayShowProgress(InputStream is, int total) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[16384];

		while ((nRead = is.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
			publishProgress(total * 100 / total);
		}
		buffer.flush();
		return buffer.toByteArray();
	}

	private static final int TIMEOUT_CONNECT = 20000;
	private static final int TIMEOUT_READ = 20000;
	/**
	 * The limit on total attempts per task, counting the first one.
	 */
	private static final int NUMBER_OF_MAX_RETRIES_IN_CASE_OF_TIMEOUT = 4;
}
