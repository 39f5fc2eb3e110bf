/*
 * Base activity for the app's screens. The final onCreate runs shared setup first: an exit
 * redirect, a one-time crash handler, preference defaults, the session locale and a database
 * connection keyed by this instance's hashCode. Only then does it hand off to the subclass's
 * doCreate. The lifecycle methods work in pairs: onResume registers a message receiver that
 * onPause unregisters, and onStop and onDestroy release the hashCode-keyed connection.
 * onSaveInstanceState stores the hashCode so that a recreated instance can release the old entry.
 * The rest are helpers that subclasses call, covering fragment and dialog navigation, keyboard
 * control, permission and GPS gating, sharing and bitmap capture, mostly driven by values in the
 * App's session handler.
 */
package com.garvitro.prx.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.fragement.AbstractFragment;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.fragement.MsgListner;
import com.garvitro.prx.fragement.MsgType;
import com.garvitro.prx.util.general.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public abstract class AbstractActivity extends AppCompatActivity implements DialogInterface.OnDismissListener,
		DbProvider, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Static, so it holds whatever the last onStart or onStop of any subclass instance wrote.
	 */
	public static boolean running = false;

	private static final String TAB_CALC = "Calculators";
	private static final String TAB_SYNC = "Sync";
	private final static String TAB_CONTACT = "Contacts";
	/**
	 * Replaced by a fresh client on every onStart; onConnected reads it to ask for the last known
	 * location.
	 */
	protected GoogleApiClient mGoogleApiClient;
	/**
	 * Static flag raised while the bottom-view animations run; only hideBottomView lowers it
	 * again.
	 */
	public static boolean isAnimation;
	/**
	 * Built lazily by getMessageReceiver and kept, so the instance registered in onResume is the
	 * same one onPause unregisters.
	 */
	BroadcastReceiver messageReceiver = null;
	/**
	 * A non-null reference means the crash handler is already installed, so later activities only
	 * repoint it. It is weak so the handler does not keep a finished screen alive through this
	 * field.
	 */
	private static WeakReference<AbstractActivity> crashActivity;

	/**
	 * Called at the end of onCreate, after locale and database setup; skipped entirely when the
	 * exit redirect fires.
	 */
	protected abstract void doCreate(Bundle savedInstanceState);

	/**
	 * onCreate calls this but ignores the returned value.
	 */
	protected abstract boolean enableHome();

	/**
	 * Only the presence of a key matters; values are always true.
	 */
	private Map<String, Boolean> loaded = new HashMap<>();

	/**
	 * Cleared at the start of forceGPS and set when the tracker callback delivers a fix.
	 */
	boolean foundLocation = false;
	/**
	 * Dismissed and nulled by whichever comes first, the location callback or the 60 second
	 * timeout, so the other path finds it null and does nothing.
	 */
	ProgressDialog atProgress = null;
	/**
	 * Cache for getLabel; only non-null database values are stored.
	 */
	Map<String, String> labels = new HashMap<>();

	public ProgressDialog progressDialog;
	/**
	 * Kept so that showAToast can cancel the previous toast before showing a new one.
	 */
	Toast mToast;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the "Exit me" extra set, the screen forwards to MainActivity with CLEAR_TOP and
		// finishes before any other setup, so doCreate never runs.
		boolean exit = getIntent().getBooleanExtra("Exit me", false);
		if (exit) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		// Installed before the remaining setup so failures in it still reach the crash log.
		configureUncaughtExceptionLoging();
		// With readAgain false, defaults from R.xml.preferences are written only the first time,
		// without overwriting values the user changed.
		PreferenceManager.setDefaultValues(this, "com.garvitro.prx.pref", MODE_PRIVATE, R.xml.preferences, false);
		ensureDefaultPref();
		// Applied before doCreate so the views the subclass inflates use the session locale.
		applyLocale();
		enableHome();
		// The bundle holds the previous instance's hashCode. The new key is acquired before the
		// old one is released; for example old 1234 and new 5678 gives getDbService(5678) and then
		// releaseConnection(1234). A missing key (-1) or a negative hash code skips this.
		if (savedInstanceState != null) {
			int oldHashCode = savedInstanceState.getInt("hashcode", -1);
			if (oldHashCode > 0) {
				getMyApp().getDbService(hashCode());
				if (oldHashCode != hashCode()) {
					getMyApp().releaseConnection(oldHashCode);
				}
			}
		}

		// Keeps App's static locale in line with the configuration now in effect after
		// applyLocale.
		Locale current = getResources().getConfiguration().locale;
		if (!current.equals(App.getAppLocale())) {
			App.setAppLocale(current);
		}

		// Makes sure this instance's connection exists before the subclass starts using it in
		// doCreate.
		getDbService();
		doCreate(savedInstanceState);

		getMyApp().log("Activity :" + getClass().getName());

	}

	public boolean hasAccessOfType(String type) {
		return getDbService().hasAccessOfType(type);
	}

	public boolean hasAccess(String accessCode) {
		return getDbService().hasAccess(accessCode);
	}

	public boolean hasAccess(String key, int i) {
		// Builds the access code as key_i, for example ("report", 3) checks "report_3".
		return hasAccess(key + "_" + i);
	}

	public void applyLocale() {
		String locale = getMyApp().getSessionHandler().getStringValue("locale");
		// A missing or empty session locale leaves the device locale untouched.
		if (StringUtils.isEmpty(locale)) return;
		Locale myLocale = new Locale(locale);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources()
				.updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	protected void onStart() {
		running = true;
		super.onStart();
		// Runs on every start and replaces the previous client; build() only constructs it.
		buildGoogleApiClient();
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up jumps to MainActivity, and CLEAR_TOP drops the activities above it in the task. Other
		// items return false so subclasses can handle them.
		if (item.getItemId() == android.R.id.home) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
			return true;
		}
		return false;
	}

	private void configureUncaughtExceptionLoging() {
		// The handler is bound only to the thread running onCreate, normally the main thread.
		boolean installed = crashActivity != null;
		crashActivity = new WeakReference<>(this);
		if (installed) {
			return;
		}
		final Thread.UncaughtExceptionHandler previousHandler = Thread.currentThread().getUncaughtExceptionHandler();

		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				try {
					AbstractActivity activity = crashActivity.get();
					if (activity != null) {
						activity.onCrash(thread, e);
					} else {
						// With the weak reference cleared, this resolves to the instance that
						// installed the handler, which the anonymous class holds.
						onCrash(thread, e);
					}

				} catch (Throwable ie) {
					ie.printStackTrace();
				} finally {
					// Chained in finally so the previous handler's crash behaviour still runs even
					// when logging throws.
					previousHandler.uncaughtException(thread, e);
				}

			}
		});

	}

	/**
	 * Override point for crash handling; the default logs the trace through the App.
	 */
	protected void onCrash(Thread thread, Throwable e) {
		writeExceptionTrace(e);
	}

	public void writeExceptionTrace(Throwable e) {
		e.printStackTrace();
		getMyApp().writeExceptionTrace(e.getMessage(), e, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, using the same lazily built receiver.
		unregisterReceiver(messageReceiver);
	}

	@Override
	public DbInvoker getDbService() {

		// Every lookup and release from this instance uses the same hashCode key, which is also
		// what onSaveInstanceState records.
		return getMyApp().getDbService(hashCode());
	}

	@Override
	protected void onStop() {
		running = false;
		super.onStop();
		// Releasing on stop means a restarted screen acquires its connection again through
		// getDbService.
		releaseConnection();
	}

	public void releaseConnection() {
		getMyApp().releaseConnection(hashCode());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated.
		outState.putInt("hashcode", hashCode());

	}

	@Override
	protected void onDestroy() {
		releaseConnection();
		super.onDestroy();
	}

	public void hideSoftKeyboard() {
		View view = this.getCurrentFocus();

		// hideSoftInputFromWindow needs a window token, so nothing happens when no view has focus.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	public void showKeyBoard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm.isActive()) {
		} else {
			// Asks for the keyboard only when imm.isActive() reports false.
			imm.showSoftInput(editText, 0);
		}
	}

	public void showDialog(DialogFragment newFragment, String tag) {
		// Showing a dialog while finishing would fail, so the call is dropped.
		if (isFinishing()) {
			return;
		}

		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		// An existing dialog with the same tag is removed in the same transaction, so two dialogs
		// with one tag never stack.
		if (prev != null) {
			ft.remove(prev);
		}
		// Back-stacked so that pressing Back removes the dialog.
		ft.addToBackStack(null);
		try {
			newFragment.show(ft, tag);
		} catch (Exception e) {
			// Commit failures, such as showing after the state was saved, are logged instead of
			// crashing.
			getMyApp().log("Error opening dialog " + tag, e);
		}
	}

	public App getMyApp() {
		return (App) getApplication();

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The activity acts as a dismiss listener; it hides the keyboard that was attached to the
		// dialog's focused field.
		View currentFocus = ((Dialog) dialog).getCurrentFocus();
		if (currentFocus != null) {

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	protected void showPopup(String message, String body) {
		DialogHelper.showError(this, message, body);
	}

	private BroadcastReceiver getMessageReceiver() {
		if (messageReceiver == null) {
			messageReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Extract data included in the Intent
					if (intent.getBooleanExtra("popup", false)) {
						// Only broadcasts carrying popup=true show a dialog; every broadcast
						// refreshes the message count.
						showPopup(intent.getStringExtra("title"), intent.getStringExtra("message"));
					}
					updateMessageCount();
				}
			};
		}
		return messageReceiver;
	}

	/**
	 * Empty hook; subclasses override it to refresh their message badge.
	 */
	protected void updateMessageCount() {

	}

	protected void showBroadcast(String html, final int id) {
		WebView errorView = new WebView(this);
		// The fragment is wrapped in html tags before loading into the WebView.
		html = "<html>" + html + "</html>";
		errorView.loadData(html, "text/html", "UTF-8");
		new AlertDialog.Builder(this)
				.setTitle(R.string.message)
				.setView(errorView)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The broadcast is marked read only via the positive button; closing the
						// dialog any other way leaves it unread.
						getDbService().updateBroadcastRead(id);
					}
				})
				.show();

	}

	public void sendMsg(AbstractFragment abstractFragment, MsgType type, Bundle bundle, boolean pop) {

		// The listener is read before any pop, since popping may destroy the fragment.
		MsgListner msgListner = abstractFragment.getMsgListner();
		hideKeyboard();
		// The pop runs synchronously, so the back stack has already changed when the listener
		// receives the message; with no listener the message is dropped.
		if (pop) getSupportFragmentManager().popBackStackImmediate();
		if (msgListner != null) {
			msgListner.onMsg(type, bundle);

		}
	}

	/**
	 * Replaces the container's content without adding to the back stack, so Back does not return
	 * to the replaced fragment.
	 */
	public void openFragment(int resId, Class<? extends AbstractFragment> className, Bundle bundle, String tag) {
		if (isFinishing()) {
			return;
		}
		hideSoftKeyboard();
		// The top back stack entry is popped first, so a screen opened with openFragmentForResult
		// is closed before the new one goes in.
		getSupportFragmentManager().popBackStackImmediate();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		// Both the tag match and whatever currently sits in the container are removed before the
		// replace.
		prev = getSupportFragmentManager().findFragmentById(resId);
		if (prev != null) {
			ft.remove(prev);
		}

		// The bundle becomes the new fragment's arguments.
		Fragment abstractFragment = Fragment.instantiate(this, className.getName(), bundle);
		ft.replace(resId, (AbstractFragment) abstractFragment);

		ft.commit();
	}

	/**
	 * Unlike openFragment, this has no finishing check and no pop, and it adds to the back stack
	 * so Back returns to the caller.
	 */
	public void openFragmentForResult(int resId, Class<? extends AbstractFragment> className, Bundle bundle, String tag, MsgListner listner) {
		hideSoftKeyboard();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}

		AbstractFragment abstractFragment = (AbstractFragment) Fragment.instantiate(this,
				className.getName(), bundle);
		// The listener set here is the one sendMsg later reads from this fragment.
		abstractFragment.setMsgListner(listner);
		ft.replace(resId, abstractFragment);
		ft.addToBackStack(null);
		try {
			ft.commit();
		} catch (Exception e) {
			getMyApp().log("Error opening fragement " + tag, e);
		}
	}

	private void ensureDefaultPref() {

	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// startsWith is case-sensitive. For example "HTC"/"HTC One" gives "HTC One", while
		// "samsung"/"SM-G950F" gives "Samsung SM-G950F".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	private String capitalize(String s) {
		// Null or empty input gives ""; only the first character is uppercased and the rest is
		// left as is.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	protected void start(Intent intent) {
		startActivity(intent);
		// Fades the new screen in while the old one holds still.
		overridePendingTransition(R.anim.fade, R.anim.hold);
		
	}

	protected void start(Class<? extends Activity> class1) {
		startActivity(new Intent(this, class1));
		overridePendingTransition(R.anim.fade, R.anim.hold);
		
	}

	protected void register() {
		String regid = getMyApp().getSessionHandler().getStringValue("gcm_id");

		// A token is fetched only when none is stored yet.
		if (regid == null) {

			new AsyncTask<Object, Integer, Object>() {

				protected Object doInBackground(Object... params) {
					// Runs on a background thread because getToken can block.
					FirebaseApp.initializeApp(AbstractActivity.this);
					String regid = FirebaseInstanceId.getInstance().getToken();
					// A null token is not stored, so the next register call tries again.
					if (regid != null) {
						getMyApp().getSessionHandler().putValue("gcm_id", regid);
					}
					Log.i("registrationId", regid == null ? "" : regid);
					return true;
				}
			}.execute(null, null, null);
		}
	}

	/**
	 * Synchronized because it replaces the shared client field; only the location API is added.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	/**
	 * If connected get lat and long
	 */
	@Override
	public void onConnected(Bundle bundle) {
		// The tracker is created before the permission check, so it exists even when location
		// access is missing.
		GPSTracker.getTracker(getMyApp());

		// Returns early unless both location permissions are held, since getLastLocation needs
		// them.
		if (!getMyApp().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				|| !getMyApp().hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			return;
		}

		Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		// The last location can be null when no fix is cached; it is only logged.
		if (mLastLocation != null) {
			Log.i("prxApp", "Lat = " + mLastLocation.getLatitude() + "   " + mLastLocation.getLongitude());
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Suspension and failure just print; nothing reconnects.
		System.out.print("Error ");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		System.out.print("Error ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens for the app's message action on every resume; onPause unregisters it.
		registerReceiver(getMessageReceiver(), new IntentFilter(
				"com.garvitro.prx.MESSAGE"));
	}

	protected boolean lockOrientation() {
		return true;
	}

	public void hideKeyboard() {
		// Sets the window's soft-input mode instead of hiding immediately, unlike
		// hideSoftKeyboard.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void initToolBar(View layout, CharSequence title) {
		// Expects the toolbar under R.id.my_awesome_toolbar inside the given layout.
		Toolbar toolbar = (Toolbar) layout.findViewById(R.id.my_awesome_toolbar);
		initToolBar(toolbar, title);

	}

	public void initToolBar(Toolbar toolbar, CharSequence title) {
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(title);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);
		// The navigation click goes to onBackPressed, so on this toolbar the up arrow acts like
		// Back.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public boolean isManagerRole() {
		// Reads the "mcr" preference, defaulting to false.
		return getMyApp().getSessionHandler().getPreference().getBoolean("mcr", false);
	}

	public void goBack() {
		FragmentManager fm = getSupportFragmentManager();
		// With an empty back stack, Back-style navigation closes the activity; otherwise one entry
		// is popped at once.
		if (fm.getBackStackEntryCount() == 0) {
			finish();
		} else {
			fm.popBackStackImmediate();
		}
	}

	public boolean forceGPS() {

		// Returns true when the caller should wait (the settings alert is shown or a fix is
		// pending), and false when GPS is not enforced or a best location is already known.
		if (!getMyApp().getSessionHandler().getBooleanValue("forceGPS")) {
			return false;
		}
		foundLocation = false;
		final GPSTracker tracker = GPSTracker.getTracker(getMyApp());
		Double[] bestLocation = tracker.getLastBestLocation();
		if (bestLocation == null) {
			if (bestLocation == null && !tracker.isGPSEnable()) {
				// GPS is off, so the tracker's settings alert is shown and the caller is told to
				// wait.
				tracker.showSettingsAlert(this);
				return true;
			} else if (bestLocation == null) {
				atProgress = new ProgressDialog(this);
				atProgress.setMessage(getResources().getString(R.string.get_current_location));
				atProgress.show();
				Handler mHandler = new Handler(Looper.getMainLooper());
				// The timeout of 60 * 1000 ms (one minute) shows an error only when still no
				// location exists and the screen is not finishing.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (atProgress != null && atProgress.isShowing()) {
							atProgress.dismiss();
							atProgress = null;
						}
						if (tracker.getLastBestLocation() == null && !isFinishing()
								&& AbstractActivity.this != null) {
							DialogHelper.showError(AbstractActivity.this,
									getResources().getString(R.string.location_not_found_title),
									getResources().getString(R.string.location_not_found_msg));
						}

					}
				}, 60 * 1000);
				// Whichever fires first, this callback or the timeout, dismisses the progress
				// dialog.
				tracker.getBestLocation(new GPSTracker.LocationCallBack() {

					@Override
					public void onLocation(Location location) {
						if (atProgress != null && atProgress.isShowing()) {
							atProgress.dismiss();
							atProgress = null;
						}
						foundLocation = true;

					}
				});
				return true;
			}
		}

		return false;
	}

	@SuppressLint("NewApi")
	public boolean requestPermission(String... permissions) {
		if (!getMyApp().hasPermission(permissions)) {
			// Request code 1 is what onRequestPermissionsResult checks; the outcome arrives there
			// later, so this returns false right away.
			requestPermissions(permissions, 1);
			return false;
		}
		return true;
	}

	public void openAppSetting() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Opens this app's details screen; NO_HISTORY and EXCLUDE_FROM_RECENTS keep that settings
		// page out of the back stack and recents.
		intent.setData(Uri.parse("package:" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

	/**
	 * Android 23 Battery OPTIMIZATION
	 */
	public boolean ensureNotBatteryOptimization() {
		try {
			// Below API 23 there is nothing to check and true is returned; any error is swallowed
			// and also gives true.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
				boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
				if (!isIgnoringBatteryOptimizations) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					// Launches the system exemption prompt and reports false so the caller waits
					// for the user.
					startActivity(intent);
					return false;
				}
			}
		} catch (Throwable e) {

		}
		return true;
	}

	@SuppressWarnings("MissingPermission")
	public boolean ensurePermissionsPre23() {
		// Before API 23 permissions are granted at install. The probe registers and at once
		// removes a GPS listener (1000 ms, 10 m), and a SecurityException means access is missing.
		if (getMyApp().getSessionHandler().trackLocation()) {
			try {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				LocationListener listener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {

					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {

					}

					@Override
					public void onProviderEnabled(String provider) {

					}

					@Override
					public void onProviderDisabled(String provider) {

					}
				};
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, listener);
				locationManager.removeUpdates(listener);
			} catch (SecurityException e) {
				DialogHelper.showError(this, "Missing Permission", "Require permission missing, goto setting and grant permissions",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								openAppSetting();
							}
						});
				return false;
			}
		}
		return true;
	}

	public boolean ensurePermissions() {
		// Below API 23, any throwable from the probe counts as granted.
		if (Build.VERSION.SDK_INT < 23) {
			try {
				return ensurePermissionsPre23();
			} catch (Throwable e) {
				return true;
			}
		} else {
			// With location tracking on, the set is both location permissions plus storage;
			// otherwise only storage.
			return ensurePermissions(
					getMyApp().getSessionHandler().trackLocation() ?
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION,
									Manifest.permission.WRITE_EXTERNAL_STORAGE} :
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
			);
		}
	}

	public boolean ensurePermissions(String[] permissions) {
		List<String> notAvailablePermissions = new ArrayList<>();
		for (String permission : permissions) {
			if (!getMyApp().hasPermission(permission)) {
				notAvailablePermissions.add(permission);
			}
		}
		// Only missing permissions are requested, and each call with missing ones adds one to
		// PERMISSION_CALL.
		if (notAvailablePermissions.size() > 0) {
			String[] tempStr = new String[notAvailablePermissions.size()];
			requestPermission(notAvailablePermissions.toArray(tempStr));
			long permissionCall = getMyApp().getSessionHandler().getLongValue("PERMISSION_CALL");
			// Once the stored count exceeds 3, a settings dialog also appears; if the count starts
			// at 0, that happens on the fifth call.
			if (permissionCall > 3) {
				DialogHelper.showError(this, getString(R.string.missing_required_permission),
						getString(R.string.required_permissions) + permissionText(notAvailablePermissions)
								+ getString(R.string.are_missing_please_gvie_permission_if_problem_continues_uninstall_install), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								openAppSetting();
							}
						});
			}
			getMyApp().getSessionHandler().putValue("PERMISSION_CALL", permissionCall + 1);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			// Only the first result is checked; the dialog appears when it was denied and the
			// system would not show a rationale.
			if ((grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= 23) {
				if (permissions.length == 0 || !shouldShowRequestPermissionRationale(permissions[0])) {
					DialogHelper.showError(this, "Missing Permission", "Requre permission missing, goto setting and grant permissions",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									openAppSetting();
								}
							});
				}
			}
		}
	}

	private String permissionText(List<String> permissions) {
		StringBuilder sb = new StringBuilder();
		for (String permission : permissions) {
			String groupName = "";
			// Maps each permission to a group name, for example FINE, COARSE and STORAGE give
			// "Location Device Storage ".
			if (Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission) ||
					Manifest.permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(permission)) {
				groupName = "Location";
			} else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) {
				groupName = "Device Storage";
			}
			// The substring check stops duplicates such as FINE and COARSE both adding "Location".
			// An unmapped permission yields "", which indexOf finds at 0, so nothing is appended.
			if (sb.indexOf(groupName) < 0) {
				sb.append(groupName);
				sb.append(" ");
			}

		}
		return sb.toString();
	}

	public boolean hasPlanReport() {
		return StringUtils.isNotEmpty(getMyApp().getSessionHandler().getStringValue("REPORT_PLAN_DATA"));
	}

	public JSONArray getPlanReport() {
		String data = getMyApp().getSessionHandler().getStringValue("REPORT_PLAN_DATA");
		// Returns null when the stored JSON is empty or cannot be parsed as an array.
		if (StringUtils.isEmpty(data)) {
			return null;
		}
		JSONTokener jsonTokener = new JSONTokener(data);
		try {
			return new JSONArray(jsonTokener);
		} catch (JSONException e) {
			return null;
		}
	}

	protected boolean isLoaded(String name) {
		return loaded.containsKey(name);
	}

	protected void loaded(String name) {
		loaded.put(name, true);
	}

	public String getLabel(String key, int defaultRes) {
		// Checks the cache, then the database, then the resource; the resource fallback is not
		// cached, so unknown keys hit the database every time.
		if (labels.containsKey(key)) {
			return labels.get(key);
		} else {
			String value = getDbService().getLabelValue(key);
			if (value == null) {
				return getResources().getString(defaultRes);
			} else {
				labels.put(key, value);
				return value;
			}
		}
	}

	public void showProgressDialog(Context context, String message, String title) {
		try {
			// A new dialog replaces the field each call, so isShowing is false and it always
			// shows, non-cancelable.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			if (!progressDialog.isShowing()) {
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissProgressDialog() {
		try {
			// The field is nulled only when the dialog was showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showAToast(String message) {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public void takeScreenShotAndShare(View view, String text) {
		try {
			// The same file name is reused, so each share overwrites the previous screenshot.
			File savedFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "prx_screenshot.png");
			view.setDrawingCacheEnabled(true);
			Bitmap temp = view.getDrawingCache();
			// The bitmap is built before caching is turned off, because
			// setDrawingCacheEnabled(false) destroys the cache.
			Bitmap bitmap = Bitmap.createBitmap(temp);
			view.setDrawingCacheEnabled(false);

			FileOutputStream fos = new FileOutputStream(savedFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			Intent intent = new Intent(Intent.ACTION_SEND);
			Uri screenshotUri = Uri.fromFile(savedFile);

			intent.setType("image/*");

			if (!CommonUtils.isEmpty(text)) {
				intent.putExtra(Intent.EXTRA_TEXT, text);
			}
			intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
		} catch (Throwable e) {
			Toast.makeText(this, getString(R.string.error_while_sharing) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	public void shareImage(Bitmap bitmap, String text, String subject) {
		try {
			// Same flow as the screenshot share, but with a caller-supplied bitmap and an optional
			// subject.
			File savedFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "prx_screenshot.png");

			FileOutputStream fos = new FileOutputStream(savedFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			Intent intent = new Intent(Intent.ACTION_SEND);
			Uri screenshotUri = Uri.fromFile(savedFile);

			intent.setType("image/*");

			if (!CommonUtils.isEmpty(text)) {
				intent.putExtra(Intent.EXTRA_TEXT, text);
			}
			if (!CommonUtils.isEmpty(subject)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
		} catch (Throwable e) {
			Toast.makeText(this, getString(R.string.error_while_sharing) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void shareFile(File file, String subject, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);

		// A missing file is ignored silently; the MIME type is always PDF.
		if (!(new File(file.getAbsolutePath()).exists())) {
			return;
		}
		intent.setType("application/pdf");
		intent.putExtra(Intent.EXTRA_STREAM, CommonUtils.fromFile(AbstractActivity.this, file));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(intent, getString(R.string.share_file)));
	}

	public Bitmap getWholeListViewItemsToBitmap(ListView listView) {
		ListAdapter adapter = listView.getAdapter();

		int itemscount = adapter.getCount();
		int allitemsheight = 0;
		List<Bitmap> bmps = new ArrayList<>();

		for (int i = 0; i < itemscount; i++) {
			View childView = adapter.getView(i, null, listView);
			// Each row is measured at the list's exact width with unbounded height, so it takes
			// its full natural height.
			childView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
			childView.setDrawingCacheEnabled(true);
			childView.buildDrawingCache();
			bmps.add(childView.getDrawingCache());
			allitemsheight += childView.getMeasuredHeight();
		}

		// The height is the sum of the rows, for example 100, 150 and 100 px give 350 px.
		// createBitmap rejects zero, so an empty adapter or an unmeasured list throws here.
		Bitmap bigbitmap = Bitmap
				.createBitmap(listView.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
		Canvas bigcanvas = new Canvas(bigbitmap);

		Paint paint = new Paint();
		int iHeight = 0;

		for (int i = 0; i < bmps.size(); i++) {
			Bitmap bmp = bmps.get(i);
			// Rows are stacked top to bottom; with the heights above they are drawn at y = 0, 100
			// and 250.
			bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
			iHeight += bmp.getHeight();
			// Each row bitmap is recycled once it has been drawn into the combined image.
			bmp.recycle();
		}

		return bigbitmap;
	}

	public void showBottomView(final View view) {

		// Slides up from 250 px below its place over 300 ms; fillAfter keeps the end position.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 250, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
				isAnimation = true;
			}
		});
		view.startAnimation(animation);

	}

	public void hideBottomView(final View view) {

		// Slides down 250 px. At the end the animation is cleared and the view set to GONE, so it
		// no longer takes up layout space.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 250);
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				view.setVisibility(View.GONE);
				isAnimation = false;

			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				isAnimation = true;
			}
		});
		view.startAnimation(animation);
	}

	public void navigation(String name, String latitude, String longitude) {
		String title = getString(R.string.navigate_to) + name;
		// The query is "lat,lng (title)" and is encoded as a whole; the z=11 parameter asks for
		// zoom level 11.
		String laBel = latitude + "," + longitude + " (" + title + ")";
		String urlBegin = "geo:0,0?q=";
		String zoom = "&z=11";
		String encodedQuery = Uri.encode(laBel);
		String encodedUrl = urlBegin + encodedQuery + zoom;
		Uri gmmIntentUri = Uri.parse(encodedUrl);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

		// Maps are opened only when some app can handle the geo URI; otherwise a toast is shown.
		if (mapIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(mapIntent);

		} else {
			showAToast(getResources().getString(R.string.no_app_is_present_to_handle_maps));
		}
	}

}
