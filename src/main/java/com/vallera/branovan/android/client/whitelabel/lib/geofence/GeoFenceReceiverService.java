/*
 * Handles geofence transition broadcasts and turns them into dwell-time reports through the SDK.
 * Entry and dwell transitions store an entry time in shared preferences and report an ENTRY. Exits
 * report an EXIT with the dwell minutes and clear that stored time. The exception is the fence
 * named by the refreshingFenceKey extra, whose exit requests a location fix for a
 * SiteRefreshListener instead. onReceive then blocks on a latch shared with those listeners until
 * all have counted down or the stayAliveSeconds extra, 15 by default, runs out.
 */
package com.vallera.branovan.android.client.whitelabel.lib.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.branovan.android.sdk.model.Beacon;
import com.vallera.branovan.android.sdk.model.DwellTime;

import app.geofence.DwellTimeListener;
import app.geofence.SiteRefreshListener;

import app.location.LocationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import logging.Log2;

public class GeoFenceReceiverService extends BroadcastReceiver {

	/**
	 * Both extra keys are prefixed with the class name so they cannot clash with other extras.
	 */
	public static final String refreshingFenceKey = GeoFenceReceiverService.class.getName() + ".refreshingFenceKey";

	public static final String stayAliveSeconds = GeoFenceReceiverService.class.getName() + ".stayAliveSeconds";
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		
		Log2.logger.debug("onReceive() for intent %s",new Object[]{intent});
		
		Log2.logger.debug("Handling intent now ... ");

		if((intent!=null) && (context!=null)) {

			GeofencingEvent event = null;
			
			// Seconds to wait for the listeners at the end; 15 when the extra is missing.
			int stayAlive = intent.getIntExtra(GeoFenceReceiverService.stayAliveSeconds, 15);

			Log2.logger.debug("Intent action is %s",intent.getAction());

			// Raw extras, where -1 marks a missing value. The raw error code decides below whether
			// the parsed event is used.
			int errorCode = intent.getIntExtra("gms_error_code",-1);
			
		    int transitionCode = intent.getIntExtra("com.google.android.location.intent.extra.transition",-1);

		    // only enter (1), exit (2) and dwell (4) transitions are kept
		    switch(transitionCode){

		    	case 1:

		    	case 2:
		    		
		    	case 4:

		    		break;
		    		
		    	default:

		    		transitionCode = -1;

		    		break;
		    
		    } 
		    
		    // The location library reads the intent's geofence list (and the same transition and
		    // error extras as above).
		    GeofencingEvent parsed = GeofencingEvent.fromIntent(intent);
		    
		    List<Geofence> geofences = parsed != null ? parsed.getTriggeringGeofences() : null;
		    
		    Location location = intent.getParcelableExtra("com.google.android.location.intent.extra.triggering_location");
		    
			// The parsed event is kept only when it has triggering geofences or the intent carries
			// an error code. Otherwise the event is treated as one that could not be created.
			if((geofences!=null) || (errorCode!=-1)) {

			    event = parsed;

			}
		    
			if(event==null){

				Log2.logger.warn("Geofencing event could not be created from intent",new Object[0]);
				
			}
			else{
			
				// An error event is only logged; no listener or latch is created for it.
				if (event.getErrorCode() != -1){
					
					Log2.logger.error("Error with geofence: %s",new Object[] {event.getErrorCode()});
					
				}
				else{
				
					int transition = event.getGeofenceTransition();
	
					// Id of the fence whose exit triggers a site refresh, or null when the extra
					// is absent.
					String refreshingFenceKey = intent.getStringExtra(GeoFenceReceiverService.refreshingFenceKey);
					
					List<Geofence> triggered = event.getTriggeringGeofences();
					
					if(triggered!=null){
					
						// One count per triggered fence, counted down by the listener created below
						// for it, or at once for an exit with no entry time to report.
						final CountDownLatch latch = new CountDownLatch(triggered.size());
						
						for (Geofence geofence : triggered) {
	
							String siteKey = geofence.getRequestId();
	
							// Enter (1) and dwell (4) take the same entry path.
							if(transition == 1 || (transition == 4)) {
	
								Log2.logger.debug("ENTER %s",new Object[]{siteKey});
								
								Beacon fence = Beacon.get(siteKey);
								
								WhiteLabelApplication app = (WhiteLabelApplication) context.getApplicationContext();
	
								if(app!=null) {
									
									WhiteLabelApplication currentApp = (WhiteLabelApplication) context.getApplicationContext();
									
									// The start time is written only when getFenceDwellMinutes
									// gives -1 or less; otherwise the stored time stays.
									if((currentApp==null) || (currentApp.preferences.getFenceDwellMinutes(fence) <= -1)) {
											
										Log2.logger.debug("Saving dwell time for beacon %s", fence.getSiteKey());
										
										app.preferences.sharedPreferences.edit().putLong(AppPreferences.FENCE_DWELL_PREFIX + fence.getSiteKey(), System.currentTimeMillis()).apply();
										
									}
									
									DwellTime.Builder builder = new DwellTime.Builder();
									
									builder.setSiteKey(fence.getSiteKey());
									
									builder.setEventType("ENTRY");
								
									// ENTRY reports carry an empty minutes string.
									builder.setMinutes("");
											
									DwellTime entryDwellTime = builder.build();
									
									((WhiteLabelApplication) context.getApplicationContext()).sdk.reportDwellTime(new DwellTimeListener(context,this,latch), entryDwellTime);
		
								}							

							}
							else if(transition == 2) {
	
								Log2.logger.debug("EXIT %s",new Object[]{siteKey});
								
								// equals with a null extra gives false, so without the extra every
								// exit takes the reporting path.
								if(siteKey.equals(refreshingFenceKey)){
	
									Log2.logger.debug("Refresh fence exit, refreshing sites, requesting location fix...");
	
									final WhiteLabelApplication app = (WhiteLabelApplication) context.getApplicationContext();
									
									if(app!=null) {
										
										SiteRefreshListener listener = new SiteRefreshListener(context,this, latch);
										
										LocationProvider locationProvider = app.locationProvider;
										
										// Locking the shared provider makes concurrent receivers
										// issue their requests one at a time. The fix goes to the
										// listener, which holds the latch.
										synchronized (locationProvider) {
											
											Log2.logger.debug("Requesting current location ...");
	
											// The lambda returns kotlin.Unit because the provider
											// takes a Kotlin function type.
											locationProvider.requestLocation(fix -> { listener.onLocationChanged(fix); return kotlin.Unit.INSTANCE; });
											
										}
	
									}
									
								}
								else{									
									
									Beacon fence = Beacon.get(siteKey);
																		
									Log2.logger.debug("Reporting dwell time when user exits zone!");
									
									WhiteLabelApplication app = (WhiteLabelApplication) context.getApplicationContext();
	
									// A value above -1 means an entry time was stored for this
									// fence.
									if((app!=null) && (app.preferences.getFenceDwellMinutes(fence) > -1)) {
									
										DwellTime.Builder builder = new DwellTime.Builder();
										
										builder.setSiteKey(fence.getSiteKey());
										
										builder.setEventType("EXIT");
										
										long minutes = 0;
										
										if((((WhiteLabelApplication) context.getApplicationContext()) !=null)) {
												
											minutes = ((WhiteLabelApplication) context.getApplicationContext()).preferences.getFenceDwellMinutes(fence);
					
											Log2.logger.debug("Got dwell minutes for beacon: %s of %s",minutes,fence.getSiteKey());
											
										}
										
										String str = String.valueOf(minutes);
										
										builder.setMinutes(str);
										
										DwellTime exitDwellTime = builder.build();
										
										AppPreferences preferences = ((WhiteLabelApplication) context.getApplicationContext()).preferences;
										
										// The stored entry time is removed only after the minutes
										// are read, so the next entry starts a new dwell period.
										preferences.sharedPreferences.edit().remove(AppPreferences.FENCE_DWELL_PREFIX + fence.getSiteKey()).apply();
											
										Log2.logger.debug("Sending dwell time for beacon: %s minutes: %s",fence.getSiteKey(),str);
		
										((WhiteLabelApplication) context.getApplicationContext()).sdk.reportDwellTime(new DwellTimeListener(context,this, latch),exitDwellTime);
										
									}
									else {
										
										Log2.logger.debug("Reporting dwell time when user exits zone - no reporting as no entry time recorded!");

										// No report is sent here, so counting down at once keeps
										// the await from waiting out the whole timeout for this
										// fence.
										latch.countDown();

									}

								}
							
							}
	
						}
						
						try {
							
							// Blocks onReceive for up to stayAlive seconds. await returns false
							// when time ran out with counts still left.
							boolean success = latch.await((long)stayAlive, TimeUnit.SECONDS);
							
							Log2.logger.debug("Geofence receiver DONE, timed out: %s",new Object[]{!success});
						
						} catch (Exception e) {

							Log2.logger.warn(e,"Failed to execute receiver in time!",new Object[0]);

						}
						
					}

				}
	        
			}
			
		}
		
    }
	
}
