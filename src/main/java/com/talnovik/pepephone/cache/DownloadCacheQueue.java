/*
 * Stores downloaded content as private app files named from a hash of the URL, and records each
 * name with its save time in the cache table. Entries can then be read back, removed for one URL,
 * or swept by age. add writes the table row first and then the file. getFile opens the file
 * directly without looking at the table. Both cleanup methods walk every row and delete the row
 * together with its file. add and getFile are synchronized on the class; the cleanup methods are
 * not.
 */
package com.talnovik.pepephone.cache;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnovik.pepephone.utils.CLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadCacheQueue {

	/**
	 * Any failure is logged and rethrown to the caller after the stream is closed in the finally
	 * block.
	 */
	public synchronized static void add(String url, Activity activity, byte[] content) throws Exception {
		CLog.d("DownloadCacheQueue.add() starts.");
		FileOutputStream streamToStoreFile = null;
		String fileName = Utilities.convertUrlToFileName(url);
		// store file name in database
		ContentValues values = new ContentValues();
		values.put(DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME, fileName);
		values.put(DownloadCacheDb.TABLE_CACHE_FIELD_SAVEDATE, String.valueOf(System.currentTimeMillis()));
		try{
			SQLiteDatabase database = DownloadCacheDb.getOrOpenDatabase(activity);
			// If a row for this name already exists, the primary key rejects the insert and the
			// old save date stays, while the file below is still overwritten.
			database.insert(DownloadCacheDb.TABLE_CACHE_TABLE_NAME, DownloadCacheDb.DATABASE_NAME, values);
			// write actual file info
			streamToStoreFile = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
			streamToStoreFile.write(content);
			streamToStoreFile.flush();
			CLog.v("DownloadCacheQueue.add() with filename: " + fileName);
		} catch (Exception e) {
			CLog.w("DownloadCacheQueue.add() ERROR: " + e.getLocalizedMessage());
			throw e;
		} finally {
			// If the code failed before openFileOutput, the stream is still null, and the
			// resulting exception is swallowed here.
			try {
				streamToStoreFile.close();
			} catch (Exception ignoredException) { }
		}
	}

	/**
	 * Throws FileNotFoundException, a kind of IOException, when nothing was stored for this URL;
	 * the caller owns and must close the returned stream.
	 */
	public synchronized static FileInputStream getFile(String url, Activity activity) throws IOException {
		String fileName = Utilities.convertUrlToFileName(url);
		FileInputStream toReturn = activity.openFileInput(fileName);
		CLog.v("DownloadCacheQueue.getFile() with file name: " + fileName);
		return toReturn;
	}
	
	/**
	 * Starts a new thread on every call and returns at once, so the sweep runs off the calling
	 * thread.
	 */
	public static void clearCacheOlderThanInBackground(final long maxAge, final Activity activity) {
		Thread internalThread = new Thread(){
			@Override
			public void run() {
				clearCacheOlderThan(maxAge, activity);
			}
		};
		internalThread.start();
	}
	
	/**
	 * maxAge is in milliseconds and compared with a strict greater-than, so an entry exactly
	 * maxAge old is kept.
	 */
	public static void clearCacheOlderThan(long maxAge, Activity activity) {
		CLog.d("DownloadCacheQueue.clearCacheOlderThan() starts.");
		SQLiteDatabase database;
		Cursor cursorResults = null;
		try {
			// this can be null if the database cannot be opened
			database = DownloadCacheDb.getOrOpenDatabase(activity); 
			cursorResults = database.query(DownloadCacheDb.TABLE_CACHE_TABLE_NAME, new String [] {DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME, DownloadCacheDb.TABLE_CACHE_FIELD_SAVEDATE}, null, null, null, null, null);
			// An empty table returns early; the finally block still closes the cursor.
			if (cursorResults == null || !cursorResults.moveToFirst()) {
				return;
			}
			do {
				String fileName = cursorResults.getString(cursorResults.getColumnIndex(DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME));
				String saveDateString = cursorResults.getString(cursorResults.getColumnIndex(DownloadCacheDb.TABLE_CACHE_FIELD_SAVEDATE));
				// A save date that does not parse throws into the catch below, which ends the
				// sweep for all remaining rows.
				long saveDate = Long.parseLong(saveDateString);
				long now = System.currentTimeMillis();
				// For example, with saveDate 1000, now 5000 and maxAge 3000, the age is 4000 >
				// 3000 and the entry is deleted; with maxAge 4000 it is kept.
				if (now - saveDate > maxAge) {
					database.delete(DownloadCacheDb.TABLE_CACHE_TABLE_NAME, DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME + "=?", new String[] {fileName});
					activity.deleteFile(fileName);
					CLog.v("DownloadCacheQueue.clearCacheOlderThan() deleted file : " + fileName + "  --- with timestamp: " + saveDateString);
				} else {
					CLog.v("DownloadCacheQueue.clearCacheOlderThan() file not old enough to delete: " + fileName + "  --- with timestamp: " + saveDateString);
				}
			} while (cursorResults.moveToNext());
		} catch (Exception e){
			CLog.e("database is null: " + e.getLocalizedMessage());
		} finally{
			try {
				cursorResults.close();
			} catch (Exception ignoredException) { }
		}
	}

	/**
	 * Joins the URL and query with a slash, so "u" and "key=1" give "u/key=1", a string usable as
	 * a cache key.
	 */
	public static String getStorageString(String url, String getContent) {
		return url + "/" + getContent;
	}

	/**
	 * Scans every row and compares it with the hashed URL, so it does not use a keyed lookup. A
	 * null database throws to the caller, because nothing here catches it.
	 */
	public static void clearCacheFile(String url, Activity activity) throws Exception {
		CLog.d("DownloadCacheQueue.clearCacheFile() starts.");
		SQLiteDatabase database = DownloadCacheDb.getOrOpenDatabase(activity);
		Cursor cursorResults = database.query(DownloadCacheDb.TABLE_CACHE_TABLE_NAME, new String [] {DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME, DownloadCacheDb.TABLE_CACHE_FIELD_SAVEDATE}, null, null, null, null, null);
		if (cursorResults != null && cursorResults.moveToFirst()) {
			do {
				String fileName = cursorResults.getString(cursorResults.getColumnIndex(DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME));
				String saveDateString = cursorResults.getString(cursorResults.getColumnIndex(DownloadCacheDb.TABLE_CACHE_FIELD_SAVEDATE));
				// The URL is hashed again on each row; the name is the same every time.
				if (fileName.equals(Utilities.convertUrlToFileName(url))) {
					database.delete(DownloadCacheDb.TABLE_CACHE_TABLE_NAME, DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME + "=?", new String[] {fileName});
					activity.deleteFile(fileName);
					CLog.v("DownloadCacheQueue.clearCacheFile() deleted file : " + fileName + "  --- with timestamp: " + saveDateString);
					// After the first match the cursor is closed and the loop ends. The close
					// after the loop then runs on an already closed cursor, and any error from it
					// is ignored.
					try {
						cursorResults.close();
					} catch (Exception ignoredException) { 
					} finally{
						break;
					}
				}
			} while (cursorResults.moveToNext());
		} else {
			CLog.v("cursor == null or moveToFirst() == false with url: " + url);
			CLog.v("cursor == null or moveToFirst() == false with filename: " + Utilities.convertUrlToFileName(url));
		}
		try {
			cursorResults.close();
		} catch (Exception ignoredException) { }
	}

}
