/*
 * Helpers for the download cache: reading a stream fully into a string, and turning a URL into a
 * file name. The file name comes from the MD5 digest of the URL, Base64-encoded with the URL-safe
 * alphabet, plus a ".bin" suffix.
 */
package com.talnovik.pepephone.cache;

import android.annotation.SuppressLint;
import android.os.Build;

import com.talnovik.pepephone.utils.Base64;
import com.talnovik.pepephone.utils.CLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utilities {
	
	 /**
	  * A null stream gives an empty string. The stream is decoded as UTF-8 in 1024-char chunks and
	  * closed even when reading fails.
	  */
	 public static String convertStreamToString(InputStream is) throws IOException {
		 String toReturn = "";
		 if (is != null) {
			 Writer writer = new StringWriter();

			 char[] buffer = new char[1024];
			 try {
				 Reader reader = new BufferedReader(
						 new InputStreamReader(is, "UTF-8"));
				 int n;
				 while ((n = reader.read(buffer)) != -1) {
					 writer.write(buffer, 0, n);
				 }
			 } finally {
				 is.close();
			 }
			 toReturn = writer.toString();
		 } else {        
			 toReturn = "";
		 }
		 return toReturn;
	 }
	 
	 /**
	  * MD5 gives 16 bytes, which Base64 encodes as 24 characters with padding, so names are 28
	  * characters including ".bin". url.getBytes() uses the platform default charset.
	  */
	 public static String convertUrlToFileName(String url) throws IOException {
		 String toReturn = "";
		 try {
			 MessageDigest digest = MessageDigest.getInstance("MD5");
			 byte[] bytes = digest.digest(url.getBytes());
			 toReturn = getUrlFileName(bytes);
			 
		 } catch (NoSuchAlgorithmException e) {
			 // without MD5, encode the raw url bytes
			 CLog.w("Utilities.convertUrlToFileName() no MD5 method");
			 // Without MD5 the raw URL bytes are encoded, so the name grows with the URL length.
			 byte[] bytes = url.getBytes();
			 toReturn = getUrlFileName(bytes);
			 
		 }
		 return toReturn;
	 }

	@SuppressLint("NewApi")
	private static String getUrlFileName(byte[] bytes)
			throws IOException {
		String toReturn;
		// URL-safe encoding so the result can be used as a file name
		 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			 toReturn = Base64.encodeBytes(bytes, Base64.URL_SAFE) + ".bin";
		 } else {
			 toReturn = android.util.Base64.encodeToString(bytes, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP) + ".bin";
		 }
		return toReturn;
	}

}
