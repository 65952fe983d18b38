package com.vallera.branovan.android.client.whitelabel.lib.geofence;

import app.actions.ValueCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzek;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.branovan.android.sdk.model.Beacon;
import com.vallera.branovan.android.sdk.model.DwellTime;

import geo.GeofenceEvent;

import fences.Geofence;

import app.geofence.DwellTimeListener;
import app.geofence.SiteRefreshListener;

import app.location.LocationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

public class GeoFenceReceiverService extends BroadcastReceiver {

	public static final String refreshingFenceKey = GeoFenceReceiverService.class.getName() + ".refreshingFenceKey";

	public static final String stayAliveSeconds = GeoFenceReceiverService.class.getName() + ".stayAliveSeconds";
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		
		Logger2.log.debug("onReceive() for intent %s",new Object[]{intent});
		
		Logger2.log.debug("Handling intent now ... ");

		if((intent!=null) && (context!=null)) {

			GeofenceEvent event = null;
			
			// Seconds the receiver waits for reports below; the default is 15.
			int stayAlive = intent.getIntExtra(GeoFenceReceiverService.stayAliveSeconds, 15);

			Logger2.log.debug("Intent action is %s",intent.getAction());

			// An error code of -1 means the intent carries no error.
			int errorCode = intent.getIntExtra("gms_error_code",-1);
			
		    int transitionCode = intent.getIntExtra("com.google.android.location.intent.extra.transition",-1);

		    // only enter (1), exit (2) and dwell (4) transitions are kept
		    switch(transitionCode){

		    	case 1:

		    	case 2:
		    		
		    	case 4:

		    		break;
		    		
		    	default:

		    		// With any other code, neither the entry nor the exit branch acts on the
		    		// fences.
		    		transitionCode = -1;

		    		break;
		    
		    } 
		    
		    @SuppressWarnings({ "unchecked"})
			ArrayList<byte[]> geofenceBytes = (ArrayList<byte[]>) intent.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
		    
		    List<Geofence> geofences = null;
		    
		    if(geofenceBytes!=null) {
		    	
		    	geofences = new ArrayList<>(geofenceBytes.size());
		    	
		    	for(int g=0,count = geofenceBytes.size(); g<count;++g) {
		    		
		    		byte[] bytes = geofenceBytes.get(g);
		
		    		Parcel parcel = Parcel.obtain();
		    		
		    		parcel.unmarshall(bytes, 0, bytes.length);
		    		
		    		// unmarshall leaves the position at the end, so it must be rewound before the
		    		// geofence is read.
		    		parcel.setDataPosition(0);
		    		
		    		Geofence geofence = zzek.CREATOR.createFromParcel(parcel);
		    		
		    		// Returns the parcel to the pool; it must not be used after this.
		    		parcel.recycle();
		    		
		    		geofences.add(geofence);
		    		
		    	}
		    	
		    }
		    
		    Location location = intent.getParcelableExtra("com.google.android.location.intent.extra.triggering_location");
		    
			// No event is built when the intent has neither fences nor an error.
			if((geofences!=null) || (errorCode!=-1)) {

			    event = new GeofenceEvent(errorCode,geofences,transitionCode);

			}
		    
			if(event==null){

				Logger2.log.warn("Geofencing event could not be created from intent",new Object[0]);
				
			}
			else{
			
				if (event.errorCode != -1){
					
					Logger2.log.error("Error with geofence: %s",new Object[] {event.errorCode});
					
				}
				else{
				
					int transition = event.transition;
	
					String refreshingFenceKey = intent.getStringExtra(GeoFenceReceiverService.refreshingFenceKey);
					
					List<Geofence> triggered = event.geofences;
					
					if(triggered!=null){
					
						// One count per triggered fence. Only the listeners created below receive
						// the latch, so a fence whose branch creates none keeps its count, and
						// await then returns only by timeout.
						final CountDownLatch latch = new CountDownLatch(triggered.size());
						
						for (Geofence geofence : triggered) {
	
							String siteKey = geofence.getRequestId();
	
							// Enter (1) and dwell (4) are handled the same way.
							if(transition == 1 || (transition == 4)) {
	
								Logger2.log.debug("ENTER %s",new Object[]{siteKey});
								
								Beacon fence = Beacon.get(siteKey);
								
								WhiteLabelApplication app = (WhiteLabelApplication) context.getApplicationContext();
	
								if(app!=null) {
									
									WhiteLabelApplication currentApp = (WhiteLabelApplication) context.getApplicationContext();
									
									// The start time is stored only when no dwell value is
									// recorded (-1 or less), so a dwell after an enter keeps the
									// first timestamp.
									if((currentApp==null) || (currentApp.preferences.getFenceDwellMinutes(fence) <= -1)) {
											
										Logger2.log.debug("Saving dwell time for beacon %s", fence.getSiteKey());
										
										app.preferences.prefs.edit().putLong(AppPreferences.dwellTimePrefix + fence.getSiteKey(), System.currentTimeMillis()).apply();
										
									}
									
									DwellTime.Builder builder = new DwellTime.Builder();
									
									builder.setSiteKey(fence.getSiteKey());
									
									builder.setEventType("ENTRY");
								
									// An entry report has no duration, so minutes are empty.
									builder.setMinutes("");
											
									DwellTime entryDwellTime = builder.build();
									
									((WhiteLabelApplication) context.getApplicationContext()).sdk.reportDwellTime(new DwellTimeListener(context,this,latch), entryDwellTime);
		
								}							

							}
							else if(transition == 2) {
	
								Logger2.log.debug("EXIT %s",new Object[]{siteKey});
								
								// Leaving the refresh fence triggers a location request to reload
								// sites, not a dwell report.
								if(siteKey.equals(refreshingFenceKey)){
	
									Logger2.log.debug("Refresh fence exit, refreshing sites, requesting location fix...");
	
									final WhiteLabelApplication app = (WhiteLabelApplication) context.getApplicationContext();
									
									if(app!=null) {
										
										SiteRefreshListener listener = new SiteRefreshListener(context,this, latch);
										
										LocationProvider locationProvider = app.locationProvider;
										
										synchronized (locationProvider) {
											
											Logger2.log.debug("Requesting current location ...");
	
											locationProvider.requestLocation(new ValueCallback(listener, 4));
											
										}
	
									}
									
								}
								else{									
									
									Beacon fence = Beacon.get(siteKey);
																		
									Logger2.log.debug("Reporting dwell time when user exits zone!");
									
									WhiteLabelApplication app = (WhiteLabelApplication) context.getApplicationContext();
	
									// A value above -1 means an entry time was recorded; without
									// one, nothing is reported.
									if((app!=null) && (app.preferences.getFenceDwellMinutes(fence) > -1)) {
									
										DwellTime.Builder builder = new DwellTime.Builder();
										
										builder.setSiteKey(fence.getSiteKey());
										
										builder.setEventType("EXIT");
										
										long minutes = 0;
										
										if((((WhiteLabelApplication) context.getApplicationContext()) !=null)) {
												
											// Minutes are read before the stored entry time is
											// removed below.
											minutes = ((WhiteLabelApplication) context.getApplicationContext()).preferences.getFenceDwellMinutes(fence);
					
											Logger2.log.debug("Got dwell minutes for beacon: %s of %s",minutes,fence.getSiteKey());
											
										}
										
										String str = String.valueOf(minutes);
										
										builder.setMinutes(str);
										
										DwellTime exitDwellTime = builder.build();
										
										AppPreferences preferences = ((WhiteLabelApplication) context.getApplicationContext()).preferences;
										
										preferences.prefs.edit().remove(AppPreferences.dwellTimePrefix + fence.getSiteKey()).apply();
											
										Logger2.log.debug("Sending dwell time for beacon: %s minutes: %s",fence.getSiteKey(),str);
		
										((WhiteLabelApplication) context.getApplicationContext()).sdk.reportDwellTime(new DwellTimeListener(context,this, latch),exitDwellTime);
										
									}
									else {
										
										Logger2.log.debug("Reporting dwell time when user exits zone - no reporting as no entry time recorded!");

									}

								}
							
							}
	
						}
						
						try {
							
							// Blocks onReceive for up to stayAlive seconds. The result is true
							// when every count reached zero and false on timeout.
							boolean success = latch.await((long)stayAlive, TimeUnit.SECONDS);
							
							Logger2.log.debug("Geofence receiver DONE, timed out: %s",new Object[]{success});
						
						} catch (Exception e) {

							Logger2.log.warnException(e,"Failed to execute receiver in time!",new Object[0]);

						}
						
					}

				}
	        
			}
			
		}
		
    }
	
}
