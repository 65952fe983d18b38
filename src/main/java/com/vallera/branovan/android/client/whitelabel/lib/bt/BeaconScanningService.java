/*
 * Runs an Android service that drives Bluetooth LE beacon scanning and tracks dwell time and
 * blackout windows per beacon. Lifecycle callbacks and setInForeground post numbered messages to a
 * MessageHandler built around this service. startLeScan and stopLeScan start and stop the platform
 * scanner with a callback that reaches the service weakly. dwellEntries maps a
 * uuid-plus-major/minor key to a Delay whose delayMs is read as a start timestamp, and reportExit
 * turns that into an EXIT dwell report sent through the SDK. Static helpers keep blackout end
 * times per beacon and per location, and loadSettings must supply settings and sdk before
 * startLeScan or reportExit use them.
 */
package com.vallera.branovan.android.client.whitelabel.lib.bt;

import app.hero.MessageHandler;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.utils.MessageLogListener;
import com.vallera.branovan.android.sdk.BranovanSdk;
import com.vallera.branovan.android.sdk.model.Beacon;
import com.vallera.branovan.android.sdk.model.DwellTime;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import app.config.ConfigStore;

import common.CountryCode;

import beacon.BeaconBinder;
import beacon.BeaconMessageListener;
import beacon.Delay;
import beacon.LeScanCallback;
import beacons.ScreenReceiver;

import logging.Log2;

public class BeaconScanningService extends Service {

	public static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

	/**
	 * Read for the blackout periods and the beacon UUID; null until loadSettings finds the
	 * application.
	 */
	public ConfigStore settings;

	public BranovanSdk sdk;

	/**
	 * Values are Delay objects whose delayMs is read as a start time in epoch milliseconds. Unlike
	 * the blackout maps, this is a plain unsynchronized HashMap.
	 */
	public HashMap dwellEntries;
	
	public Timer timer;
	
	/**
	 * Epoch milliseconds of the last onCreate or onStartCommand; -1 until the first of them runs.
	 */
	public long lastStartTime = -1;

	/**
	 * In milliseconds; these defaults hold only until loadSettings reads the resource values.
	 */
	public int foregroundScanPeriod = 300000;
	
	public int backgroundScanPeriod = 30000;
	
	/**
	 * Volatile so a write by one thread is visible to others; stopLeScan resets it to false.
	 */
	public volatile boolean scanning = false;
	
	public boolean inForeground;
	
	public WeakReference serviceRef;

	/**
	 * Guards the check, cancel and clear of timer in onDestroy.
	 */
	public final Object timerLock = new Object();
	
	public ScreenReceiver screenReceiver;

	/**
	 * Uses the same uuid-plus-beaconKey key as dwellEntries, and reportExit clears both together.
	 */
	public HashMap dwellNotified;

	public BluetoothAdapter bluetoothAdapter;
	
	/**
	 * Keyed by beaconKey without the uuid; values are blackout end times in epoch milliseconds.
	 */
	public Map beaconBlackouts;
	
	public Map locationBlackouts;

	public final MessageHandler handler;
	
	/**
	 * Stores the end of the blackout under the beacon's key (beaconKey) and returns its length,
	 * not its end time. The period is in seconds and defaults to 0, which ends the blackout at
	 * once. For example, 30 seconds gives 30000 ms added to now. Multiplying by 1000L keeps the
	 * arithmetic in long.
	 */
	public static long setBeaconBlackout(BeaconScanningService service,Beacon beacon){

		int blackoutPeriod = service.settings.getConfiguration().configuration.getInt("beaconBlackoutPeriod",0);
		
		long currentMillis = System.currentTimeMillis();
		
		long blackoutMillis = blackoutPeriod * 1000L;
		
		final long newBlackoutTime = currentMillis + blackoutMillis;
		
		Log2.logger.debug("Setting blackout to:" + newBlackoutTime + " current time:" + currentMillis + "(" + blackoutPeriod + " seconds)",new Object[0]);
		
		service.beaconBlackouts.put(beaconKey(beacon.getMajor(), beacon.getMinor()), newBlackoutTime);
		
		return blackoutMillis;
		
	}

	/**
	 * Uses the same beaconBlackoutPeriod setting as beacon blackouts but keys by location id, so a
	 * period of 60 stores now plus 60000 ms. Unlike setBeaconBlackout it returns nothing.
	 */
	public static void setLocationBlackout(BeaconScanningService service,String locationId){
		
		int blackoutPeriod = service.settings.getConfiguration().configuration.getInt("beaconBlackoutPeriod",0);
		
		long currentMillis = System.currentTimeMillis();

		final long newBlackoutTime = currentMillis + (blackoutPeriod * 1000L);
		
		Log2.logger.debug("Setting location blackout to:" + newBlackoutTime + " current time:" + currentMillis + "(" + blackoutPeriod + " seconds)",new Object[0]);
		
		service.locationBlackouts.put(locationId, Long.valueOf(newBlackoutTime));
		
	}

	public final BeaconBinder binder;
	
	/**
	 * Returns the stored end time without comparing it to the clock, so the caller decides whether
	 * it has passed. A null id or an unknown id gives null.
	 */
	public static Long getLocationBlackout(BeaconScanningService service,String locationId){
		
		Long ret = null;

		if(locationId!=null){
			
			ret = (Long) service.locationBlackouts.get(locationId);
		
		}
		
		Log2.logger.debug("Found blackout: " + ret + " for location:" + locationId,new Object[0]);

		return ret;
		
	}
	
	/**
	 * The key under which blackouts and dwell entries keep a beacon: major and minor with a slash
	 * between, so 1/17 and 11/7 stay two beacons.
	 */
	public static String beaconKey(String major,String minor){

		return major + "/" + minor;

	}

	public static void removeBeaconBlackout(BeaconScanningService service,Beacon beacon){
		
		Log2.logger.debug("Removing blackout for beacon: " + beacon,new Object[0]);

		service.beaconBlackouts.remove(beaconKey(beacon.getMajor(), beacon.getMinor()));
		
	}

	public BeaconScanningService(){

		super();
		
		// Both final fields are set here, so onBind can return the binder even when onCreate
		// returned early.
		this.handler = new MessageHandler(this);
		
		this.binder = new BeaconBinder(this);
		
	}

	@Override
	public final IBinder onBind(Intent intent) {

		return binder;

	}

	@Override
	public final void onCreate() {
			
		super.onCreate();
		
		// Without the Bluetooth system service, onCreate returns here and leaves the maps, adapter
		// and screen receiver unset.
		Object obj = getSystemService(Context.BLUETOOTH_SERVICE);
		
		if(obj==null){
			
			return;
			
		}
		
		final  BluetoothManager btManager = (BluetoothManager) obj;
		
		// Settings and scan periods are loaded before any message is posted.
		loadSettings();
				
		this.dwellEntries = new HashMap();
		
		this.dwellNotified = new HashMap();
		
		this.inForeground = true;
		
		// Wrapping makes each single get, put or remove atomic across threads.
		this.beaconBlackouts = Collections.synchronizedMap(new HashMap());
		
		this.locationBlackouts = Collections.synchronizedMap(new HashMap());
		
		Log2.logger.debug("onCreate",new Object[0]);
		
		// getAdapter gives null on a device without Bluetooth; startLeScan and stopLeScan check
		// for that.
		this.bluetoothAdapter = btManager.getAdapter();					
		
		Log2.logger.debug("onCreate() btAdapter:" + this.bluetoothAdapter,new Object[0]);
		
		// Queues message 1 on the handler; lastStartTime is set right after it.
		handler.sendMessage(Message.obtain(handler, 1));	

		lastStartTime = System.currentTimeMillis();
		
		this.screenReceiver = new ScreenReceiver();
		
		try{

			// The receiver is registered on the application context for screen-on and adapter
			// state changes, and onDestroy unregisters it on the same context.
			IntentFilter intentFilter = new IntentFilter();
			
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

			getApplicationContext().registerReceiver(screenReceiver,intentFilter);
			
		}
		catch (Exception e){

			Log2.logger.error(e,"Registering receiver for screen on",new Object[0]);
			
		}			
		
	}

	@Override
	public final void onDestroy(){
		
		super.onDestroy();
		
		Log2.logger.debug("onDestroy",new Object[0]);
		
		// Message 3 drops pending scan windows and stops the scan, so none restarts after destroy.
		this.handler.sendMessage(Message.obtain(this.handler, 3));
		
		// Cancelling under timerLock and then nulling the field keeps another thread from using a
		// cancelled Timer.
		synchronized (this.timerLock) {
			
			if(this.timer!=null){
				
				this.timer.cancel();
				
				this.timer = null;
				
			}
			
		}

		try {
			
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, for example after the early return in onCreate; the catch only logs it.
			getApplicationContext().unregisterReceiver(this.screenReceiver);
		
		} catch (Exception e) {
			
			Log2.logger.warn(e,"Exception when Uregistering receiver",new Object[0]);
			
		}
		
	}
	
	/**
	 * Only beacons with a dwell entry are reported. The minutes are read before the entries are
	 * removed, because getDwellMinutes looks the entry up and would find nothing afterwards.
	 */
	public final void reportExit(Beacon beacon) {
		
		if(!isNewBeacon(beacon)){
			
			Log2.logger.debug("User exits a zone",new Object[0]);
			
			DwellTime.Builder builder = new DwellTime.Builder();
			
			builder.setUuid(beacon.getUuid());
	
			builder.setMajor(beacon.getMajor());
	
			builder.setMinor(beacon.getMinor());
	
			builder.setEventType("EXIT");
			
			builder.setMinutes(getDwellMinutes(beacon));
			
			Log2.logger.debug("Dwell time = " + getDwellMinutes(beacon));
			
			this.dwellEntries.remove(beacon.getUuid() + beaconKey(beacon.getMajor(), beacon.getMinor()));
			
			this.dwellNotified.remove(beacon.getUuid() + beaconKey(beacon.getMajor(), beacon.getMinor()));
			
			DwellTime dwellTime = builder.build();
			
			// The report outcome goes to reportListener. The entries are already gone, so a second
			// exit for the same beacon sends nothing.
			this.sdk.reportDwellTime(this.reportListener, dwellTime);

		}
		
	}	

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		
		Log2.logger.debug("onStartCommand() intent: %s",new Object[]{intent});
		
		// Settings are reloaded on every start so that changed resource values are picked up.
		loadSettings();
		
		lastStartTime = System.currentTimeMillis();

		// Removing pending message 1 first leaves at most one queued after repeated start
		// commands.
		handler.removeMessages(1);
		
		Message msg1 = Message.obtain(this.handler, 1);
	
		this.handler.sendMessage(msg1);
		
		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT; 
		
	}

	/**
	 * Dwell entries are keyed by uuid and beaconKey; the same key is used to remove them on exit.
	 */
	public final boolean isNewBeacon(Beacon beacon) {
		
		return this.dwellEntries.get(beacon.getUuid() + beaconKey(beacon.getMajor(), beacon.getMinor()))==null;
		
	}

	public final BeaconMessageListener eventCallback = new BeaconMessageListener(this);
	
	/**
	 * In the foreground, message 1 is queued. In the background, any pending message 2 is replaced
	 * with a fresh one. The flag also chooses the scan mode for the next startLeScan.
	 */
	public final void setInForeground(boolean foreground) {
		
		Log2.logger.debug("Beacon scanner app in foreground:" + foreground,new Object[0]);
		
		this.inForeground = foreground;
		
		if(this.handler!=null){
			
			if(this.inForeground){
				
				this.handler.sendMessage(Message.obtain(this.handler, 1));

			}
			else{

				this.handler.removeMessages(2);
			
				this.handler.sendMessage(Message.obtain(this.handler, 2));
			
			}
			
		}

	}
	
	/**
	 * Casts the application to WhiteLabelApplication. With no application attached, settings, sdk
	 * and both scan periods keep their previous values.
	 */
	public final void loadSettings() {
		
		Application app = getApplication();
		
		if(app!=null){
			
		settings = ((WhiteLabelApplication) app).dataStore;

		sdk = ((WhiteLabelApplication) app).sdk;
			
		// scan periods come from integer resources
		foregroundScanPeriod = app.getResources().getInteger(2131427334);
		
		backgroundScanPeriod = app.getResources().getInteger(2131427335);
		
		}
		
	}

	/**
	 * Holds the callback of the latest startLeScan so that stopLeScan can pass the same instance
	 * to stopScan.
	 */
	public LeScanCallback scanCallback = null;

	public final void startLeScan(){
		
		Log2.logger.debug("Starting BT LE Scan",new Object[0]);
		
		// The UUID is only checked to see that it parses. A null or malformed value is logged and
		// keeps the scan from starting.
		String configuredUUID = settings.getConfiguration().configuration.getString("beaconUuid",null);

		ParcelUuid parcelUUID = null;

		try{

			parcelUUID = ParcelUuid.fromString(configuredUUID);

		}
		catch(Exception e){

			Log2.logger.error(e,"Could not convert beaconUuid:" + configuredUUID + " to parceluuid"	,new Object[0]);

		}

		if(parcelUUID!=null) {
			
			Log2.logger.debug("Using beacon uuid:" + configuredUUID,new Object[0]);
		
			ScanSettings scanSettings = null;

			// Foreground scans use low latency and background scans use balanced mode. A report
			// delay of 0 delivers each result at once instead of batching.
			if(inForeground) {
				
				scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0).build();

			}
			else{
				
				scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).setReportDelay(0).build();

			}

			CountryCode scanTarget = new CountryCode(19);

			// The callback reaches the service only through a weak reference, so that reference
			// does not keep the service from being collected.
			scanTarget.reference = new WeakReference<>(this);

			LeScanCallback scanCallback = new LeScanCallback(scanTarget);
			
			this.scanCallback = scanCallback;
	
			BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;

			if(bluetoothAdapter!=null){
				
				BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

				if(bluetoothLeScanner!=null){

					// A null filter list means no filtering, so every advertisement reaches the
					// callback whatever UUID is configured.
					bluetoothLeScanner.startScan(null, scanSettings, scanCallback);

				}
				else{

					Log2.logger.debug("Cannot scan as bluetooth LE scanner null",new Object[0]);

				}
			
			}
			else{
		
				Log2.logger.debug("Cannot scan as bluetooth adapter null",new Object[0]);

			}
			
		}
		else{
			
			Log2.logger.debug("Cannot scan as no beacon uuid defined in app config",new Object[0]);

		}

	}	

	/**
	 * Stops the scan started with the stored callback. Failures are logged, not thrown, and
	 * scanning is cleared even when no callback was stored.
	 */
	public final void stopLeScan(){

		Log2.logger.debug("executeStopBtLeScan",new Object[0]);

		try{

			if(this.scanCallback!=null){

				try{

					BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;

					if(bluetoothAdapter!=null){

						BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

						if(bluetoothLeScanner!=null){

							bluetoothLeScanner.stopScan(this.scanCallback);

						}
						else{

							Log2.logger.error("Could not stop scan as bluetooth adapter is null");

						}

					}

				}
				catch(Exception e){

					Log2.logger.error(e,"Could not stop scan due to",new Object[0]);

				}

			}

			this.scanning = false;

		}
		catch(Exception e){

			Log2.logger.error(e,"Stopping le scan exception",new Object[0]);

		}

	}
	
	/**
	 * Integer division rounds down, so an entry made 150000 ms ago gives 150000 / 60000 = 2
	 * minutes. It expects an existing dwell entry, which reportExit checks first.
	 */
	public final String getDwellMinutes(Beacon beacon) {

		long timestamp = ((Delay) this.dwellEntries.get(beacon.getUuid() + beaconKey(beacon.getMajor(), beacon.getMinor()))).delayMs;

		long time = System.currentTimeMillis();

		long difference = time - timestamp;

		long minutes = difference/(1000 *60);

		return String.valueOf(minutes);

	}
	
	public final Object blackoutLock = new Object();

	// Inserts dashes into a 32 character hex string; other input gives an empty string
	public static String formatUuid(String service) {

		StringBuilder uuidBuilder = new StringBuilder();

		// A 32-character input becomes 36 characters, in groups of 8, 4, 4, 4 and 12 joined by
		// four dashes.
		if((service!=null) && (service.length()==32)) {

			uuidBuilder.append(service.substring(0,8));

			uuidBuilder.append("-");

			uuidBuilder.append(service.substring(8,12));

			uuidBuilder.append("-");

			uuidBuilder.append(service.substring(12,16));

			uuidBuilder.append("-");

			uuidBuilder.append(service.substring(16,20));

			uuidBuilder.append("-");

			uuidBuilder.append(service.substring(20,32));

		}
		
		return uuidBuilder.toString();

	}
	
	/**
	 * Receives the outcomes of the dwell-time reports sent from reportExit.
	 */
	public final MessageLogListener reportListener = new MessageLogListener(1);
	
}
