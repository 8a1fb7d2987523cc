/*
 * Holds what the network list shows for one scanned network. The constructor fixes the scan data;
 * the setters fill in the matched stored entry and the connection state afterwards, so a row with
 * no stored entry keeps the defaults below.
 */
package com.bridalin.hotspot;

/**
 * One row of the network list: a scanned network and, when a stored entry is near enough, its
 * password, category and location.
 */
public class RowItem {

	private String ssid;
	private String capabilities;
	/**
	 * Signal level from the scan; the tests pass negative values such as -60, and the list shows
	 * rows strongest first.
	 */
	private int level;
	/**
	 * Starts as "" rather than null, as do latitude and longitude, so a row without a stored entry
	 * yields empty text.
	 */
	private String password = "";
	/**
	 * Stays null until a stored entry is matched; categoryID stays 0 likewise.
	 */
	private String categoryName;
	private int categoryID;
	private String latitude = "";
	private String longitude = "";
	/**
	 * Id of the matched stored entry; JoinTest expects it passed on as "shareId" when a wrong key
	 * is corrected.
	 */
	private int id;
	/**
	 * Whole-number distance to the matched entry; ListTest expects 13 for a fix about 13.6 m from
	 * the entry.
	 */
	private int distance;
	private boolean connected;

	public RowItem(String ssid, String capabilities, int level) {
		this.ssid = ssid;
		this.capabilities = capabilities;
		this.level = level;
	}

	public String getSsid() {
		return ssid;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public int getLevel() {
		return level;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
