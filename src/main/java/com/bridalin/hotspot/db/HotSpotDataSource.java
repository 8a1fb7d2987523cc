/*
 * Wraps the networks table with insert, update, delete and lookup methods that return plain values
 * or Network objects. Callers must call open before any query, since it sets the database field
 * the queries use, and close afterwards; checkWiFiInDB in the service follows that order. Lookups
 * of passwords, ids, whole rows and SSID lists, and deletes, compare the SSID exactly. The
 * category, latitude and longitude lookups use LIKE on a substring. No match yields "", 0, -1 or
 * null depending on the method; findAll without arguments returns an empty list instead.
 */
package com.bridalin.hotspot.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bridalin.hotspot.model.Network;

import java.util.ArrayList;
import java.util.List;

public class HotSpotDataSource {

  // Database fields
  SQLiteDatabase database;
  /**
   * Used by open and close; closing the helper closes the database it opened.
   */
  SQLiteOpenHelper dbhelper;
  public static final String LOGTAG = "HOTSPOT";
  /**
   * Written only by findAll() as the holder for the row being read; each row gets a new object, so
   * the list entries are distinct.
   */
  private Network network;

  /**
   * Only the query projection; rows are read by column name, so the order here does not decide
   * where values land.
   */
  private static final String[] allColumns = { DBOpenHelper.COLUMN_ID,
      DBOpenHelper.COLUMN_SSID, DBOpenHelper.COLUMN_PASSWORD , DBOpenHelper.COLUMN_LAT, DBOpenHelper.COLUMN_LON, DBOpenHelper.COLUMN_DATE_TIME, DBOpenHelper.COLUMN_CAT, DBOpenHelper.COLUMN_CAT_ID, DBOpenHelper.COLUMN_AUTH_TYPE};

  public HotSpotDataSource(Context context) {
    dbhelper = new DBOpenHelper(context);
  }

  public void open() {
    Log.i(LOGTAG,"Database opened");
    database = dbhelper.getWritableDatabase();
  }

  public void close() {
    Log.i(LOGTAG,"Database closed");
    dbhelper.close();
  }


  /**
   * The id is put explicitly, so the row keeps the caller's id. An id already in the table makes
   * the insert fail, and the argument is returned unchanged either way.
   */
  public Network create(Network network) {
    ContentValues values = new ContentValues();
    values.put(DBOpenHelper.COLUMN_ID, network.getId());
    values.put(DBOpenHelper.COLUMN_SSID, network.getSsid());
    values.put(DBOpenHelper.COLUMN_PASSWORD , network.getPassword());
    values.put(DBOpenHelper.COLUMN_LAT , network.getLat());
    values.put(DBOpenHelper.COLUMN_LON , network.getLon());
    values.put(DBOpenHelper.COLUMN_DATE_TIME , network.getDateTime());
    values.put(DBOpenHelper.COLUMN_CAT_ID , network.getCatId());
    values.put(DBOpenHelper.COLUMN_CAT , network.getCategory());
    values.put(DBOpenHelper.COLUMN_AUTH_TYPE , network.getAuthType());
    database.insert(DBOpenHelper.TABLE_NETWORKS, null,
        values);
    
    return network;
  }



  public List<Network> findAll() {

    List<Network> networks = new ArrayList<Network>();

    // No selection, so every row is returned, in an order SQLite does not fix.
    Cursor cursor = database.query(DBOpenHelper.TABLE_NETWORKS,
    		allColumns, null, null, null, null, null);
    
    System.out.println("-------------------------------------------------------------------------");
    System.out.println("DB CONTENT");
    System.out.println("-------------------------------------------------------------------------");

    if (cursor.getCount() > 0) {

      // A fresh cursor sits before the first row, so moveToNext visits every row, starting with
      // the first.
      while (cursor.moveToNext()) {
        network = new Network();
        network.setId(cursor.getInt(cursor.getColumnIndex(DBOpenHelper.COLUMN_ID)));
        network.setSsid(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_SSID)));
        network.setPassword(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_PASSWORD)));
        network.setLat(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_LAT)));
        network.setLon(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_LON)));
        network.setDateTime(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_DATE_TIME)));
        network.setCategory(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_CAT)));
        network.setCatId(cursor.getInt(cursor.getColumnIndex(DBOpenHelper.COLUMN_CAT_ID)));
        network.setAuthType(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_AUTH_TYPE)));
        networks.add(network);
        System.out.println("Mreza "+network.getSsid() +" ID "+network.getId()+" pass ****" + " category "+network.getCategory() + network.getId()+ " " +  network.getLat() +" "+  network.getDateTime() + " " +  network.getAuthType());
        System.out.println("-------------------------------------------------------------------------");
      }
      System.out.println("-------------------------------------------------------------------------");
    }
	cursor.close();
    return networks;
  }

  /**
   * Exact SSID match. Returns the first row's password as stored, or "" when there is no row; the
   * service passes that value straight on as the key.
   */
  public String getPasswordBySsid(String ssid){
	String res = "";
	
	String queryf = "select " + DBOpenHelper.COLUMN_PASSWORD + " from " + DBOpenHelper.TABLE_NETWORKS + " where " + DBOpenHelper.COLUMN_SSID + " = ?";
	Cursor c = database.rawQuery(queryf, new String[] { ssid });
	if (c.getCount()==0){ c.close(); return "";}
	// The query has no ORDER BY, so with several rows for one SSID, SQLite decides which password
	// comes first.
	if (c.moveToNext()) {
		res = c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_PASSWORD)); 
	}
	c.close();
	return res;
}
  
  /**
   * Returns 0 when no row has this SSID; with duplicates it returns the first id the cursor
   * yields.
   */
  public int getIdBySsid(String ssid){
		int res = 0;
		
		String queryf = "select " + DBOpenHelper.COLUMN_ID + " from " + DBOpenHelper.TABLE_NETWORKS + " where " + DBOpenHelper.COLUMN_SSID + " = ?";
		Cursor c = database.rawQuery(queryf, new String[] { ssid });
		if (c.getCount()==0){ c.close(); return 0;}
		if (c.moveToNext()) {
			res = c.getInt(c.getColumnIndex(DBOpenHelper.COLUMN_ID)); 
		}
		c.close();
		return res;
	}
  
  /**
   * Returns null rather than an empty list when nothing matches. The constructor takes the
   * category before the date and time, which is not the order of allColumns. Passwords come back
   * as stored, as in getPasswordBySsid.
   */
  public ArrayList<Network> getNetworksBySsid(String ssid){
	    String whereClause = DBOpenHelper.COLUMN_SSID + " = ?";
	    	
		Cursor c = database.query(DBOpenHelper.TABLE_NETWORKS,allColumns,whereClause,new String[] { ssid },null,null,null);
		if (c.getCount()==0){ c.close(); return null;}
		ArrayList<Network> res = new ArrayList<Network>();
		while (c.moveToNext()) {
			Network p = new 
					Network(c.getInt(c.getColumnIndex(DBOpenHelper.COLUMN_ID)),c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_SSID)),
							c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_PASSWORD)),
							c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_LAT)),
							c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_LON)),
							c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_CAT)),
							c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_DATE_TIME)),
							c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_AUTH_TYPE)),
							c.getInt(c.getColumnIndex(DBOpenHelper.COLUMN_CAT_ID)));
					res.add(p);
		}
	    c.close();
	return res;
}
  
  
  /**
   * The match is exact, so every entry equals the argument and the list size is the number of rows
   * for that SSID. For example, two rows for Home give [Home, Home], and no rows give null.
   */
  public ArrayList<String> findAll(String ssid) {

	  ArrayList<String> res = new ArrayList<String>();
	  String queryf = "select " + DBOpenHelper.COLUMN_SSID + " from "+DBOpenHelper.TABLE_NETWORKS + " where " + DBOpenHelper.COLUMN_SSID + " = ?";
	  Cursor c = database.rawQuery(queryf, new String[] { ssid });
		if (c.getCount()==0){ c.close(); return null;}
		while (c.moveToNext()) {
			String rowSsid= c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_SSID)); 
			res.add(rowSsid);
	
		}
	    c.close();
	return res;
  }


  /**
   * All ids stored under this exact SSID, in cursor order, or null rather than an empty list when
   * there are none.
   */
  public ArrayList<Integer> getIdsBySSID(String ssid) {

	  ArrayList<Integer> res = new ArrayList<Integer> ();
	  String queryf = "select " + DBOpenHelper.COLUMN_ID + " from "+DBOpenHelper.TABLE_NETWORKS + " where " + DBOpenHelper.COLUMN_SSID + " = ?";
	  Cursor c = database.rawQuery(queryf, new String[] { ssid });
		if (c.getCount()==0){ c.close(); return null;}
		while (c.moveToNext()) {
			int id= c.getInt(c.getColumnIndex(DBOpenHelper.COLUMN_ID)); 
			res.add(id);
	
		}
	    c.close();
	return res;
  }
  public Network getNetworkById(int id){
		Network 	res = null;
		// Because id is an int, the selection holds only digits, e.g. id 7 gives id = '7'. SQLite
		// applies the column's integer affinity to the quoted literal, so it matches row 7.
		// Returns null when no row has that id.
		Cursor 		c = database.query(DBOpenHelper.TABLE_NETWORKS, allColumns, DBOpenHelper.COLUMN_ID + " = '" + id + "'", null, null, null, null);
		if (c.getCount()==0){ c.close(); return null;}
		if (c.moveToNext()) {
                res = new  Network(
                		c.getInt(c.getColumnIndex(DBOpenHelper.COLUMN_ID)),
                		c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_SSID)),
                		c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_PASSWORD)),
                		c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_LAT)),
                		c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_LON)),
                		c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_CAT)),
                		c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_DATE_TIME)),
                		c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_AUTH_TYPE)),
                		c.getInt(c.getColumnIndex(DBOpenHelper.COLUMN_CAT_ID))
                		);
		}
		c.close();
		return res;
	}
  /**
   * Sets both category fields of the row with this id; an id with no row changes nothing, and the
   * updated-row count is not returned.
   */
  public void updateCategory(int id,String catName,int catId) {
	    ContentValues args = new ContentValues();
	    args.put(DBOpenHelper.COLUMN_CAT, catName);
	    args.put(DBOpenHelper.COLUMN_CAT_ID, catId);
	    database.update(DBOpenHelper.TABLE_NETWORKS, args, DBOpenHelper.COLUMN_ID + " = " + id, null);
	  }
  
  /**
   * Replaces the stored password of one row by id; no matching row means no change.
   */
  public void updatePassword(int id,String pass) {
	    ContentValues args = new ContentValues();
	    args.put(DBOpenHelper.COLUMN_PASSWORD, pass);
	    database.update(DBOpenHelper.TABLE_NETWORKS, args, DBOpenHelper.COLUMN_ID + " = " + id, null);
	  }
  
  public String getCategoryString(String ssid){
		String res = "";
		String queryf = "select " + DBOpenHelper.COLUMN_CAT + " from "+DBOpenHelper.TABLE_NETWORKS + " where " + DBOpenHelper.COLUMN_SSID + " like ?";
		// The argument is wrapped in %, so any SSID containing it matches, case-insensitively for
		// ASCII by SQLite's default. For example, cafe matches My Cafe 5G. A % or _ inside the
		// argument acts as a wildcard, and only the first matching row's category is returned.
		Cursor c = database.rawQuery(queryf, new String[] { "%" + ssid + "%" });
		if (c.getCount()==0){ c.close(); return "";}
		if (c.moveToNext()) {
			res = c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_CAT)); 	
		}
		c.close();
		return res;
	}
  /**
   * Same substring match as getCategoryString; -1 means no row matched.
   */
  public int getCategoryIndex(String ssid){
		int res = -1;
		String queryf = "select " + DBOpenHelper.COLUMN_CAT_ID + " from "+DBOpenHelper.TABLE_NETWORKS + " where " + DBOpenHelper.COLUMN_SSID + " like ?";
		Cursor c = database.rawQuery(queryf, new String[] { "%" + ssid + "%" });
		if (c.getCount()==0){ c.close(); return -1;}
		if (c.moveToNext()) {
			res = c.getInt(c.getColumnIndex(DBOpenHelper.COLUMN_CAT_ID)); 	
		}
		c.close();
		return res;
	}
  
  /**
   * Same substring match; returns the first matching row's latitude text, or "" when none matches.
   */
  public String getLatitudeBySsid(String ssid){
		String res = "";
		String queryf = "select " + DBOpenHelper.COLUMN_LAT + " from " + DBOpenHelper.TABLE_NETWORKS + " where " + DBOpenHelper.COLUMN_SSID + " like ?";
		Cursor c = database.rawQuery(queryf, new String[] { "%" + ssid + "%" });
		if (c.getCount()==0){ c.close(); return "";}
		if (c.moveToNext()) {
			res = c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_LAT)); 
		}
		c.close();
		return res;
	}
  /**
   * Same substring match; returns the first matching row's longitude text, or "" when none
   * matches.
   */
  public String getLongitudeBySsid(String ssid){
		String res = "";
		String queryf = "select " + DBOpenHelper.COLUMN_LON + " from "+DBOpenHelper.TABLE_NETWORKS + " where " + DBOpenHelper.COLUMN_SSID + " like ?";
		Cursor c = database.rawQuery(queryf, new String[] { "%" + ssid + "%" });
		if (c.getCount()==0){ c.close(); return "";}
		if (c.moveToNext()) {
			res = c.getString(c.getColumnIndex(DBOpenHelper.COLUMN_LON)); 
		}
		c.close();
		return res;
	}
  
  /**
   * Deletes the rows of this exact SSID. Returns true if at least one row went.
   */
  public boolean deleteBySsid(String ssid) {
	    return database.delete(DBOpenHelper.TABLE_NETWORKS, DBOpenHelper.COLUMN_SSID
	       + " = ?", new String[] { ssid }) > 0;
	  }
  public boolean isDatabaseEmpty(){
	  // count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the row
	  // count.
	  String count = "SELECT count(*) FROM "+DBOpenHelper.TABLE_NETWORKS;
	  Cursor mcursor = database.rawQuery(count, null);
	  mcursor.moveToFirst();
	  int icount = mcursor.getInt(0);
	  mcursor.close();
	  if(icount<=0){
	      return true;
	   }
	  return false;
  }
} // end class
