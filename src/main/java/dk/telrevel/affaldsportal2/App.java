/*
 * Holds the app's process-wide state in static fields: current municipality, address and contact,
 * the user's saved addresses, and the Retrofit services used to reach the backends. onCreate
 * restores that state from one private SharedPreferences file, builds the central RenowebService
 * over OkHttp, and starts an asynchronous fetch of all municipalities into receivedMuniList. Most
 * setters write the serialized value with apply() and then update the static field; only
 * set_current_municipality also posts a MunicipalityChangedEvent. Helpers that touch preferences
 * go through getInstance(), so they only work once onCreate has run.
 */
package dk.telrevel.affaldsportal2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.ConnectionSpec;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.TlsVersion;

import de.greenrobot.event.EventBus;

import dk.telrevel.affaldsportal2.events.MunicipalityChangedEvent;
import dk.telrevel.affaldsportal2.renoweb.MunicipalityService;
import dk.telrevel.affaldsportal2.renoweb.RenowebService;
import dk.telrevel.affaldsportal2.renoweb.Tls12SocketFactory;
import dk.telrevel.affaldsportal2.renoweb.model.Contact;
import dk.telrevel.affaldsportal2.renoweb.model.Report;
import dk.telrevel.affaldsportal2.renoweb.pojos.Addresses;
import dk.telrevel.affaldsportal2.renoweb.pojos.AppVersionInfo;
import dk.telrevel.affaldsportal2.renoweb.pojos.CollectorRemark;
import dk.telrevel.affaldsportal2.renoweb.pojos.Municipalities;
import dk.telrevel.affaldsportal2.renoweb.pojos.Roads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class App extends Application {

	/**
	 * Assigned at the start of onCreate and null before that, so any static helper that calls
	 * getInstance().getApplicationContext() earlier throws NullPointerException.
	 */
	private static App mApplication;
	
	public static final String BASE_URL_TEST = "https://settings.wasteportal.example";
	/**
	 * Default endpoint for RenowebService; onCreate uses it unless the system property
	 * "affaldsportal.config_url" is set.
	 */
	public static final String BASE_URL = "https://services.wasteportal.example/v1_13/";
	public static final String TAG = "--affaldsportal--";
	public static final String SHARED_PREFS_PATH = "dk.telrevel.affaldsportal";
	public static final String PREF_CURRENT_MUNICIPALITY = "dk.telrevel.affaldsportal.currentmunicipality";
	public static final String PREF_CURRENT_ADDRESS = "dk.telrevel.affaldsportal.currentaddress";
	public static final String PREF_USER_ADDRESSES = "dk.telrevel.affaldsportal.useraddresses";
	public static final String PREF_CURRENT_CONTACT = "dk.telrevel.affaldsportal.currentcontact";
	public static final String PREF_FIRST_RUN = "dk.telrevel.affaldsportal.firstrun";
	public static final String PREF_SHOW_AGAIN = "dk.telrevel.affaldsportal.showAgain";
	public static final String APP_IDENTIFIER = "YOUR_APP_IDENTIFIER";

	public static final String TELREVEL_LOGO = "https://pages.wasteportal.example/Content/Images/logo.png";

	public static final String ADDRESS_FRAGMENT_NAME = "addressFragmentName";


	/**
	 * Can be null after the clear methods or a failed restore; get_user_addresses replaces a null
	 * with an empty list.
	 */
	private static ArrayList<Addresses.List> _user_addresses;
	private static Addresses.List _current_address;
	private static Municipalities.List _current_municipality;
	/**
	 * Filled asynchronously by getAllMunicipalities; null until the first successful response, and
	 * a failed request leaves the previous value in place.
	 */
	public static Municipalities.List[] receivedMuniList;
	private static MunicipalityService _current_muni_service;
	private static Contact _current_contact;

	private static RenowebService _rwService;

	//Setup selections
	public static Addresses.List setup_chosen_address;
	public static Municipalities.List setup_chosen_municipality;
	public static Contact setup_chosen_contact;
	public static MunicipalityService setup_muni_service;
	public static Roads.List setup_chosen_road;

	public static List<CollectorRemark> remarksForCurrentAddress;

	/**Stores version status from webservice, see VERSION_* constants below*/
	public static AppVersionInfo mAppVersion;
	public static Report report_to_send;

	//Module function codes
	public static final int MODULE_FUNCTION_REPORT_PROBLEM = 1;
	public static final int MODULE_FUNCTION_INTERNAL_WEBVIEW = 2;
	public static final int MODULE_FUNCTION_EXTERNAL_WEBVIEW = 3;
	public static final int MODULE_FUNCTION_MY_TRASH = 4;
	public static final int MODULE_FUNCTION_EXTERNAL_WEBVIEW_NO_USER_INFO = 5;
	/**Show homelayout / frontpage*/
	public static final int MODULE_FUNCTION_HOME = 100;
	/**Show addresses dropdown / addresslayout*/
	public static final int MODULE_FUNCTION_ADDRESSES = 200;
	/**Show contact person / contactlayout*/
	public static final int MODULE_FUNCTION_CONTACT = 300;
	/**Show privacy policy*/
	public static final int MODULE_PRIVACY_POLICY = 400;

	/**App is up to date*/
	public static final int VERSION_OK = 0;
	/**App needs update*/
	public static final int VERSION_APP_OUTDATED = 2;
	/**Municipality not allowed*/
	public static final int VERSION_MUNICIPALITY_NOT_ALLOWED = 3;
	/**Municipality config is outdated*/
	public static final int VERSION_MUNICIPALITY_CONFIG_OUTDATED = 4;

	public static final int DISMISS_DIALOG = 1000;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so the static helpers can reach the context through
		// getInstance().
		mApplication = this;

 
		Context context = getApplicationContext();

		// Any exception while reading or deserializing is only logged: fields already assigned
		// keep their new values, the rest keep their old ones (null on a fresh process), and
		// _user_addresses may stay null.
		try{
			SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_PATH, MODE_PRIVATE);
			// Without a stored municipality, the stored address, contact and user addresses are
			// never read.
			String muni_serial = sharedPreferences.getString(PREF_CURRENT_MUNICIPALITY, "empty");
			// "empty" is the sentinel default for a missing key, so a stored municipality is the
			// sole trigger for restoring the other values.
			if(! muni_serial.equals("empty")) {
				_current_municipality = Municipalities.List.create(muni_serial);
				_current_address = Addresses.List.create(sharedPreferences.getString(PREF_CURRENT_ADDRESS, ""));
				_current_contact = Contact.create(sharedPreferences.getString(PREF_CURRENT_CONTACT, ""));
			 
				// Services are not persisted, so the municipality service is rebuilt from the
				// restored municipality's webservice path.
				_current_muni_service = createMunicipalityService(_current_municipality);
			 
				//Add user addresses
				Set<String> tempSet = sharedPreferences.getStringSet(PREF_USER_ADDRESSES, null);
				_user_addresses = new ArrayList<Addresses.List>();
				if (tempSet != null) {
					for (String serializedList : tempSet) {
						_user_addresses.add(Addresses.List.create(serializedList));
					}
				}

			} else {

				_current_municipality = null;
				_current_address = null;
				_current_contact = null;
				_current_muni_service = null;
				_user_addresses = new ArrayList<Addresses.List>();
			 
			}
	 
		} catch (Exception e) {
			Log.e(TAG, "Exception during retrival of shared preferences: " + e.getStackTrace().toString());
		}


 
		//Create RenowebService
		Gson gson = new GsonBuilder().create();
		// Both read and connect timeouts are 30 seconds for every RenowebService call.
		OkHttpClient okHttpClient = new OkHttpClient();
		// Set Timeout and copy altered instance into adapter
		okHttpClient.setReadTimeout(30000, TimeUnit.MILLISECONDS);
		okHttpClient.setConnectTimeout(30000, TimeUnit.MILLISECONDS);

		// Applies to API 16 up to but not including API 22: the client gets a TLSv1.2 SSLContext
		// wrapped in Tls12SocketFactory. If that throws, the error is logged and the client keeps
		// its default socket settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			try {
				SSLContext sc = SSLContext.getInstance("TLSv1.2");
				// Null arguments select the default key managers, trust managers and random
				// source.
				sc.init(null, null, null);
				okHttpClient.setSslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

				ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
						.tlsVersions(TlsVersion.TLS_1_2)
						.build();

				// A singleton list leaves this TLS 1.2 spec as the only one the client may use,
				// with no fallback spec.
				okHttpClient.setConnectionSpecs(Collections.singletonList(cs));
			} catch (Exception exc) {
				Log.e("OkHTTP TLS 1.2", "Exception while setting TLS 1.2 in Android 4.x", exc);
			}
		}

		// LogLevel.FULL logs headers and bodies of every request and response.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(System.getProperty("affaldsportal.config_url", BASE_URL))
				.setConverter(new GsonConverter(gson))
				.setClient(new OkClient(okHttpClient))
				.build();
		_rwService = restAdapter.create(RenowebService.class);

		// Returns without waiting, so receivedMuniList may still be null when the first screens
		// run.
		getAllMunicipalities();

	}

	/**
	 * Gets the single instance of this application-class
	 * @return	this app instance
	 */
	public static synchronized App getInstance() {
		return mApplication;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public static Municipalities.List get_current_municipality() {
		return _current_municipality;
	}

	/**
	 * The disk write from apply() is asynchronous, but the field is set before the event is
	 * posted, so subscribers calling get_current_municipality see the new value. The municipality
	 * service is not rebuilt here; callers pair this with set_current_muni_service. A null
	 * argument throws at serialize() before anything changes.
	 */
	public static void set_current_municipality(Municipalities.List _current_municipality) {
		SharedPreferences sharedPreferences = getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_PATH, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PREF_CURRENT_MUNICIPALITY, _current_municipality.serialize());
		editor.apply();
		App._current_municipality = _current_municipality;
		EventBus.getDefault().post(new MunicipalityChangedEvent()); //change detected, notify eventbus.
	}

	public static Addresses.List get_current_address() {
		return _current_address;
	}

	/**
	 * Same persist-then-assign pattern as set_current_municipality, but no event is posted.
	 */
	public static void set_current_address(Addresses.List _current_address){

		SharedPreferences sharedPreferences = getInstance().getApplicationContext()
				.getSharedPreferences(SHARED_PREFS_PATH, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PREF_CURRENT_ADDRESS, _current_address.serialize());
		editor.apply();
		App._current_address = _current_address;
	}

	/**
	 * Keeps the caller's list object, not a copy. A null argument changes nothing. An empty list
	 * replaces the in-memory list but leaves the stored set as it was, because the write happens
	 * only when the set is non-empty. Addresses with equal serialized forms collapse into one
	 * stored entry.
	 */
	public static void setUserAddresses(ArrayList<Addresses.List> addresses) {

		Set<String> set = new HashSet<String>();
		if (addresses != null) {

			App._user_addresses = addresses;
			for (Addresses.List al : addresses){
				set.add(al.serialize());
			}
		}

		if (set.size() > 0) {
			SharedPreferences sharedPreferences = getInstance().getApplicationContext()
					.getSharedPreferences(SHARED_PREFS_PATH, MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putStringSet(PREF_USER_ADDRESSES, set);
			editor.apply();
		}
	}

	public static Contact get_current_contact(){
		return _current_contact;
	}
	/**
	 * A null contact throws at serialize() before the field is changed.
	 */
	public static void set_current_contact(Contact contact){

		SharedPreferences sharedPreferences = getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_PATH, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PREF_CURRENT_CONTACT, contact.serialize());
		editor.apply();
		App._current_contact = contact;

	}
	public static MunicipalityService get_current_muni_service() {
		return _current_muni_service;
	}

	/**
	 * Memory only; onCreate rebuilds the service from the stored municipality on the next start.
	 */
	public static void set_current_muni_service(MunicipalityService _current_muni_service) {
		App._current_muni_service = _current_muni_service;
	}

	public static void getAllMunicipalities() {

		get_rwService().getAllMunicipalities(APP_IDENTIFIER, new Callback<Municipalities>(){

			@Override
			public void success(Municipalities municipalities, Response response) {
				// Replaces the whole array on each success; failures are ignored, so callers must
				// handle a null or stale list.
				receivedMuniList = municipalities.getList();
			}
			@Override
			public void failure(RetrofitError error) {}

		});
	}

	public static void getMunicipality(int municipalityId) {
		get_rwService().getMunicipality(APP_IDENTIFIER, municipalityId, new Callback<Municipalities>() {
		 
			@Override
			public void success(Municipalities municipalities, Response response) {
				// Persists the returned municipality and posts the change event, but does not
				// rebuild the municipality service.
				set_current_municipality(municipalities.getD());
			}
		 
			@Override
			public void failure(RetrofitError error) {
			}
		});
	 
	}

	/**
	 * Builds a new OkHttp client on each call with the same 30-second timeouts, but without the
	 * TLS 1.2 setup used for RenowebService. The endpoint is the municipality's webservice path,
	 * so a null municipality throws.
	 */
	public static MunicipalityService createMunicipalityService(Municipalities.List municipality) {
		Gson gson = new GsonBuilder().create();

		OkHttpClient okHttpClient = new OkHttpClient();

		// Set Timeout and copy altered instance into adapter
		okHttpClient.setReadTimeout(30000, TimeUnit.MILLISECONDS);
		okHttpClient.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(municipality.getWebservicepath())
				.setConverter(new GsonConverter(gson))
				.setClient(new OkClient(okHttpClient))
				.build();
		MunicipalityService rwService = restAdapter.create(MunicipalityService.class);
		return rwService;
	 
	}

	public static RenowebService get_rwService() {
		return _rwService;
	}

	public static ArrayList<Addresses.List> get_user_addresses() {
		if (_user_addresses == null) {
			_user_addresses = new ArrayList<Addresses.List>();
		}
		return _user_addresses;
	}

	/**
	 * Removes the stored current address and municipality and rewrites the stored user addresses
	 * without any whose id equals the current address's id, removing the key when none remain. The
	 * in-memory user list is then nulled even though other addresses stay stored, so
	 * get_user_addresses returns an empty list until the next restore. The contact and
	 * municipality service are left untouched. If _user_addresses is non-null, _current_address
	 * must be non-null.
	 */
	public static void clearCurrentAddressOld() {
		SharedPreferences sharedPreferences = getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_PATH, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(PREF_CURRENT_ADDRESS);
		editor.remove(PREF_CURRENT_MUNICIPALITY);

		Set<String> set = new HashSet<String>();
		if (_user_addresses != null){
			for (Addresses.List al : _user_addresses){
				if(_current_address.getId() != al.getId()) {
					set.add(al.serialize());
				}
			}
		}

		if (set.size() > 0) {
			editor.putStringSet(PREF_USER_ADDRESSES, set);
		} else {
			editor.remove(PREF_USER_ADDRESSES);
		}
		editor.apply();

		_user_addresses = null;
		_current_municipality = null;
		_current_address = null;
	}

	/**
	 * True only when a saved user address has the wanted id and its municipality id matches a code
	 * in receivedMuniList. Example: wanted id 7, user address id 7 in municipality 101: true if
	 * the list holds code 101, false if it only holds 202. A null list or user list throws inside
	 * the try and yields false.
	 */
	public static boolean isWantedAddressInMunicipalityList(Addresses.List wantedAddress) {
		try {
			for (Municipalities.List m : receivedMuniList) {
				for (Addresses.List a : _user_addresses) {
					if (m.getMunicipalitycode() == a.getMunicipalityId() && a.getId() == wantedAddress.getId()) {
						return true;
					}
				}
			}
		}catch (Exception e){
			Log.e(TAG, "Exception happens in function App.isWantedAddressInMunicipalityList: " + e.getStackTrace().toString());
		}
		return false;
	}

	/**
	 * Keeps only user addresses whose municipality differs from the current address's. Example:
	 * current in 101, saved A(101), B(202), C(101): toStore is [B], B becomes current and
	 * municipality 202 is looked up. Requires a non-null _current_address when _user_addresses is
	 * non-null.
	 */
	public static void clearUsersCurrentAddressAndDataBecauseAddressIsInNowInactiveMunicipality() {

		int currentMuniCode;

		Context context = getInstance().getApplicationContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_PATH, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		Set<String> set = new HashSet<String>();
		ArrayList<Addresses.List> toStore = new ArrayList<Addresses.List>(); //Parts of original _user_addresses
		if (_user_addresses != null){
			for (Addresses.List userAddr : _user_addresses){
				if(_current_address.getMunicipalityId() != userAddr.getMunicipalityId()) {
					toStore.add(userAddr);
					set.add(userAddr.serialize());
				}
			}
		}

		if (set.size() > 0) {
			// The first kept address in list order becomes the new current one.
			_user_addresses = toStore;

			editor.putStringSet(PREF_USER_ADDRESSES, set);
			set_current_address(_user_addresses.get(0)); //Set some other address as current address


			// Before the municipality list has arrived, or when it failed, nothing is looked up.
			for (Municipalities.List m : receivedMuniList != null ? receivedMuniList : new Municipalities.List[0]) {
				// _current_address was already replaced above, so this is the new address's
				// municipality code. If no entry matches, municipality and service stay unchanged.
				currentMuniCode = _current_address.getMunicipalityId();
				// Sets the municipality (persisting it and posting the event) before the service
				// is built from it.
				if (m.getMunicipalitycode() == currentMuniCode) {
					set_current_municipality(m);
					set_current_muni_service(createMunicipalityService(get_current_municipality()));
					break;
				}
			}


		} else {
			// No address outside the inactive municipality remains, so all three stored keys and
			// fields are cleared; the contact and municipality service are not.
			editor.remove(PREF_CURRENT_ADDRESS);
			editor.remove(PREF_USER_ADDRESSES);
			editor.remove(PREF_CURRENT_MUNICIPALITY);
			_current_address = null;
			_user_addresses = null;
			_current_municipality = null;
		}
		// Commits either the filtered set or the removals. set_current_address and
		// set_current_municipality have already applied their own editors.
		editor.apply();
	}

	/**
	 * Duplicates are detected by id, not by serialized content, so an address whose id is already
	 * saved is ignored even if its other fields differ. Otherwise the address is appended and the
	 * whole stored set is rewritten from the list.
	 */
	public static void addAdressToUserAddresses(Addresses.List address) {

		boolean contains = false;

		//Do not register if address already exists
		if (get_user_addresses() != null) {
			for (int i = 0; i < get_user_addresses().size(); i++) {
				if (get_user_addresses().get(i).getId() == address.getId()) {
					contains = true;
					break;
				}
			}
		}
		if(contains){
			return;
		}

		//Adds address
		get_user_addresses().add(address);

		//Get current shared preferences
		SharedPreferences sharedPreferences = getInstance().getApplicationContext()
				.getSharedPreferences(SHARED_PREFS_PATH, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		//Copy all of the new list of addresses
		Set<String> set = new HashSet<String>();
		// Reading the field directly is safe here because get_user_addresses has just replaced any
		// null with a list.
		for(Addresses.List a : _user_addresses){
			set.add(a.serialize());
		}

		//Override the set
		editor.putStringSet(PREF_USER_ADDRESSES, set);
		editor.apply();
	}

	/**Method to set whether it's the first time the app has been opened*/
	public static void SetIsFirstTime(boolean isFirstTime){
		SharedPreferences sharedPreferences = getInstance().getApplicationContext()
				.getSharedPreferences(SHARED_PREFS_PATH, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean(PREF_FIRST_RUN, isFirstTime);
		editor.apply();
	}

	/**Check whether it's the first time opening the app*/
	public static boolean IsFirstRun(){
		SharedPreferences sharedPreferences = getInstance().getApplicationContext()
				.getSharedPreferences(SHARED_PREFS_PATH, MODE_PRIVATE);

		// Defaults to true when nothing is stored, so this keeps returning true until
		// SetIsFirstTime(false) is called.
		boolean isFirstRun = sharedPreferences.getBoolean(PREF_FIRST_RUN, true);
		return isFirstRun;
	}

	/**Method to set whether to show certain dialogs again*/
	public static void setShowAgain (boolean showAgain){
		SharedPreferences sharedPreferences = getInstance().getApplicationContext()
				.getSharedPreferences(SHARED_PREFS_PATH, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean(PREF_SHOW_AGAIN, showAgain);
		editor.apply();
	}

	/**Method to check whether certain dialogs should be shown again */
	public static boolean showAgain (){
		SharedPreferences sharedPreferences = getInstance().getApplicationContext()
				.getSharedPreferences(SHARED_PREFS_PATH, MODE_PRIVATE);

		// Defaults to true until setShowAgain(false) is stored.
		boolean showAgain = sharedPreferences.getBoolean(PREF_SHOW_AGAIN, true);
		return showAgain;
	}

}
