package com.bridalin.hotspot;

/**
 * All endpoints share one host and token; the p parameter selects the operation. The system
 * property hotspot.server points them at another host.
 */
public class Constants {

	static String SERVER = System.getProperty("hotspot.server", "https://hotspot-api.example");

	public static String URL_SYNC_DB = SERVER + "/api/?token=API_TOKEN&p=bydate&date=2013-06-26-03:00:00";

	public static String URL_CATEGORIES = SERVER + "/api/?token=API_TOKEN&p=categories";

	public static String URL_SHARE = SERVER + "/api/?token=API_TOKEN&p=add";

	public static String URL_UPDATE_CATEGORY = SERVER + "/api/?token=API_TOKEN&p=updatecategory";

	public static String URL_UPDATE_PASSWORD = SERVER + "/api/?token=API_TOKEN&p=updatepassword";
}
