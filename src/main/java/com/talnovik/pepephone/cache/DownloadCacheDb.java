/*
 * Keeps a one-table SQLite index for the download cache, with one row per stored file name and the
 * time it was saved. Callers reach it only through the synchronized static getOrOpenDatabase,
 * which creates one helper on first use and returns a writable database, or null when opening
 * fails.
 */
package com.talnovik.pepephone.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnovik.pepephone.utils.CLog;

public class DownloadCacheDb extends SQLiteOpenHelper {
	  //creo el nombre de la base de datos
	public static final String DATABASE_NAME = "downloadcache";
    public static final String TABLE_CACHE_TABLE_NAME = "cache";
    /**
     * Primary key, so the table holds at most one row per file name, and a second insert with the
     * same name is rejected instead of replacing the row.
     */
    public static final String TABLE_CACHE_FIELD_FILENAME = "filename";
    /**
     * Holds System.currentTimeMillis() as decimal text, which the cache queue later reads back
     * with Long.parseLong.
     */
    public static final String TABLE_CACHE_FIELD_SAVEDATE = "savedate";
	private static DownloadCacheDb instance;
	private static SQLiteDatabase database;

   public DownloadCacheDb(Context context) {
	   // Schema version 1, with an empty onUpgrade, so no migration path exists yet.
	   super(context, DATABASE_NAME, null, 1);
  }

   /**
    * Synchronized so that concurrent callers, including the background cache sweeper, share one
    * helper, built with the first caller's context. Returns null when getWritableDatabase throws,
    * so every caller has to handle a null result.
    */
   public static synchronized SQLiteDatabase getOrOpenDatabase(Context _context) {
	   if (database != null && database.isOpen()) {
		   return database;
	   } else {
		   if (instance == null) {
			   instance = new DownloadCacheDb(_context);
		   }
		   SQLiteDatabase openedDatabase;
		   try {
			   openedDatabase = instance.getWritableDatabase();
		   } catch (Exception e){
			   openedDatabase = null;
			   CLog.e("Cannot open database: " + e.getLocalizedMessage());
		   }
		   return openedDatabase;
	   }
   }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CACHE_TABLE_NAME + " (" + TABLE_CACHE_FIELD_FILENAME + " text primary key, " + TABLE_CACHE_FIELD_SAVEDATE + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	

}
