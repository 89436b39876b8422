/*
 * Broadcast receiver that, per its own logging, handles boot completion. It stores the context,
 * and when autostart is enabled it loads the model, starts the folder poll if a Bluetooth folder
 * root is set and starts listening for OBEX connections. With GPS enabled it raises a notification
 * if the GPS provider is off, then starts the tracker and schedules the delayed GPS sender unless
 * the tracker's receiver is already running. Any Throwable is caught and logged, so the broadcast
 * itself never fails.
 */
package de.telvitix.dps.penclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.string.StringUtils;
import de.telvitix.dps.penclient.android.bluetooth.obex.BluetoothAnotoObex;
import de.telvitix.dps.penclient.android.controller.PenClientController;
import de.telvitix.dps.penclient.android.gps.GPSSendingReciver;
import de.telvitix.dps.penclient.android.gps.GPSSendingTracker;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.poll.FolderPoll;
import de.telvitix.dps.penclient.android.view.StartView;

public class PenClientActionReceiver extends BroadcastReceiver {

	/**
	 * One shared poll, created when the class loads; start is called again on each qualifying
	 * broadcast.
	 */
	public static FolderPoll FOLDER_POLL = new FolderPoll();
	
	/**
	 * This method handle the ANDROID PC boot event.
	 *
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {

		try {
			
			// set the context
			
			TCCLog.debugMsg("set context from ActionReceiver");
			// Must come first: showNotification reads the context back from ContextHandler.
			ContextHandler.setContext(context);
			
			boolean autostartSetting = PenClientSettings.INSTANCE.getAutostartSetting();
			
			// With autostart off, only the context has been set.
			if (!autostartSetting) {
				TCCLog.debugMsg("Autostart disabled!");
			} else {
				TCCLog.debugMsg("Load PenClient model");
				PenClientModel.INSTANCE.checkLoad();
				
				// start polling the bluetooth folder if one is configured
				if (StringUtils.isNotBlank(PenClientSettings.INSTANCE.getBluetoothFolderDirRoot())){
					FOLDER_POLL.start();
				}
				
				// Start Obex-Socket
				BluetoothAnotoObex.INSTANCE.listenForConnections();
								
				/**
				 * 	GPS Stuff 
				 */
				// Get if the user want's to activate the gps services
				boolean gpsActiv = PenClientSettings.INSTANCE.getGPSActivSettings();	
				
				if (gpsActiv){
					// get the locationManager
					LocationManager gpslocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);	
					
					if (!gpslocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						// Auto-cancelling notification with id 3; a later notify with the same id
						// replaces it.
						showNotification(R.drawable.earth_location, "GPS nicht Aktiv!", "Bitte Aktivieren sie in den Android Einstellungen \"GPS-Satelliten verwernden\" unter Einstellungen -> Standort und Sicherheit", false, 3);
					} 

					GPSSendingTracker runningTracker = PenClientController.INSTANCE.getGPSTracker();
					
					// Prevents a second start when the tracker's receiver is already running; the
					// delayed sender is scheduled even if the time check blocks the updates.
					if (!runningTracker.isReciverRunning()) {	
						
						// only start the updates if the tracker's time check allows it
						if (runningTracker.getTime().checkDate()) {
							runningTracker.startUpdates(gpslocManager);
						}
						
						// schedule the background receiver that sends the gps-data
						GPSSendingReciver.startGPSTrackingDelayed(runningTracker.getInterval());
					}							
				}				
			}
		} catch (Throwable thr) {
			TCCLog.errorMsg(thr, "Failed to processs BOOT_COMPLETED");
		}
	}
	
	/**
	 * Ongoing and auto-cancel are exclusive, and lights are added to either; the LED blinks 2000
	 * ms on, 1000 ms off.
	 */
	static void showNotification(int icon, String titleText, String descriptionText, boolean ongoing, int id) {
		Context context = ContextHandler.getContext();
	    NotificationManager notMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = new Notification(icon, descriptionText, System.currentTimeMillis());
	    if (ongoing) {
	    	notification.flags = Notification.FLAG_ONGOING_EVENT;
	    } else {
	    	notification.flags = Notification.FLAG_AUTO_CANCEL;
	    }
	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	    notification.ledOnMS = 2000;
	    notification.ledOffMS = 1000;
	    // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
	    // PendingIntent that opens StartView.
	    PendingIntent contentIntent = PendingIntent
	        .getActivity(context.getApplicationContext(), 0,
	            new Intent(context.getApplicationContext(), StartView.class),
	            PendingIntent.FLAG_UPDATE_CURRENT);
	    notification.setLatestEventInfo(context, titleText, descriptionText, contentIntent);
	    notMan.notify(id, notification);
	}
}
