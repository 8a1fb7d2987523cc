/*
 * Plain holder for one stored network, passed to and returned by HotSpotDataSource. Fields take
 * any value without checks; the no-argument constructor leaves the strings null and the numbers 0.
 */
package com.bridalin.hotspot.model;

/**
 * One stored network, a row of the networks table.
 */
public class Network {

	private int id;
	/**
	 * SSID text as stored: rows from the sync have apostrophes doubled, and ConnectTest expects a
	 * network joined by hand saved with its surrounding double quotes.
	 */
	private String ssid;
	private String password;
	/**
	 * Coordinates are kept as decimal text such as "44.81", not as numbers.
	 */
	private String lat;
	private String lon;
	/**
	 * Category name; catId holds the matching category number, and the tests expect the two to
	 * change together.
	 */
	private String category;
	/**
	 * Saved as "yyyy-MM-dd HH:mm:ss", the form ConnectTest checks.
	 */
	private String dateTime;
	/**
	 * Capabilities text from the scan, e.g. "[WPA2-PSK-CCMP][ESS]".
	 */
	private String authType;
	private int catId;

	public Network() {
	}

	public Network(int id, String ssid, String password, String lat,
			String lon, String category, String dateTime, String authType,
			int catId) {
		this.id = id;
		this.ssid = ssid;
		this.password = password;
		this.lat = lat;
		this.lon = lon;
		this.category = category;
		this.dateTime = dateTime;
		this.authType = authType;
		this.catId = catId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}
}
