/*
 * A screen for sharing, recategorizing or re-passwording one Wi-Fi hotspot, chosen by the intent
 * extras changeCat and changePass (neither means share). onCreate reads the extras and wires the
 * buttons, then loads categories from the server or a built-in list into a CategoryAdapter through
 * setCategoriesList. When Wi-Fi is on, onResume builds WifiReceiver and con_change_filter; the
 * cancel/OK button needs both to join the network through connectToAP and watch supplicant states,
 * with a 15-second timer as fallback. The connect button starts one of three server tasks. A
 * successful share leads to a dialog and then SyncDatabaseTask, which stores the downloaded
 * networks and returns to MainActivity with the EXIT extra.
 */
package com.bridalin.hotspot;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalin.hotspot.db.HotSpotDataSource;
import com.bridalin.hotspot.model.Network;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
public class ShareActivity extends ActionBarActivity implements
		ConnectionCallbacks, OnConnectionFailedListener, LocationListener {

	/**
	 * Created in onResume only while Wi-Fi is enabled, registered by the cancel/OK click, and
	 * unregistered on timeout, on authentication error, in the Wi-Fi-off branch of onResume and in
	 * onStop. The field is set to null only when unregistering throws.
	 */
	private BroadcastReceiver WifiReceiver;
	private TextView tvSsid, categoryName;
	private EditText etPass;
	private Button connectBttn, cancel;
	/**
	 * name is the SSID passed in the intent and is matched against scan results and the connected
	 * SSID; password starts as the intent extra and is replaced with the typed text once the
	 * connection completes.
	 */
	private String name, type, password, authType, user_token, lat,
			lon;
	private ProgressDialog progress;
	private ImageButton category;
	MainActivity mActivity;
	private NetworkInfo mWifi;
	private boolean showErrorDialog, changeCat, changePass;
	HotSpotDataSource datasource;
	LinearLayout catLayout;
	IntentFilter con_change_filter;
	private Timer myTimer;
	/**
	 * id and shareId identify the hotspot for ChangeCategoryTask and ChangePassTask (defaults -1
	 * and 0 when absent); networkId is refreshed by WifiReceiver on every broadcast.
	 */
	private int catIndex, id, shareId, networkId;
	private WifiManager wifiMng;
	private TextView tvPass;
	private SharedPreferences prefs;
	private long startTime;
	// Location
	// Stores the current instantiation of the location client in this object
    private LocationClient mLocationClient;
    private Location mCurrentLocation;
    /**
     * Filled only by appending in setCategoriesList and setDBSyncList; it is never cleared, so
     * each call adds entries after those already present.
     */
    private ArrayList<CategoryItem> categories=new ArrayList<CategoryItem>();
	CategoryAdapter myCatAdapter =null;
    private ListView lv;
    /**
     * Both stay 0.0 until one of the location callbacks gets a non-null last location, and
     * ShareWifiTask sends whatever values they hold at that moment.
     */
    private double currentLat,currentLon;
	private static final String TAG = "Share Activity";
	private IntentFilter intFilt;
    private List<ScanResult> scanRes;
    public static final String LOGTAG = "HOTSPOT", PREFS_NAME = "MyPrefsFile";
	private LinearLayout dropDownll;
	/**
	 * currentSSID is set by connectToAP after a saved configuration and by WifiReceiver on
	 * COMPLETED; catName preselects the adapter entry in changeCat mode.
	 */
	private String currentSSID = "", catName="";
	/**
	 * Cleared on COMPLETED just before the SSID check reads it, so that check then passes whenever
	 * the connected SSID contains name.
	 */
	private boolean firstTime = true;

	/**
	 * Turns a JSON array of {"id","name"} objects into CategoryItems and shows them in lv. A null
	 * array, which is what a failed fetch yields, only produces a toast and leaves myCatAdapter
	 * null; the buttons treat a null adapter as "no categories". A malformed entry stops the loop
	 * at that point through the JSONException catch.
	 */
	public void setCategoriesList(JSONArray categoriesJSON){
		try {
			if(categoriesJSON != null){
				for (int i = 0; i < categoriesJSON.length(); i++) {
					CategoryItem item = new CategoryItem(
							categoriesJSON.getJSONObject(i).getString("id"), 
							categoriesJSON.getJSONObject(i).getString("name"));
					categories.add(item);
					System.out.println("item "+item.getName());
				}

				// The listener is set before the adapter exists; this works because it reads the
				// myCatAdapter field only when an item is clicked.
				lv.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						myCatAdapter.setSelectedIndex(arg2);
						myCatAdapter.notifyDataSetChanged();
						
						etPass.setEnabled(true);
						etPass.setClickable(true);
						
						dropDownll.setVisibility(View.GONE);
						categoryName.setText(myCatAdapter.getCurrentCategory());
						// Choosing "Home" relabels the connect button to "Save", matching the
						// saved/shared wording later picked in showSharedHotSpotDialog.
						if(myCatAdapter.getCurrentCategory().equals("Home")) connectBttn.setText("Save");
						
					}
				});
				// Built after the loop so the adapter sees the complete list, and set on lv only
				// after any preselection is made.
				myCatAdapter = new CategoryAdapter(getApplicationContext(), categories);

				// In changeCat mode the current category is preselected by name, so the connect
				// button's "Select category." check passes without a new pick.
				if(changeCat)
					myCatAdapter.setSelectedIndex(catName);

				lv.setAdapter(myCatAdapter);

			}else Toast.makeText(this,"Connection error. Please check your internet connection", Toast.LENGTH_LONG).show();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads the mode extras, hides the controls the mode does not use, wires the three buttons and
	 * starts loading categories. lv and dropDownll must be assigned before the category task
	 * finishes, because setCategoriesList and the click handlers use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {						
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		prefs =
				getSharedPreferences(PREFS_NAME, MODE_PRIVATE);


		ActionBar actionBar = getActionBar();

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.title);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#0e243a")));

		//Location
		mLocationClient = new LocationClient(this, this, this);
		mLocationClient.connect();
		wifiMng = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		Intent intent = getIntent();

		name = intent.getStringExtra("name");		
		type = intent.getStringExtra("type");
		password = intent.getStringExtra("password");
		authType = intent.getStringExtra("authType");
		// changeCat and changePass default to false, so an intent without them opens the share
		// mode.
		changeCat = intent.getBooleanExtra("changeCat", false);
		changePass = intent.getBooleanExtra("changePass", false);
		catIndex = intent.getIntExtra("catIndex", -1);
		catName = intent.getStringExtra("catName");
		user_token = intent.getStringExtra("user_token");
		
		id = intent.getIntExtra("id", -1);
		
		shareId = intent.getIntExtra("shareId", 0);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.categoryll);
		// In password-change mode the category row is hidden, because no category is needed.
		if(changePass){
			rl.setVisibility(View.GONE);
		}
		System.out.println("id clicked "+user_token);

		tvSsid = (TextView)findViewById(R.id.ssid);
		tvSsid.setText(name);

		etPass = (EditText)findViewById(R.id.password);
		etPass.setOnFocusChangeListener(new OnFocusChangeListener() {    
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		// In category-change mode no password is collected, so the field is hidden and the
		// password check on the connect button is skipped.
		if(changeCat) etPass.setVisibility(View.GONE);

		cancel = (Button) findViewById(R.id.cancelBttn);

		// Outside changeCat mode this button is labelled "OK" and starts the Wi-Fi connection. On
		// COMPLETED the receiver relabels it "Cancel" and rebinds it to leave the screen.
		if(!changeCat) cancel.setText("OK");

		cancel.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View arg0) {
				// A null adapter means the categories never loaded. In that case the button leaves
				// to MainActivity with CLEAR_TOP and EXIT instead of connecting.
				if(myCatAdapter!=null){

					// A selected category has an ID of 0 or more; password-change mode skips that
					// requirement.
					if(myCatAdapter.getCurrentCategoryID() > -1 || changePass){
						progress = ProgressDialog.show(ShareActivity.this, "Connecting to " + 
								name + " WiFi", "Please wait...", true);
						
						// Registering here, just before connectToAP, means only the supplicant
						// changes caused by this attempt reach the receiver. WifiReceiver and
						// con_change_filter come from onResume and exist only if Wi-Fi was enabled
						// there.
						registerReceiver(WifiReceiver, con_change_filter);
						connectToAP(name, etPass.getText().toString());
						// Any earlier timer is cancelled so at most one 15-second check is pending
						// for the latest attempt.
						if(myTimer != null) myTimer.cancel();
						myTimer = new Timer();
						// After 15000 ms, a progress dialog that is still showing means neither
						// COMPLETED nor an authentication error dismissed it, so the attempt is
						// treated as a wrong password.
						myTimer.schedule(new TimerTask() {         
							@Override
							public void run() {
								// check progress and show error
								if(progress != null && progress.isShowing()){
									// TimerTask runs on the timer's thread, so dismissing the
									// dialog, unregistering and showing the error dialog are
									// posted to the UI thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progress.dismiss();
											try{
												if(WifiReceiver!=null){
													unregisterReceiver(WifiReceiver);
												}
											}catch(IllegalArgumentException e){
												Log.i(TAG, "WifiReceiver is already unregistered");
												WifiReceiver = null;
											}
											showPasswordErrorDialogBox();
										}
									});

								}
							}
						}, 15000);
					}else if(myCatAdapter.getCurrentCategoryID() == -1){
						// Reached when the adapter exists but nothing is selected; the dropdown is
						// opened so the user can pick a category right away.
						Toast.makeText(getApplicationContext(), "Please select category first.", Toast.LENGTH_LONG).show();
						if(dropDownll.getVisibility() == View.GONE) dropDownll.setVisibility(View.VISIBLE);
					}
				}else{
					Intent exit = new Intent(getApplicationContext(), MainActivity.class);
					exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					exit.putExtra("EXIT", true);
					startActivity(exit);
					System.out.println("exit test -> start exit activity");
				}
			}
		});

		dropDownll = (LinearLayout) findViewById(R.id.dropdown);
		dropDownll.setVisibility(View.GONE);
		lv = (ListView)findViewById(R.id.lv);


		categoryName = (TextView) findViewById(R.id.categoryName);
		category = (ImageButton) findViewById(R.id.btnCategory);
		category.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the category dropdown, but only after the categories have loaded.
				if(myCatAdapter==null)
					Toast.makeText(ShareActivity.this, "Could not get the categories list.", Toast.LENGTH_LONG).show();
				else{
					if(dropDownll.getVisibility() == View.GONE){
						dropDownll.setVisibility(View.VISIBLE);
					}else dropDownll.setVisibility(View.GONE);
				}
			}
		});
		
		connectBttn = (Button)findViewById(R.id.connect);
		

		// changeCat is checked first, so if both extras are true the label is "Change Category".
		if(changeCat) connectBttn.setText("Change Category");
		else if(changePass) connectBttn.setText("Save Changes");
		connectBttn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				
				// A category is required unless the password is being changed. A password is
				// required unless the category is being changed.
				// Without categories (the adapter is null) none can be selected.
				if(!changePass && (myCatAdapter == null || myCatAdapter.getCurrentCategory().equals(""))){
					Toast.makeText(ShareActivity.this, "Select category.", Toast.LENGTH_LONG).show();
				}else if(etPass.getText().toString().equals("") && !changeCat){
					Toast.makeText(ShareActivity.this, "Insert password.", Toast.LENGTH_LONG).show();
				}else{
					// Only the presence of an active network is checked here; without one the user
					// is asked to wait and no task is queued.
					if(isNetworkConnected()){
						// changePass takes precedence over changeCat, and sharing runs only when
						// neither is set.
						if(changePass)
							new ChangePassTask().execute();
						else if(changeCat)
							new ChangeCategoryTask().execute();
						else
							new ShareWifiTask().execute();
					}else{
						Toast.makeText(ShareActivity.this, "You have to wait to connect.. "
								, Toast.LENGTH_LONG).show();
					} 
				}
			}
		});
		
		// Online, categories come from the server (with a cached copy as fallback); offline, the
		// built-in list of five is used.
		if(isNetworkConnected()) new JSONParseCategoriesTask().execute();
		else new JSONParseCategoriesOffTask().execute();

		// MyWiFiService is stopped while this screen handles the connection; connectToAP stops it
		// again before each attempt.
		stopService(new Intent(this, MyWiFiService.class));

	}

	/**
	 * Fetches the category list from Constants.URL_CATEGORIES on a background thread and hands it
	 * to setCategoriesList on the UI thread.
	 */
	public class JSONParseCategoriesTask extends AsyncTask<String, String, JSONArray> {


		private ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		
		@Override
		protected JSONArray doInBackground(String... args) {
			MyJsonParser jParser = new MyJsonParser();
			// get JSON data from URL
			return jParser.getJSONCategories(Constants.URL_CATEGORIES);
		}
		
		/**
		 * Runs on the UI thread after the fetch; a null result means the request or parsing
		 * failed.
		 */
		@Override
        protected void onPostExecute(JSONArray json) {
			System.out.println("json "+ json);
			
			// Only a successful fetch overwrites the cached "json" string, so the cache keeps the
			// last good list.
			if(json != null){
				SharedPreferences settings = 
						getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("json", json.toString());

			    // Commit the edits!
			    editor.commit();
			}
		    // The cache is read back even right after writing it. With no cache and an unparsable
		    // one alike, jArr stays an empty array, which gives an empty list rather than the
		    // null-array toast.
		    String jsonOff = prefs.getString("json", null);
			JSONArray jArr = new JSONArray();

			try {
				if(jsonOff != null)
					jArr = new JSONArray(jsonOff);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The decision is made on connectivity at this moment, not on the fetch result. If the
			// network is up but the fetch returned null, setCategoriesList gets null and shows the
			// connection-error toast.
			if(isNetworkConnected()){
				setCategoriesList(json);
			}else{
				setCategoriesList(jArr);
			}
        }
		
	}
	
	/**
	 * Offline source of categories: five fixed entries in the same {"id","name"} string shape that
	 * setCategoriesList reads with getString.
	 */
	public class JSONParseCategoriesOffTask extends AsyncTask<String, String, JSONArray> {
		
		private ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		
		/**
		 * Each object is filled in its own try block, so a failure on one put does not stop the
		 * others from being built.
		 */
		@Override
		protected JSONArray doInBackground(String... args) {
			
			JSONObject home = new JSONObject();
			try {
				home.put("id", "1");
				home.put("name", "Home");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONObject bar = new JSONObject();
			try {
				bar.put("id", "2");
				bar.put("name", "Hotel/Restaurant/Cafe");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONObject hotel = new JSONObject();
			try {
				hotel.put("id", "3");
				hotel.put("name", "Hospital");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONObject gas = new JSONObject();
			try {
				gas.put("id", "4");
				gas.put("name", "Petrol station");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONObject other = new JSONObject();
			try {
				other.put("id", "5");
				other.put("name", "Other");
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			JSONArray nJson = new JSONArray();
			nJson.put(home);
			nJson.put(bar);
			nJson.put(hotel);
			nJson.put(gas);
			nJson.put(other);
			
			return nJson;
        }
		
		@Override
        protected void onPostExecute(JSONArray json) {
			System.out.println("json "+ json);
				setCategoriesList(json);
        }
	}
	
	public void stopProgress(){
	}


	/**
	 * Maps a scan result's capabilities text to "EAP", "PSK", "WEP" or "OPEN". The array is
	 * checked from its last element back, so EAP wins over PSK and PSK over WEP:
	 * "[WPA2-PSK-CCMP][ESS]" gives "PSK", "[WPA-EAP-TKIP]" gives "EAP", and "[ESS]" gives "OPEN".
	 */
	public String getScanResultSecurity(ScanResult scanResult) {
		Log.i(TAG, "* getScanResultSecurity");
		final String cap = scanResult.capabilities;
		final String[] securityModes = { "WEP", "PSK", "EAP" }; 
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (cap.contains(securityModes[i])) {
				return securityModes[i];
			}
		}		
		return "OPEN"; 
	}

	/**
	 * Adds and enables a WifiConfiguration for every scan result whose SSID equals networkSSID;
	 * several access points with one SSID add several configurations. Call it only after progress
	 * is shown, because the no-match path dismisses it. The result arrives later through
	 * WifiReceiver or the 15-second timer.
	 */
	public void connectToAP(String networkSSID, String networkPass)
	{
		// Stopped again here because this method can be called without going through onCreate's
		// stop, for example on a retry.
		stopService(new Intent(getBaseContext(),MyWiFiService.class));
		Log.i(TAG, "* connectToAP");
		WifiConfiguration wifiConfiguration = new WifiConfiguration();
		scanRes = wifiMng.getScanResults();
		Log.d(TAG, "# password received");

		// Stays true only when no scan result has the requested SSID, for example when the hotspot
		// went out of range after the list was shown.
		boolean ssidLost = true;
		// The loop does not break, so for each matching result a configuration is added and saved.
		for (ScanResult result : scanRes) {
			if(result.SSID.equals(networkSSID)){
				// Match has been found, can get additional properties from the result, for instance [capabilities]
				ssidLost = false;
				String securityMode = getScanResultSecurity(result);
				int res;

				// WifiConfiguration expects textual SSIDs and keys wrapped in double quotes, hence
				// the added quote characters in every branch.
				if (securityMode.equalsIgnoreCase("OPEN")) {
					wifiConfiguration.SSID = "\"" + networkSSID + "\"";
					wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					res = wifiMng.addNetwork(wifiConfiguration);
					Log.d(TAG, "# add Network returned " + res );
					boolean b = wifiMng.enableNetwork(res, true); 
					Log.d(TAG, "# enableNetwork returned " + b );
					wifiMng.setWifiEnabled(true);

				}
				else if (securityMode.equalsIgnoreCase("WEP")) {
					// WEP uses the typed text as key slot 0, which is also the key used for
					// transmit, with 40-bit WEP group ciphers.
					wifiConfiguration.SSID = "\"" + networkSSID + "\"";
					wifiConfiguration.wepKeys[0] = "\"" + networkPass + "\"";
					wifiConfiguration.wepTxKeyIndex = 0;
					wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					res = wifiMng.addNetwork(wifiConfiguration);
					Log.d(TAG, "### 1 ### add Network returned " + res );
					boolean b = wifiMng.enableNetwork(res, true);     
					Log.d(TAG, "# enableNetwork returned " + b );
					wifiMng.setWifiEnabled(true);

				}
				else {
					// Every mode other than OPEN and WEP, including "EAP", is configured as
					// WPA/WPA2 with a pre-shared key and both TKIP and CCMP.
					wifiConfiguration.SSID = "\"" + networkSSID + "\"";
					wifiConfiguration.preSharedKey = "\"" + networkPass + "\"";
					wifiConfiguration.hiddenSSID = true;
					wifiConfiguration.status = WifiConfiguration.Status.ENABLED;                                            
					wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);                            


					res = wifiMng.addNetwork(wifiConfiguration);
					Log.d(TAG, "### 2 ### add Network returned " + res );
					wifiMng.enableNetwork(res, true);               
				}

				// Persists the added configuration; together with a network id other than -1 from
				// addNetwork, it decides whether the attempt is counted as applied.
				boolean changeHappen = wifiMng.saveConfiguration();

				// addNetwork returns -1 on failure, so both the id and the saved configuration
				// must succeed before currentSSID is recorded.
				if(res != -1 && changeHappen) {
					Log.d(TAG, "### Change happen" );
					currentSSID = networkSSID;
				}
				else {
					Log.d(TAG, "*** Change NOT happen" );
					Toast.makeText(getApplicationContext(), "Error while connecting, please try again.", Toast.LENGTH_LONG).show();
				}

				wifiMng.setWifiEnabled(true);

			}
		}
		// No match: the waiting dialog is closed, the user is told, and the screen is finished;
		// the registered receiver and the timer are not touched here.
		if(ssidLost){
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "WiFi lost, please try again with different WiFi network.", Toast.LENGTH_LONG).show();
			finish();
		}
	}


	/**
	 * Appends categories the same way setCategoriesList does, but checks nothing for null and
	 * updates no views.
	 */
	public void setDBSyncList(JSONArray categoriesJSON){
		try {
			for (int i = 0; i < categoriesJSON.length(); i++) {
				CategoryItem item = new CategoryItem(
						categoriesJSON.getJSONObject(i).getString("id"), 
						categoriesJSON.getJSONObject(i).getString("name"));
				categories.add(item);
			}
		}catch(JSONException e){
				e.printStackTrace();
		}
	}
	
	/**
	 * Even after a failed connection the client is asked for a last location; any exception is
	 * swallowed and a null location keeps the previous coordinates.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		try{
			mCurrentLocation = mLocationClient.getLastLocation();
		}catch(Exception e){
			
		}
		if(mCurrentLocation!=null){
			currentLat = mCurrentLocation.getLatitude();
			currentLon = mCurrentLocation.getLongitude();
		}
	}

	/**
	 * Called once the location client is connected; getLastLocation can return null, in which case
	 * the coordinates stay at their previous values.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		mCurrentLocation = mLocationClient.getLastLocation();
		if(mCurrentLocation!=null){
			currentLat = mCurrentLocation.getLatitude();
			currentLon = mCurrentLocation.getLongitude();
		}
	}

	@Override
	public void onDisconnected() {
		try{
			mCurrentLocation = mLocationClient.getLastLocation();
		}catch(Exception e){
			
		}
		if(mCurrentLocation!=null){
			currentLat = mCurrentLocation.getLatitude();
			currentLon = mCurrentLocation.getLongitude();
		}
		
	}

	/**
	 * The passed location is ignored and the client's last location is read instead, with the same
	 * null and exception handling as the other callbacks.
	 */
	@Override
	public void onLocationChanged(Location location) {
		try{
			mCurrentLocation = mLocationClient.getLastLocation();
		}catch(Exception e){
			
		}
		if(mCurrentLocation!=null){
			currentLat = mCurrentLocation.getLatitude();
			currentLon = mCurrentLocation.getLongitude();
		}
	}
	
	/**
	 * Formats the current moment as "yyyy-MM-dd HH:mm:ss" in the device's default locale and time
	 * zone.
	 */
	private String getDateTime() {
		// get date time in custom format
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * True whenever any active network exists, whatever its type or state; whether the internet is
	 * really reachable is checked separately by CheckInternetTask.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return true;
	}

	/**
	 * Adds a quoted-SSID PSK configuration, then finds a configured network whose SSID matches
	 * with or without quotes. If it also matches name, the old entry is replaced by a fresh copy
	 * of conf and name is cleared, so the replacement happens only on the first such call. It
	 * returns reconnect()'s result, or false when nothing matches.
	 */
	public boolean connectToNetwork(String networkSSID, String networkPass) {
		WifiConfiguration conf = new WifiConfiguration();
		conf.SSID = "\"" + networkSSID + "\"";   // Please note the quotes. String should contain ssid in quotes
		conf.preSharedKey = "\""+ networkPass +"\"";

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiManager.addNetwork(conf);

		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		// Only the first matching configured network is handled, because the method returns from
		// inside the loop.
		for( WifiConfiguration i : list ) {
			if(i.SSID != null && (i.SSID.equals("\"" + networkSSID + "\"") || i.SSID.equals(networkSSID))) {
				wifiManager.disconnect();
				// conf.SSID carries quotes, so name matches either the quoted or the bare form.
				if(name.equals(conf.SSID) || name.equals(networkSSID)){
					System.out.println("remove");

					wifiManager.removeNetwork(i.networkId);
					i.networkId = wifiManager.addNetwork(conf);
					name = "";
				}
				wifiManager.enableNetwork(i.networkId, true);
				return wifiManager.reconnect();
			}           
		}
		return false;
	}

	/**
	 * Runs on every return to the screen, including coming back from the Wi-Fi settings opened by
	 * the error dialog. It rebuilds the receiver and the filter only while Wi-Fi is enabled;
	 * otherwise it unregisters and asks the user to turn Wi-Fi on.
	 */
	@Override
	protected void onResume() {												
		super.onResume();

		// The EULA, datasource, receiver and filter are created only in this branch, and the
		// cancel/OK handler and the change tasks rely on them.
		if(wifiMng.isWifiEnabled()){					
			Eula eula = new Eula(this);
			eula.show();					
			mWifi = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);		

			// Datasource for db
			datasource = new HotSpotDataSource(this);

			Log.d(TAG, "App Started");
			int wifiState = wifiMng.getWifiState();
			Log.d(TAG, "Wifi State is: " + wifiState);

			// A new receiver object is built on each resume; registration happens later, in the
			// cancel/OK click.
			WifiReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context arg0, Intent intent) {					
					String action = intent.getAction();
					System.out.println("action :"+action);

					// The connection info is read on every broadcast, before the action is
					// checked, so networkId reflects the latest state even for other actions.
					WifiInfo connectionInfo = wifiMng.getConnectionInfo();
					networkId = connectionInfo.getNetworkId();
					System.out.println("Neeeeeeeeeeee "+networkId);

					if(action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)){
						Log.d("WifiReceiver", ">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");

						// The new state drives the UI: AUTHENTICATING shows a hint and COMPLETED
						// finishes the wait; other states are only logged.
						SupplicantState supl_state=((SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
						System.out.println("supl state "+supl_state);
						switch(supl_state){
						case AUTHENTICATING:
							Toast.makeText(ShareActivity.this, "Authenticating...please wait", Toast.LENGTH_LONG).show();
							Log.i("SupplicantState", "Authenticating...");
							break;
						// COMPLETED can arrive for any network the device joins while the receiver
						// is registered, and each time it starts a fresh CheckInternetTask.
						case COMPLETED: 
							if(progress != null && progress.isShowing()){
								progress.dismiss();

							}
							Log.i("SupplicantState", "Connected");
							// WifiInfo usually reports the SSID in double quotes, which is why the
							// check below uses contains rather than equals: name MyNet matches
							// "\"MyNet\"".
							currentSSID = connectionInfo.getSSID();
							Log.d(TAG, "Current WiFi is : " + name);
							firstTime = false;
							// Because firstTime was just cleared, this passes whenever the SSID
							// contains name. password, from the intent, must be non-null for the
							// first clause to be evaluated.
							if((currentSSID != null && currentSSID.contains(name) && password.length()>0) 
									|| (currentSSID != null && currentSSID.contains(name) && !firstTime)){
								connectBttn.setVisibility(View.VISIBLE);
								etPass.setVisibility(View.GONE);
								cancel.setText("Cancel");
								cancel.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Intent exit = new Intent(getApplicationContext(), MainActivity.class);
										exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										exit.putExtra("EXIT", true);
										startActivity(exit);
									}
								});
								// The typed password replaces the intent value here, so
								// ShareWifiTask later sends what the user entered.
								password = etPass.getText().toString();
							}		
							
							// The supplicant only reports the Wi-Fi link, so actual internet
							// access is checked with an HTTP request.
							new CheckInternetTask().execute();
							break;
						case INVALID:Log.i("SupplicantState", "INVALID");
						break;
						default:
							Log.i("SupplicantState", "Unknown");
							break;

						}
						// -1 is the default when the broadcast carries no error, so only an
						// explicit authentication error leads to the password dialog.
						int supl_error=intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);

						if(supl_error==WifiManager.ERROR_AUTHENTICATING){
							if(progress != null && progress.isShowing()){
								progress.dismiss();
							}
							Log.i("ERROR_AUTHENTICATING", "ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
							// A successful unregister leaves the field non-null, so a later
							// unregister in onStop throws IllegalArgumentException, which is
							// caught and clears the field.
							try{
								if(WifiReceiver!=null){
									unregisterReceiver(WifiReceiver);				
								}
							}catch(IllegalArgumentException e){
								Log.i(TAG, "WifiReceiver is already unregistered");
								WifiReceiver = null;
							}
							showPasswordErrorDialogBox();
							
						} 

					}
				}

			};

			System.out.println("isprobavam supl "+wifiMng.getWifiState());
			// Only supplicant state changes are listened for; the receiver's action check matches
			// this single action.
			con_change_filter = new IntentFilter();
			con_change_filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

		}else{
			// With Wi-Fi off, any receiver from an earlier resume is unregistered before the user
			// is sent to the settings dialog.
			try{
				if(WifiReceiver!=null){
					unregisterReceiver(WifiReceiver);				
				}
			}catch(IllegalArgumentException e){
				Log.i(TAG, "WifiReceiver is already unregistered");
				WifiReceiver = null;
			}

			showWiFiErrorDialogBox();
		}
	}
	
	/**
	 * Sends a GET with 4-second connect and read timeouts and reads the whole body. Any network
	 * failure surfaces as an IOException to the caller, which CheckInternetTask treats as no
	 * internet.
	 */
	private void executeReq(URL urlObject) throws IOException {
	    HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
	    conn.setReadTimeout(4000 /* milliseconds */);
	    conn.setConnectTimeout(4000 /* milliseconds */);
	    conn.setRequestMethod("GET");
	    conn.setDoInput(true);
	    conn.connect();
	    // getResponseCode forces the request to complete; getInputStream then throws an
	    // IOException for error status codes, which also counts as no internet.
	    System.out.println("dbg response code is: " + conn.getResponseCode());
	    InputStream is = conn.getInputStream();

	    String response = convertStreamToString(is);
	    Log.d("Response:", response);
	}
	
	/**
	 * Confirms real internet access after COMPLETED by fetching a public page. A non-cancelable
	 * dialog blocks the screen while it runs, and only a failure is reported to the user.
	 */
	private class CheckInternetTask extends AsyncTask<String, String, Boolean> {
		private ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ShareActivity.this);
			pDialog.setMessage("Checking Internet Connection...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Any exception while building the URL or performing the request maps to false; success
		 * means the whole response body was read.
		 */
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				executeReq(new URL("http://google.com"));

			} catch (MalformedURLException e) {
				e.printStackTrace();
				System.out.println("dbg puko google call");
				return false;

			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("dbg puko google call 2");
				return false;

			}
			return true;
		}

		/**
		 * A successful check stays silent; a failure shows a short toast, and the Wi-Fi connection
		 * is left in place.
		 */
		@Override
		protected void onPostExecute(Boolean res) {
			pDialog.dismiss();
			if(!res)
				Toast.makeText(getApplicationContext(), "Connected but problem with internet.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Decodes the stream as UTF-8, a charset every Java platform must support, and adds "\n" after
	 * each line, so a non-empty result always ends with a newline. The stream is closed in finally
	 * even when reading fails.
	 */
	private static String convertStreamToString(InputStream is) {
	    BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}        
	    StringBuilder sb = new StringBuilder();

	    String line = null;
	    try {
	        // readLine strips line terminators, which is why "\n" is appended after each line.
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * Its only button closes the dialog and opens the system Wi-Fi settings; returning from there
	 * runs onResume again and checks Wi-Fi once more.
	 */
	public void showWiFiErrorDialogBox(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.wifi_error_dialog);
		Button connectBttn = (Button)dialog.findViewById(R.id.close);


		connectBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

			}
		});
		dialog.show();
	}

	/**
	 * Cannot be cancelled by a back press or an outside touch, so the only way out is the close
	 * button, which also clears the password field for another try.
	 */
	public void showPasswordErrorDialogBox(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.wrong_pass_dialog);
		Button connectBttn = (Button)dialog.findViewById(R.id.close);


		connectBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				etPass.setText("");
			}
		});
		dialog.show();
	}


	/**
	 * Confirms a successful share. Closing it starts SyncDatabaseTask unless in changeCat mode,
	 * and that task always ends by returning to MainActivity.
	 */
	public void showSharedHotSpotDialog(){



		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.shared_dialog);
		Button connectBttn = (Button)dialog.findViewById(R.id.close);
		TextView shared = (TextView)dialog.findViewById(R.id.shared);
		TextView title = (TextView)dialog.findViewById(R.id.title);
		// The selected category decides the wording: "Home" is reported as saved and any other
		// category as shared.
		if(myCatAdapter.getCurrentCategory().equals("Home")){
			shared.setText("You have succesfully saved this WiFi HotSpot.");
			title.setText("Saved HotSpot");
		}else{
			shared.setText("You have succesfully shared this WiFi HotSpot.");
			title.setText("Shared HotSpot");
		}
		connectBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// This dialog is shown only from ShareWifiTask, which runs only when changeCat is
				// false, so the sync always starts from there.
				if(!changeCat){
					new SyncDatabaseTask().execute();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Unregisters on each stop so the receiver does not outlive the visible screen; a receiver
	 * that was never registered or was already removed throws and is caught.
	 */
	@Override
	protected void onStop() {
		super.onStop();		
		try{
			if(WifiReceiver!=null){
				unregisterReceiver(WifiReceiver);				
			}
		}catch(IllegalArgumentException e){
			Log.i(TAG, "WifiReceiver is already unregistered");
			WifiReceiver = null;
		}

	}

	/**
	 * Disconnects the location client connected in onCreate, ending the location callbacks.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationClient.disconnect();
	}

	/**
	 * Submits the hotspot to the server through MyJsonParser.shareWiFi under a non-cancelable
	 * "Loading..." dialog.
	 */
	private class ShareWifiTask extends AsyncTask<String, String, Boolean> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ShareActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {		
			
			MyJsonParser jParser = new MyJsonParser();
			// Runs off the UI thread but reads fields written on it: password set on COMPLETED,
			// the coordinates from the location callbacks, and the adapter's current selection.
			return jParser.shareWiFi(name, password, authType,  currentLat, currentLon, myCatAdapter.getCurrentCategoryID(), user_token);
		}


		@Override
		protected void onPostExecute(Boolean res) {
			pDialog.dismiss();
			// On success the connect button is hidden, so this screen cannot submit the same
			// hotspot twice. On failure the dialog just closes and the button stays, allowing a
			// retry.
			if(res){

				showSharedHotSpotDialog();
				connectBttn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Updates the category on the server and, when both server calls succeed, in the local
	 * database. It then returns to MainActivity.
	 */
	private class ChangeCategoryTask extends AsyncTask<String, String, Boolean> {
		private ProgressDialog pDialog;
		boolean ok = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ShareActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {		
			
			MyJsonParser jParser = new MyJsonParser();
			// The server is updated first for shareId; only if that succeeds is id updated, and
			// only if both succeed is the local row changed.
			ok = jParser.updateCategory(shareId, myCatAdapter.getCurrentCategoryID());
			if(ok){
				// Whether this second update succeeds decides only the local database write; the
				// task result and the exit depend on the first call alone.
				boolean ok1 = jParser.updateCategory(id, myCatAdapter.getCurrentCategoryID());
				if(ok1){
					datasource.open();
					datasource.updateCategory(id, myCatAdapter.getCurrentCategory(), myCatAdapter.getCurrentCategoryID());
					datasource.close();
				}
			}
			return ok;
		}


		@Override
		protected void onPostExecute(Boolean res) {
			pDialog.dismiss();
			// ok, set in doInBackground, equals res; on failure the dialog closes and the user
			// stays on the screen.
			if(ok){
				Intent exit = new Intent(getApplicationContext(), MainActivity.class);
				exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				exit.putExtra("EXIT", true);
				startActivity(exit);
				System.out.println("exit test -> start exit activity");
			}
		}
	}
	
	/**
	 * Changes the stored password for shareId, first on the server and then in the local database.
	 * On success it returns to MainActivity.
	 */
	private class ChangePassTask extends AsyncTask<String, String, Boolean> {
		private ProgressDialog pDialog;
		boolean ok = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ShareActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {		
			
			MyJsonParser jParser = new MyJsonParser();
			System.out.println("exit test -> before update pass method");
			// The field text is read on the background thread; the same text is then written to
			// the server and to the local database.
			ok = jParser.updatePass(shareId, etPass.getText().toString());
			if(ok){
				System.out.println(" -> Doleze mi u beograd, ivanin stric iz sveeeedske");
				System.out.println("exit test -> DB open");
				datasource.open();
				datasource.updatePassword(shareId, etPass.getText().toString());
				System.out.println("exit test -> DB update password done");
				
				datasource.findAll();
				
				datasource.close();
				System.out.println("exit test -> DB close");
				System.out.println("exit test -> DB synced all");
			}
			return ok;
		}


		@Override
		protected void onPostExecute(Boolean res) {
			pDialog.dismiss();
			if(ok){
				Intent exit = new Intent(getApplicationContext(), MainActivity.class);
				exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				exit.putExtra("EXIT", true);
				startActivity(exit);
				System.out.println("exit test -> start exit activity");
			}
		}
	}
	
	/**
	 * Downloads networks changed since the last sync and stores them locally, then returns to
	 * MainActivity whatever the outcome. Its dialog, unlike the others, can be cancelled.
	 */
	private class SyncDatabaseTask extends AsyncTask<String, String, JSONArray> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ShareActivity.this);
			pDialog.setMessage("Updating data...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONArray doInBackground(String... args) {

			MyJsonParser jParser = new MyJsonParser();
			// LastUpdateTime defaults to 0, so a first sync asks for everything since the epoch,
			// formatted with MainActivity.getDate as "yyyy-MM-dd-HH:mm:ss".
			String convertToDate = MainActivity.getDate(prefs
					.getLong("LastUpdateTime", 0), "yyyy-MM-dd-HH:mm:ss");
			// get JSON data from URL
			return jParser.getJSONSyncDatabase(convertToDate, user_token);
		}


		/**
		 * Runs on the UI thread, so the database inserts here block the UI while the list is
		 * written.
		 */
		@Override
		protected void onPostExecute(JSONArray jNetworks) {

			datasource.open();
			ArrayList<Network> networksList = new ArrayList<Network>();

			JSONObject network = null;

			// A null download leaves LastUpdateTime unchanged, so the next sync asks again from
			// the same point.
			if(jNetworks!=null){
				for (int i = 0; i < jNetworks.length(); i++) {
					try {
						network = jNetworks.getJSONObject(i);
						// Single quotes in the SSID are doubled, the SQL way of escaping a quote
						// inside a string literal. id and category_id arrive as strings and are
						// parsed to int.
						Network n = new Network(Integer.parseInt(network
								.getString("id")), network.getString("ssid")
								.replaceAll("'", "''"), network
								.getString("password"), network
								.getString("lat"), network.getString("lng"),
								network.getString("category"), network.getString("add_date"),
								network.getString("auth_type"),  Integer.parseInt(network
										.getString("category_id")));
						networksList.add(n);
						// Each entry is inserted as soon as it is parsed; an entry that throws
						// JSONException is skipped and the loop continues with the next.
						datasource.create(n);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				SharedPreferences settings =
						getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The new sync time is recorded after the downloaded entries have been written,
				// and only when the download succeeded.
				editor.putLong("LastUpdateTime", System.currentTimeMillis());

				// Commit the edits!
				editor.commit();
			} else
				System.out.println("Fake network ShareActivity onPostExecute");
			datasource.findAll();
			pDialog.dismiss();
			datasource.close();
			// Reached on success and failure alike; CLEAR_TOP with EXIT hands control back to
			// MainActivity.
			Intent exit = new Intent(getApplicationContext(), MainActivity.class);
			exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			exit.putExtra("EXIT", true);
			startActivity(exit);
		}
	}

	/**
	 * Formats milliseconds since the epoch with the given pattern in the default time zone, the
	 * same way as MainActivity.getDate used by the sync task.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		// Create a DateFormatter object for displaying date in specified
		// format.
		DateFormat formatter = new SimpleDateFormat(dateFormat);
		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}	

}
