/*
 * Runs a first-start setup guide as a chain of modal dialogs, lets the user pick autostart
 * options, and stores the choices in the shared PenClientSettings. guideView builds every step
 * dialog up front and keeps each in a field. Each dialog's Next and Back buttons show a sibling
 * dialog and dismiss themselves, so the fields must all be set before any button is pressed. The
 * Bluetooth-server choice decides the route: with it the guide finishes right after pen pairing;
 * without it the guide goes on to the upload steps and a storage scan that finds folders holding
 * .pgc files and saves one as the Bluetooth folder root.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.string.StringUtils;
import de.telvitix.base.android.utils.ui.popup.AlertUtils;
import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.base.android.utils.ui.popup.CustomDialog.Builder;
import de.telvitix.base.android.utils.ui.popup.ToastUtils;
import de.telvitix.dps.penclient.BTFileListener;
import de.telvitix.dps.penclient.PenClientActionReceiver;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.bluetooth.obex.BluetoothAnotoObex;
import de.telvitix.dps.penclient.android.controller.BluetoothController;
import de.telvitix.dps.penclient.android.model.FolderDirectorys;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Holds the per-guide state: the check-box choices, the step counters and one prebuilt dialog per
 * step, all bound to the Activity passed to the constructor.
 */
public class FirstGuideView {

	
	/**
	 * Start as true to match the check boxes in guideAutostart, which are created checked; the
	 * listeners there overwrite them.
	 */
	boolean appAutostart = true;
	boolean bleutoothAutostart = true;
	boolean bluetoohServer = true;
	Activity activity;
	/**
	 * Incremented by each step builder and by setupFinished(DialogInterface), but none of the
	 * shown step labels read it; every label uses a literal number.
	 */
	int stepCount = 1;
	/**
	 * Total shown in each "step N of M" label; guideAutostart's Next button changes it to 6 or 9.
	 */
	int stepCountEnd = 4;
	static BTFileListener listener= new BTFileListener();
	
	/**
	 * Dialogs for the individual steps, filled by guideView; button handlers call show() on them,
	 * so they are null until guideView has run.
	 */
	CustomDialog welcomeBuilder; 
	CustomDialog guideAutostartBuilder;
	CustomDialog bluetoothInfoBuilder;
	CustomDialog bluetoothInfoPairBuilder;
	CustomDialog pairBleutoothDigitalPenBuilder; 
	CustomDialog pgcUploadInfoBuilder; 
	CustomDialog pgcUploadInfoPpermissionBuilder;
	CustomDialog searchBleutoothFolderBuilder;
	
	public FirstGuideView(Activity activity){
		
		this.activity = activity;
		
	}	

	/**
	 * Builds a standard step dialog from string and drawable resource ids; the title id also
	 * selects where Next and Back lead. Only the builder is returned, and the caller must call
	 * create().
	 */
	public CustomDialog.Builder defaultAlertDialog(final int step,final int buttonText,final int title,int text, int icon){
		
		LayoutInflater factory = LayoutInflater.from(activity);
		final View	view = factory.inflate(R.layout.first_guide_view, null);
		CustomDialog.Builder  defaultAlert= new CustomDialog.Builder(activity);
		defaultAlert.setTitle(title);
		defaultAlert.setIcon(icon);
		defaultAlert.setContentListView(view);
		TextView guideText = (TextView) view.findViewById(R.id.guide_text);
		guideText.setGravity(Gravity.CENTER);
		guideText.setText(text);
		TextView guideStep = (TextView) view.findViewById(R.id.guide_step);
		// The total is read once, when this text is built, so a later change to stepCountEnd
		// leaves labels of dialogs already created as they are.
		guideStep.setText(activity.getString(R.string.guide_step) + " "  + String.valueOf(step)+ " " + activity.getString(R.string.guide_of) + " " + stepCountEnd);
		
		
		// Next is routed by comparing the title resource id: welcome goes to the autostart step,
		// the two Bluetooth info steps go on to the next Bluetooth dialog, and the two upload info
		// steps go on to the permission and folder-search dialogs. A title matching none of these
		// only dismisses.
		defaultAlert.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
		       public void onClick(final DialogInterface dialog,  int which) {
		    	 
		    	   if(title == R.string.guide_welcome_title){
		    		   
		    		   guideAutostartBuilder.show();
		    		   
		    	   }else if(title == R.string.bluetooth_settings){
		    		   
		    		   bluetoothInfoPairBuilder.show();
		    		   
		    	   }else if(title == R.string.bluetooth_settings_2){
		    		   
		    		   pairBleutoothDigitalPenBuilder.show();
		    		   
		    	   }else if(title == R.string.guide_pgc_uploade_title ){
		    		   
		    		  
		    		   
		    		   pgcUploadInfoPpermissionBuilder.show();
		    		   
		    	   }else if(title == R.string.guide_pgc_uploade_title_2 ){
		    		   
		    		   
		    		   searchBleutoothFolderBuilder.show();
		    		   
		    	   }
		    	   
		    	   dialog.dismiss();
		    	   
		    }});
		
		// Step 1 is the entry point and has nothing to go back to, so it gets Cancel, which only
		// closes the guide.
		if(step != 1){
			
			// Back mirrors the Next routing in reverse: for example, the second Bluetooth info
			// step (title bluetooth_settings_2) returns to the first one.
			defaultAlert.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
				     public void onClick(final DialogInterface dialog,  int which) {
				    	 
				    	 if(title == R.string.bluetooth_settings){
				    		 
				    		 guideAutostartBuilder.show();
				    		 
				    	 }else if(title == R.string.bluetooth_settings_2){
				
				    		 bluetoothInfoBuilder.show();
				    		 
				    	 }else if(title == R.string.guide_pgc_uploade_title ){
				    		 
				    		 pairBleutoothDigitalPenBuilder.show();
				    		 
				    	 }else if(title == R.string.guide_pgc_uploade_title_2 ){
				    		 
				    		 pgcUploadInfoBuilder.show();
				    		 
				    	 }
				    	 
				    	 dialog.dismiss();
				
				
				 }});
			
		}else{
		
		defaultAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		      public void onClick(final DialogInterface dialog,  int which) {
		       
		    	  dialog.dismiss();
		    	  
		    }});
		
		}
		
		return defaultAlert;
	}
	
	/**
	 * Shows the welcome dialog, then builds the other steps in order. The numbers passed in are
	 * the displayed step numbers: 1, 3, 4, 6 and 7 here, while 2, 5 and 8 are fixed inside their
	 * own builders. Clicks are handled after this method returns, so every field is set by the
	 * time a handler reads it.
	 */
	public void guideView(){
		
		Builder welcomeDialog = defaultAlertDialog(1,R.string.next,R.string.guide_welcome_title,R.string.guide_welcome_text,R.drawable.check);
		welcomeBuilder = welcomeDialog.create();
		welcomeBuilder.show();
		
		CustomDialog.Builder guideAutostart = guideAutostart();
		guideAutostartBuilder = guideAutostart.create();
		
		Builder bluetoothInfoDialog = defaultAlertDialog(3,R.string.next,R.string.bluetooth_settings,R.string.bluetooth_settings_textinfo,R.drawable.pen_blue);
		bluetoothInfoBuilder = bluetoothInfoDialog.create();
		
		Builder bluetoothInfoPairDialog = defaultAlertDialog(4,R.string.next,R.string.bluetooth_settings_2,R.string.bluetooth_settings_textinfo_2,R.drawable.pen_blue);
		bluetoothInfoPairBuilder = bluetoothInfoPairDialog.create();
		
		Builder pairBleutoothDigitalPenDialog = pairBleutoothDigitalPen();
		pairBleutoothDigitalPenBuilder = pairBleutoothDigitalPenDialog.create();
		
		Builder pgcUploadInfoDialog = defaultAlertDialog(6,R.string.next,R.string.guide_pgc_uploade_title,R.string.guide_pgc_uploade_text_2,R.drawable.arrow_up_green);
		pgcUploadInfoBuilder = pgcUploadInfoDialog.create();
		
		Builder pgcUploadInfoPpermissionDialog = defaultAlertDialog(7,R.string.next,R.string.guide_pgc_uploade_title_2,R.string.pgc_uploade_textinfo,R.drawable.arrow_up_green);
		pgcUploadInfoPpermissionBuilder = pgcUploadInfoPpermissionDialog.create();
		
		Builder searchBleutoothFolderDialog = searchBleutoothFolderAlert();
		searchBleutoothFolderBuilder = searchBleutoothFolderDialog.create();

	}
	
	
	/**
	 * Step 2 adds three check boxes bound to the choice fields, and saves them to
	 * PenClientSettings when Next is pressed.
	 */
	protected CustomDialog.Builder  guideAutostart(){
		
		stepCount++;
		
		LayoutInflater secfactory = LayoutInflater.from(activity);
		final View	secView = secfactory.inflate(R.layout.first_guide_view, null);
		CustomDialog.Builder secAlert= new CustomDialog.Builder(activity);
		secAlert.setTitle(R.string.guide_autostart_title);
		secAlert.setIcon(R.drawable.gear);
		secAlert.setContentView(secView);
		secAlert.setMessage(R.string.guide_autostart_text);
		
		TextView secGuideText = (TextView) secView.findViewById(R.id.guide_text);
		// The shared layout's text view is hidden because this step shows its text through
		// setMessage.
		secGuideText.setVisibility(View.GONE);
		TextView secGuideStep = (TextView) secView.findViewById(R.id.guide_step);
		secGuideStep.setText(activity.getString(R.string.guide_step) + " "  + String.valueOf(2)+ " " + activity.getString(R.string.guide_of) + " " + stepCountEnd);
		LinearLayout lyView  = (LinearLayout) secView.findViewById(R.id.viewLayout);
		
		final CheckBox autoStartCheckBox = new CheckBox(activity);
		autoStartCheckBox.setText(R.string.guide_autostart_app);
		autoStartCheckBox.setChecked(true);
		autoStartCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				appAutostart = isChecked;
			}
		});
		
		lyView.addView(autoStartCheckBox);
		
		CheckBox bleutoothAutoCheckBox = new CheckBox(activity);
		bleutoothAutoCheckBox.setText(R.string.guide_autostart_bluetooth);
		bleutoothAutoCheckBox.setChecked(true);
		bleutoothAutoCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				bleutoothAutostart = isChecked;
				 
			}
		});
		lyView.addView(bleutoothAutoCheckBox);
		
		CheckBox bluetoothServerCheckBox = new CheckBox(activity);
		bluetoothServerCheckBox.setText(R.string.bluetoothServer);
		bluetoothServerCheckBox.setChecked(true);
		// The server box is hidden, so the user cannot uncheck it and bluetoohServer keeps
		// whatever value it had when the dialog was built, true by default.
		bluetoothServerCheckBox.setVisibility(View.GONE);
		bluetoothServerCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				bluetoohServer = isChecked;
				 
			}
		});
		lyView.addView(bluetoothServerCheckBox);
		
		// Back re-shows the welcome dialog, which is why welcomeBuilder must already be created.
		secAlert.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
		       public void onClick(final DialogInterface dialog, final int which) {
		       
		    	   welcomeBuilder.show();
		    	   dialog.dismiss();
		    
	       }
	   });
		
		// All three choices are written before branching. With the server on, the total becomes 6
		// and the Bluetooth OBEX listener is started; without it the total becomes 9. Step 3
		// follows either way.
		secAlert.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
		       public void onClick(final DialogInterface dialog,  int which) {
		    
		    	   PenClientSettings.INSTANCE.setBluetoothAutostartSettings(bleutoothAutostart);
		    	   PenClientSettings.INSTANCE.setAutostartSetting(appAutostart);
		    	   PenClientSettings.INSTANCE.setBluetoohServerSettings(bluetoohServer);
		    	   if(bluetoohServer){
		    		   stepCountEnd = 6;
		    		   BluetoothAnotoObex.INSTANCE.listenForConnections();
		    	   }else{
		    		   stepCountEnd = 9;
		    		   
		    	   }
		    	  
		    	   stepCount++;
		    	   dialog.dismiss();
		    	    bluetoothInfoBuilder.show();
		    
	       }
	   });
		
		return secAlert;
	}
	
	
	
	/**
	 * Step 5 adds a button that starts pairing a new pen, and a Next button that branches on the
	 * server choice.
	 */
	protected CustomDialog.Builder  pairBleutoothDigitalPen(){
		
		stepCount++;
		LayoutInflater   pairBleutoothDigitalPenFactory = LayoutInflater.from(activity);
		final View  pairBleutoothDigitalPenView = pairBleutoothDigitalPenFactory.inflate(R.layout.first_guide_view, null);
		final LinearLayout pairBleutoothDigitalPenLyView  = (LinearLayout) pairBleutoothDigitalPenView.findViewById(R.id.viewLayout);
		
		CustomDialog.Builder pairBleutoothDigitalPenAlert= new CustomDialog.Builder(activity);
		pairBleutoothDigitalPenAlert.setTitle(R.string.guide_bluetooth_title);
		pairBleutoothDigitalPenAlert.setIcon(R.drawable.pen_blue);
		pairBleutoothDigitalPenAlert.setContentView(pairBleutoothDigitalPenView);
		TextView	bluetoothSettingsGuideText = (TextView) pairBleutoothDigitalPenView.findViewById(R.id.guide_text);
		bluetoothSettingsGuideText.setGravity(Gravity.CENTER);
		bluetoothSettingsGuideText.setText(R.string.guide_bluetooth_text_2);
		
		TextView	pairBleutoothDigitalGuideStep = (TextView) pairBleutoothDigitalPenView.findViewById(R.id.guide_step);
		pairBleutoothDigitalGuideStep.setText(activity.getString(R.string.guide_step) + " "  + String.valueOf(5)+ " " + activity.getString(R.string.guide_of) + " " + stepCountEnd);
		
		Button  pairNewDP = new Button(activity);
		pairNewDP.setBackgroundResource(R.drawable.blue_button);
		pairNewDP.setText(R.string.pair_new_pen);	
		pairNewDP.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// On a device without Bluetooth support, only an alert is shown and no
				// registration is attempted.
				if( !BluetoothController.isBluetoothSupported()){
					
					AlertUtils.showAlert(activity, activity.getString(R.string.bluetooth_not_supported), false);
					
				}else{
					
					new BluetoothController().registerDevice();
					
				}
				
			}
			
		});
		
		pairBleutoothDigitalPenAlert.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
		       public void onClick(final DialogInterface dialog,  int which) {
		    	   
		    	   bluetoothInfoPairBuilder.show();
		    	   dialog.dismiss();
		    	   
		       }
		   });
		
		
		pairBleutoothDigitalPenLyView.addView(pairNewDP);
		
		
		pairBleutoothDigitalPenAlert.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
		       public void onClick(final DialogInterface dialog,  int which) {
		    	   
		    	   dialog.dismiss();
		    	   
		    	   // Without the server the upload steps 6 to 8 follow; with it the final dialog
		    	   // appears at once, skipping the folder-root check in
		    	   // setupFinished(DialogInterface).
		    	   if(!bluetoohServer){
		    		   
		    		   pgcUploadInfoBuilder.show();   
		    		 
		    	   }else{
		    		   
		    		   setupFinished();
		    		   
		    	   }
		    	   
		       }
		   });
		
		return pairBleutoothDigitalPenAlert;
	}
	
	
	
	/**
	 * Step 8 offers a button that scans storage for .pgc folders; its Next button finishes only if
	 * a folder root has been stored.
	 */
	protected CustomDialog.Builder searchBleutoothFolderAlert(){
		
		stepCount++;
		LayoutInflater searchBleutoothFolderFactory = LayoutInflater.from(activity);
		final View	searchFolderView = searchBleutoothFolderFactory.inflate(R.layout.first_guide_view, null);
		final LinearLayout searchBleutoothFolderLyView  = (LinearLayout) searchFolderView.findViewById(R.id.viewLayout);
		final CustomDialog.Builder searchBleutoothFolderAlert= new CustomDialog.Builder(activity);
		searchBleutoothFolderAlert.setTitle(R.string.guide_pgc_uploade_title);
		searchBleutoothFolderAlert.setIcon(R.drawable.arrow_up_green);
		searchBleutoothFolderAlert.setContentListView(searchFolderView);
		TextView	searchBleutoothFolderGuideText = (TextView) searchFolderView.findViewById(R.id.guide_text);
		searchBleutoothFolderGuideText.setText(R.string.bleutoothfolder_textinfo);
		searchBleutoothFolderGuideText.setGravity(Gravity.CENTER);
	
		TextView	searchBleutoothFolderGuideStep = (TextView) searchFolderView.findViewById(R.id.guide_step);
		searchBleutoothFolderGuideStep.setText(activity.getString(R.string.guide_step) + " "  + String.valueOf(8)+ " " + activity.getString(R.string.guide_of) + " " + stepCountEnd);
		
		final Button bluetoothFolderSearchButton = new Button(activity);
		bluetoothFolderSearchButton.setBackgroundResource(R.drawable.blue_button);
		bluetoothFolderSearchButton.setText(activity.getString(R.string.guide_search_bluetoothfolder));
		bluetoothFolderSearchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				searchBluetoothFolder();
				
		
				
			}
		});
		
		searchBleutoothFolderAlert.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
		       public void onClick(final DialogInterface dialog,  int which) {
		    	   		pgcUploadInfoPpermissionBuilder.show();
		    	   		dialog.dismiss();
		       }
		   });

		// The dialog is dismissed here and again inside setupFinished(DialogInterface); the second
		// call is harmless.
		searchBleutoothFolderAlert.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
		       public void onClick(final DialogInterface dialog,  int which) {
		    	 
		    	   dialog.dismiss();
		    	   setupFinished(dialog);

		       }

		   });
		
		searchBleutoothFolderLyView.addView(bluetoothFolderSearchButton);
		
		
		
		
		
		return searchBleutoothFolderAlert;
	}
	
	
	
	
	/**
	 * Gate for finishing after the folder step: a null or empty stored folder root shows a warning
	 * and leaves the guide without a final dialog, and the user can then re-enter the step by
	 * other means; any other value goes on to the final dialog.
	 */
	protected void setupFinished(final DialogInterface dialog){
		
		stepCount++;
		dialog.dismiss();
		
		   String bluetoothFolderDirRoot = PenClientSettings.INSTANCE.getBluetoothFolderDirRoot();

		   
		   if(bluetoothFolderDirRoot == null || bluetoothFolderDirRoot.isEmpty()){
		   
			AlertUtils.showAlertIcon(activity, activity.getString(R.string.warning_info), activity.getString(R.string.warning_info_text), R.drawable.warning, true);
			   
		   }else{
			   
			   setupFinished();
			   
		   }
	}
	
	
	/**
	 * Final dialog with no step label; its button marks the guide as done, so that setting is only
	 * changed when the user confirms here.
	 */
	public void setupFinished(){
		
		LayoutInflater setupFinishedFactory = LayoutInflater.from(activity);
		final View	setupFinishedView = setupFinishedFactory.inflate(R.layout.first_guide_view, null);
		CustomDialog.Builder setupFinishedAlert= new CustomDialog.Builder(activity);
		setupFinishedAlert.setTitle(R.string.guide_pgc_setup_finished_title);
		setupFinishedAlert.setIcon(R.drawable.check);
		setupFinishedAlert.setContentView(setupFinishedView);
		TextView	setupFinishedGuideText = (TextView) setupFinishedView.findViewById(R.id.guide_text);
		setupFinishedGuideText.setText(R.string.guide_pgc_setup_finished_text);
		setupFinishedGuideText.setGravity(Gravity.CENTER);

		TextView	  setupFinishedGuideStep = (TextView) setupFinishedView.findViewById(R.id.guide_step);
		// An empty label rather than a hidden view keeps the shared layout's spacing.
		setupFinishedGuideStep.setText(StringUtils.emptyString());

		setupFinishedAlert.setPositiveButton(activity.getString(R.string.guide_pgc_setup_finished), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final  int which) {
				
				dialog.dismiss();
				// Setting the guide flag to false is the only way this class records that the
				// guide is finished.
				PenClientSettings.INSTANCE.setGuideSettings(false);
			 
			}
		});
		
		
		final CustomDialog dialog = setupFinishedAlert.create();
		dialog.show();
		
		
	}
	
	
	/**
	 * Asks for confirmation before the scan; Yes starts it, No only closes the prompt.
	 */
	protected void searchBluetoothFolder(){
		
		
		Builder searchBluetoothFolder= new Builder(activity);
		searchBluetoothFolder.setMessage(activity.getString(R.string.guide_pgc_warning)) .setTitle("Warning")
		.setIcon(R.drawable.warning)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
			
				// The scan walks all of external storage on its own thread, so the UI does not
				// freeze; the result dialogs follow on the UI thread once it is done.
				new Thread(new Runnable() {
				public void run() {
				// Runs on the background thread, because listing every folder on external storage
				// can take a long time.
				final Collection<File> foldesWithPgcFiles =  searchSubFoldersWithFileSuffix(PgcNameFilter.INSTANCE); 
				activity.runOnUiThread(new Runnable() {
				public void run() {
				final List<String> list = new ArrayList<String>();
				for(File file : foldesWithPgcFiles){
					
					list.add(file.getAbsolutePath());
					
				}

				// A false setup state counts as already configured: an info alert is shown instead
				// of the picker, and the scan result is dropped.
				boolean setupState = PenClientSettings.INSTANCE.getSetupState();
				
				if(!setupState){
					
					AlertUtils.showAlertIcon(activity, activity.getString(R.string.bluetooth_settings), activity.getString(R.string.bluetoothFolderIsConfig), R.drawable.check, true);
					dialog.dismiss();
					
				}else{
					
					// An empty result means no folder with a .pgc file was found outside the
					// skipped app folders.
					if(list.size() == 0){
						
						AlertUtils.showAlertIcon(activity, activity.getString(R.string.bluetooth_no_bluetoothfolder_found), activity.getString(R.string.noBluetoothFolderFound), R.drawable.warning, true);
						dialog.dismiss();
						
					}else{
						
						final Builder builder = new Builder(activity);
						builder.setTitle(activity.getString(R.string.guide_pgc_pick_bluetoothfolder));
						
						builder.setIcon(R.drawable.pen_blue);
						
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface bleutoothDialog, int which) {
							
								bleutoothDialog.dismiss();
							}
						});

						// The list of absolute paths is shown in the order it came from the
						// HashSet, which is not sorted.
						builder.setItems(list, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int item) {
								
								// This `dialog` is the picker's own dialog parameter, which hides
								// the Yes-prompt dialog of the same name in the outer handler.
								PenClientSettings.INSTANCE.setBluetoothFolderDirRoot(list.get(item));
								
								ToastUtils.showToast(activity, activity.getString(R.string.guide_pgc_bluetoothfolder) + ": " +  list.get(item));
								PenClientSettings.INSTANCE.setSetupState(false);
								
								// The poll is started only when it is not already running, so
								// picking a folder twice does not start it twice.
								if(!PenClientActionReceiver.FOLDER_POLL.isRunning()){
									
									PenClientActionReceiver.FOLDER_POLL.start();
									
								}
								
								dialog.dismiss();
							}
						});
						final CustomDialog alert = builder.create();
						alert.show();
						// Closes the Yes/No prompt; the picker stays open until an item or Cancel
						// is chosen.
						dialog.dismiss();
						
					}
					
				}
				}
				});
				}
				}).start();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface itemDialog, final int itemId) {
				
				itemDialog.dismiss();
			}
		});
		
		final CustomDialog alert = searchBluetoothFolder.create();
    	alert.show();
    	
	}

	
	 /**
	  * Entry point of the scan: returns the set of folders under external storage that directly
	  * hold at least one file the filter accepts. The result is empty when the storage root is not
	  * a directory.
	  */
	 static Collection<File> searchSubFoldersWithFileSuffix(final FileFilter filter) {
	    	
			final Collection<File> result = new HashSet<File>();
			
			final File sdCard = Environment.getExternalStorageDirectory();
			
			// Checking first avoids recursing from a root that is unmounted or missing.
			if (sdCard.isDirectory()) {
				
				searchSubFoldersWithFileSuffix(filter, sdCard, result);
				
			}
			
			return result;
		}

		/**
		 * Depth-first walk: directories found by the filter are descended into, and for each
		 * accepted file its parent folder is added to the result.
		 */
		private static void searchSubFoldersWithFileSuffix(final FileFilter filter, final File file,
				final Collection<File> result) {
	    	
			// listFiles returns null when the path cannot be listed, for example on an I/O error
			// or no read permission; such folders are skipped without error.
			final File[] files = file.listFiles(filter);
			if (files != null) {
				
				for (final File child : files) {
					
					if (child.isDirectory()) {
						
						TCCLog.debugMsg(child.getPath());
						
						// the app's own folders are not searched
						if(child.getPath().contains(FolderDirectorys.FOLDER_PATH) || child.getPath().contains("Files/copied")){
							
							
						}else{
						
							searchSubFoldersWithFileSuffix(filter, child, result);
						}
					} else {
						
						// The parent folder is added instead of the file, and the HashSet keeps it
						// once. For example, a folder with three .pgc files is added once, not
						// three times.
						result.add(file);
					}
				}
			}
	    	
	    }
		
	    /**
	     * Filter that lets the scan both descend and match: it accepts any existing directory, and
	     * any existing file whose name ends in ".pgc" in any letter case. Null or missing files
	     * are rejected.
	     */
	    private enum PgcNameFilter implements FileFilter {
	    	
			INSTANCE;
				
			public boolean accept(final File file) {
				
			    String name = "";
		    	
			    if (file != null) {
		    		
			    	name = file.getName();
			    }
		    	
		    	boolean filter = true;
		    	
		    	if(file != null && file.exists()){
		    		
		    		// Lowercasing with Locale.US keeps the match independent of the device
		    		// language, so "NOTE.PGC" becomes "note.pgc" and is accepted.
		    		filter = file.isDirectory() || name.toLowerCase(Locale.US).endsWith(".pgc");
			    }else{
			    	
			    	filter = false;
			    }
			   
		    	return filter;
		    }
		}
	
}
