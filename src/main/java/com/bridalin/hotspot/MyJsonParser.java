/*
 * Builds request URLs for the hotspot server by appending encoded query parameters to the base
 * URLs in Constants, fetches each with one GET and parses the body. List calls go through
 * getJSONArray and answer null on any network or JSON failure. Change calls go through isAccepted
 * and answer false both on failure and on a refusal, so callers cannot tell the two apart. Both
 * share request(), which reads the whole body into one string.
 */
package com.bridalin.hotspot;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the hotspot server. Lists come back as the server's JSON array, or null when the
 * request fails; changes answer whether the server accepted them.
 */
public class MyJsonParser {

	private static final String TAG = "MyJsonParser";

	public JSONArray getJSONSyncDatabase(String date, String userToken) {
		// The regex swaps whatever follows "date=" up to the next '&' for the encoded date;
		// encoded text holds no '$' or '\', so replaceAll takes it literally. For example
		// "2014-01-01 10:00:00" becomes "date=2014-01-01+10%3A00%3A00".
		return getJSONArray(Constants.URL_SYNC_DB.replaceAll("date=[^&]*",
				"date=" + encode(date))
				+ "&user_token=" + encode(userToken));
	}

	public JSONArray getJSONCategories(String url) {
		return getJSONArray(url);
	}

	public boolean shareWiFi(String ssid, String password, String authType,
			double lat, double lng, int categoryId, String userToken) {
		// Coordinates go in as Java's decimal text of the doubles, e.g. 44.81 as "44.81", without
		// encoding; text values are encoded.
		return isAccepted(Constants.URL_SHARE + "&ssid=" + encode(ssid)
				+ "&password=" + encode(password) + "&auth_type="
				+ encode(authType) + "&lat=" + lat + "&lng=" + lng
				+ "&category_id=" + categoryId + "&user_token="
				+ encode(userToken));
	}

	public boolean updateCategory(int id, int categoryId) {
		return isAccepted(Constants.URL_UPDATE_CATEGORY + "&id=" + id
				+ "&category_id=" + categoryId);
	}

	public boolean updatePass(int id, String password) {
		return isAccepted(Constants.URL_UPDATE_PASSWORD + "&id=" + id
				+ "&password=" + encode(password));
	}

	private JSONArray getJSONArray(String url) {
		try {
			return new JSONArray(request(url));
		} catch (IOException e) {
			Log.e(TAG, "request failed: " + e);
		} catch (JSONException e) {
			Log.e(TAG, "not a JSON array: " + e);
		}
		return null;
	}

	// The server answers a change with {"success":true} when it took it.
	private boolean isAccepted(String url) {
		try {
			// optBoolean gives false when "success" is missing or not a boolean, so only an
			// explicit true counts as accepted.
			return new JSONObject(request(url)).optBoolean("success");
		} catch (IOException e) {
			Log.e(TAG, "request failed: " + e);
		} catch (JSONException e) {
			Log.e(TAG, "not a JSON object: " + e);
		}
		return false;
	}

	private String request(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		// Ten seconds to connect and ten per read; a timeout is an IOException, so the callers
		// answer null or false.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream is = conn.getInputStream();
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body gives "", which then fails to parse.
			Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
			String body = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return body;
		} finally {
			// Runs on success and on failure alike, so no connection is left open.
			conn.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			// String.valueOf turns null into the text "null" instead of throwing. UTF-8 is always
			// supported, so the catch is not expected to run.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
