/*
 * Creates and versions the local SQLite file holding the networks table; the data source reuses
 * the column names declared here in its queries.
 */
package com.bridalin.hotspot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
	 public static final String COLUMN_ID = "id";
	 public static final String COLUMN_SSID = "ssid";
	 public static final String COLUMN_PASSWORD = "password";
	 public static final String COLUMN_LAT = "latitude";
	 public static final String COLUMN_LON = "longitude";
	 public static final String COLUMN_CAT = "catName";
	 public static final String COLUMN_CAT_ID = "catId";
	 public static final String COLUMN_DATE_TIME = "dateTime";
	 public static final String COLUMN_AUTH_TYPE = "authType";

	  private static final String DATABASE_NAME = "hs.db";
	  /**
	   * Raising this number runs onUpgrade on existing installs, which discards the table and
	   * every stored row.
	   */
	  private static final int DATABASE_VERSION = 2;

	  public static final String TABLE_NETWORKS = "networks";
	  

	  /**
	   * Latitude and longitude are kept as TEXT. With AUTOINCREMENT, SQLite never reuses the id of
	   * a deleted row for a generated id.
	   */
	  private static final String TABLE_CREATE =
	      "CREATE TABLE " + TABLE_NETWORKS
	      + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	      + COLUMN_SSID + " TEXT, " + COLUMN_PASSWORD + " TEXT, "
	      + COLUMN_LAT + " TEXT, " + COLUMN_LON + " TEXT, "+ COLUMN_CAT_ID + " INTEGER, "+ COLUMN_CAT + " TEXT, "+ COLUMN_DATE_TIME  + " TEXT, "+ COLUMN_AUTH_TYPE  + " TEXT " +")";

	  

	  public DBOpenHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase db) {
	    // Runs only when the database file does not exist yet.
	    db.execSQL(TABLE_CREATE);
	    Log.i("HOTSPOT","Table has been created");
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	    // No data is carried over: the table is dropped and rebuilt empty.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NETWORKS);
	    onCreate(db);
	  }

} // end class
