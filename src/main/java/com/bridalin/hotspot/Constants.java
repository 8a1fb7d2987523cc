package com.bridalin.hotspot;

/**
 * All endpoints share one host and token; the p parameter selects the operation.
 */
public class Constants {

	public static String URL_SYNC_DB = "https://hotspot-api.example/api/?token=API_TOKEN&p=bydate&date=2013-06-26-03:00:00";

	public static String URL_CATEGORIES = "https://hotspot-api.example/api/?token=API_TOKEN&p=categories";

	public static String URL_SHARE = "https://hotspot-api.example/api/?token=API_TOKEN&p=add";
}
