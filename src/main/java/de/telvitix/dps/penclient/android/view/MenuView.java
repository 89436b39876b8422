/*
 * Static helpers that wire the settings screen and build its dialogs. appSettings attaches click
 * and toggle listeners to views already present in the activity's layout, while gpsSettings,
 * storeSettings and bluetoothSettings inflate their own layouts and show a new CustomDialog on
 * each call. Toggle states and settings values are read from and written straight to
 * PenClientSettings.INSTANCE. Several static fields hold UI state shared with the listener classes
 * in this package, such as timeCount for the transaction dialog. The two static Handlers take
 * HandlerModel results posted from a background thread and turn them into alerts on the handler's
 * own thread.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.date.DateUtils;
import de.telvitix.base.android.utils.string.StringUtils;
import de.telvitix.base.android.utils.thread.HandlerModel;
import de.telvitix.base.android.utils.ui.popup.AlertUtils;
import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.base.android.utils.ui.popup.ToastUtils;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.controller.BluetoothController;
import de.telvitix.dps.penclient.android.controller.GPSPenServerConnection;
import de.telvitix.dps.penclient.android.controller.PenClientController;
import de.telvitix.dps.penclient.android.exceptions.GPSUserException;
import de.telvitix.dps.penclient.android.gps.GPSSendingReciver;
import de.telvitix.dps.penclient.android.gps.GPSSendingTracker;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.view.guide.PenClientGuide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Create the menu in the PenClient. This class create all different menus.
 */
public class MenuView {

	/** The autostart toggle value of the PenClient. */
	static boolean autostartToggleValue;

	/** The bluetooth autostart toggle value of the PenClient. */
	static boolean bluetoothAutostartToggleValue;

	/** The guide toggle value of the PenClient. */
	static boolean guideToggleValue;

	/** The information if the username is filed or not use by gps plugin. */
	static boolean usernameIsFilled;

	/** The information if the password is filed or not use by gps plugin. */
	static boolean passwordIsFilled;

	/** The sending interval in minutes shown in the transaction settings. */
	static int timeCount = 5;

	/**
	 * Create a menu.
	 * 
	 * @param activity
	 *            the parent activity
	 * @param menu
	 *            a menu
	 * @param showMainMenuId
	 *            the menu id which should be show
	 * @return true, if successful
	 */
	public static boolean createMenu(Activity activity, Menu menu,
			int showMainMenuId) {
		// Always returns true, so a caller returning this from onCreateOptionsMenu gets the
		// inflated menu shown.
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(showMainMenuId, menu);
		return true;
	}

	/**
	 * Set up all entries of the app settings page of the PenClient.
	 * 
	 * @param activity
	 *            the parent activity
	 */
	public static void appSettings(Activity activity) {
		// All helpers look their views up by id in the activity, so this must run after a content
		// view containing those ids is set. A missing id gives null, and the first
		// setOnClickListener on it throws NullPointerException. The call order only decides the
		// order in which listeners are attached.
		callStoreSettings(activity);
		autoStartSetting(activity);
		autoBluetoothSetting(activity);
		guideSetting(activity);
		proxySetting(activity);
		transactionSetting(activity);
		appInfoSetting(activity);

	}

	/**
	 * Contain special information to the PenClient.
	 * 
	 * @param activity
	 *            the parent activity
	 */
	public static void appInfoSetting(Activity activity) {
		RelativeLayout appInfoButton = (RelativeLayout) activity
				.findViewById(R.id.app_infos);
		// Only the listener is created here; the dialog is built anew on every click of the row.
		appInfoButton.setOnClickListener(new AppInfoClickListener(activity));
	}

	/**
	 * Contain special information how many times the PenClient inform the user
	 * about a failure during the sending request to the server.
	 * <ul>
	 * <li>each failed PGC -> Inform the User at each failed transaction.</li>
	 * <li>once vibrate at multiple failed PGC -> Inform the user at the first
	 * failed transaction.</li>
	 * <li>no vibrations -> User do not get any informations about a failed
	 * transaction.</li>
	 * </ul>
	 * 
	 * @param activity
	 *            the parent activity
	 */
	public static void transactionSetting(Activity activity) {
		RelativeLayout transactionSettingsButton = (RelativeLayout) activity
				.findViewById(R.id.transaktion_setting);
		// This listener builds the interval and vibration dialog on each click, reading current
		// values from the settings.
		transactionSettingsButton
				.setOnClickListener(new TransactionSettingsClickListener(
						activity));
	}

	/**
	 * Register the button which opens the proxy settings.
	 * 
	 * @param activity
	 *            the parent activity
	 */
	public static void proxySetting(Activity activity) {
		RelativeLayout proxySettingsButton = (RelativeLayout) activity
				.findViewById(R.id.proxy_ettings);
		// ProxySaveListener can reopen the dialog through this same listener when the entered
		// proxy data is rejected.
		proxySettingsButton
				.setOnClickListener(new ProxySettingsClickListener(activity));
	}

	/**
	 * Open the guide for PenClient installation and configuration.
	 * 
	 * @param activity
	 *            the parent activity
	 */
	public static void guideSetting(final Activity activity) {

		RelativeLayout guideSettingsButton = (RelativeLayout) activity
				.findViewById(R.id.installationsanleitung);
		guideSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works on the static TabView.INSTANCE, not on the passed activity, so that field
				// must be set, and for the cast below hold a StartView, when the row is clicked.
				TabView.INSTANCE.getSupportActionBar().setDisplayShowHomeEnabled(
						true);
				TabView.INSTANCE.getSupportActionBar().setDisplayShowTitleEnabled(
						true);
				TabView.INSTANCE.getSupportActionBar().setTitle(
						"Installationsanleitung");
				new PenClientGuide((StartView) TabView.INSTANCE,
						TabView.mActionBar, TabView.mainPager).show();
			}
		});

		ToggleButton guideToggle = (ToggleButton) activity
				.findViewById(R.id.app_guide_toggle);
		// The stored value sets both the toggle and guideToggleValue before any listener exists.
		boolean guideSetting = PenClientSettings.INSTANCE
				.getGuideSetting();

		// Set the guide toggle based on the guide toggle value which was read
		// from the settings.
		if (guideSetting) {
			guideToggle.setChecked(true);
			guideToggleValue = true;
		} else {
			guideToggle.setChecked(false);
			guideToggleValue = false;
		}

		// Attached only after the initial setChecked, so loading the stored value is not written
		// back; from then on the static field and the stored setting follow each user change.
		guideToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Save the new guide value to the settings.
						if (isChecked) {
							guideToggleValue = true;
							PenClientSettings.INSTANCE
									.setGuideSettings(true);
						} else {
							PenClientSettings.INSTANCE
									.setGuideSettings(false);
							guideToggleValue = false;
						}
					}
				});
	}

	/**
	 * Create a button to start the bluetooth plugin automatically after the
	 * PenClient start.
	 * 
	 * @param activity
	 *            the parent activity
	 */
	public static void autoBluetoothSetting(Activity activity) {
		ToggleButton bluetoothAutoStartToogle = (ToggleButton) activity
				.findViewById(R.id.bluetooth_autostart_toggle);
		// Read once per call; the toggle and bluetoothAutostartToggleValue start from it.
		boolean bluetoothAutoStartSetting = PenClientSettings.INSTANCE
				.getBluetoothAutostartSetting();

		// Set the autostart toggle based on the autostart toggle value which
		// was read from the settings.
		if (bluetoothAutoStartSetting) {
			bluetoothAutoStartToogle.setChecked(true);
			bluetoothAutostartToggleValue = true;
		} else {
			bluetoothAutoStartToogle.setChecked(false);
			bluetoothAutostartToggleValue = false;
		}
		// Registered after setChecked like the other toggles, so only later changes reach the
		// settings.
		bluetoothAutoStartToogle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							bluetoothAutostartToggleValue = true;
							PenClientSettings.INSTANCE
									.setBluetoothAutostartSettings(true);
						} else {
							bluetoothAutostartToggleValue = false;
							PenClientSettings.INSTANCE
									.setBluetoothAutostartSettings(false);
						}
					}
				});
	}

	/**
	 * Starts with the PenClient automatically.
	 * 
	 * @param activity
	 *            the parent activity
	 */
	public static void autoStartSetting(Activity activity) {
		ToggleButton autoStartToggle = (ToggleButton) activity
				.findViewById(R.id.autostart_toggle);
		boolean autostartSetting = PenClientSettings.INSTANCE
				.getAutostartSetting();

		// Set the autostart toggle based on the autostart toggle value which
		// was read from the settings.
		if (autostartSetting) {
			autoStartToggle.setChecked(true);
			autostartToggleValue = true;
		} else {
			autoStartToggle.setChecked(false);
			autostartToggleValue = false;
		}
		// Each change updates the static field and calls setAutostartSetting with the same value;
		// the two branches do this in a different order, but both end equal to isChecked.
		autoStartToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Save the new autostart value to the settings.
						if (isChecked) {
							autostartToggleValue = true;
							PenClientSettings.INSTANCE
									.setAutostartSetting(true);
						} else {
							PenClientSettings.INSTANCE
									.setAutostartSetting(false);
							autostartToggleValue = false;
						}
					}
				});
	}

	/**
	 * Create a menu to add a new bluetooth device.
	 * 
	 * @param activity
	 *            the parent activity
	 */
	public static void callAddDigitalButton(final Activity activity) {
		RelativeLayout addDigitalButton = (RelativeLayout) activity
				.findViewById(R.id.add_digital_pen_settings);
		// bluetoothSettings runs on every click, so the paired devices are read anew each time the
		// dialog opens.
		addDigitalButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bluetoothSettings(activity);
			}
		});
	}

	/**
	 * Open the GPS settings menu.
	 * 
	 * @param activity
	 *            the parent activity
	 */
	public static void gpsSettings(final Activity activity) {

		// GPS user interface view
		LayoutInflater gpsSettingsInflater = LayoutInflater.from(activity);
		// A new view per call, so the watchers and listeners below are bound only to this dialog's
		// widgets, while the flags they share are static.
		View gpsSettingsView = gpsSettingsInflater.inflate(
				R.layout.android_alert_dialoge_gps_settings, null);

		final Button checkUserdata = (Button) gpsSettingsView
				.findViewById(R.id.check_userdata_Button);
		// Stays disabled until both fields hold text; the two TextWatchers below switch it.
		checkUserdata.setEnabled(false);
		final Button displayTimeButton = (Button) gpsSettingsView
				.findViewById(R.id.display_time_Button);
		final EditText usernameTextEdit = (EditText) gpsSettingsView
				.findViewById(R.id.username_EditText);
		final EditText passwordTextEdit = (EditText) gpsSettingsView
				.findViewById(R.id.password_EditText);
		// set default
		usernameIsFilled = false;
		// Both static flags are reset here because a previously opened dialog may have left them
		// true; the watchers then set them from the text of this dialog's fields.
		passwordIsFilled = false;
		usernameTextEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Enabling needs both flags, e.g. typing a username while the password is empty
				// sets usernameIsFilled but leaves the button off until the password watcher sees
				// text.
				if (s.length() != 0) {
					usernameIsFilled = true;
					if (passwordIsFilled) {
						checkUserdata.setEnabled(true);
					}
				} else {
					usernameIsFilled = false;
					// Emptying either field disables the button at once, whatever the other field
					// holds.
					checkUserdata.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// nothing
			}
		});

		passwordTextEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirror of the username watcher with the roles of the two flags swapped.
				if (s.length() != 0) {
					passwordIsFilled = true;
					if (usernameIsFilled) {
						checkUserdata.setEnabled(true);
					}
				} else {
					passwordIsFilled = false;
					checkUserdata.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// nothing
			}
		});

		final CheckBox gpsActivCheckBox = (CheckBox) gpsSettingsView
				.findViewById(R.id.gps_activ_CheckBox);
		// Each checkbox starts from its stored value; whether the day boxes are enabled is decided
		// below from the GPS box.
		gpsActivCheckBox.setChecked(PenClientSettings.INSTANCE.getGPSActivSettings());
		final CheckBox mondayCheck = (CheckBox) gpsSettingsView
				.findViewById(R.id.monday_CheckBox);
		mondayCheck.setChecked(PenClientSettings.INSTANCE.getGPSMondaySettings());
		final CheckBox tuesdayCheck = (CheckBox) gpsSettingsView
				.findViewById(R.id.tuesday_CheckBox);
		tuesdayCheck.setChecked(PenClientSettings.INSTANCE.getGPSTuesdaySettings());
		final CheckBox wednesdayCheck = (CheckBox) gpsSettingsView
				.findViewById(R.id.wednesday_CheckBox);
		wednesdayCheck.setChecked(PenClientSettings.INSTANCE.getGPSWednesdaySettings());
		final CheckBox thursdayCheck = (CheckBox) gpsSettingsView
				.findViewById(R.id.thursday_CheckBox);
		thursdayCheck.setChecked(PenClientSettings.INSTANCE.getGPSThursdaySettings());
		final CheckBox fridayCheck = (CheckBox) gpsSettingsView
				.findViewById(R.id.friday_CheckBox);
		fridayCheck.setChecked(PenClientSettings.INSTANCE.getGPSFridaySettings());
		final CheckBox saturdayCheck = (CheckBox) gpsSettingsView
				.findViewById(R.id.saturday_CheckBox);
		saturdayCheck.setChecked(PenClientSettings.INSTANCE.getGPSSaturdaySettings());
		final CheckBox sundayCheck = (CheckBox) gpsSettingsView
				.findViewById(R.id.sunday_CheckBox);
		sundayCheck.setChecked(PenClientSettings.INSTANCE.getGPSSundaySettings());

		if (PenClientSettings.INSTANCE.getGPSUserNameSetting() != StringUtils
				.emptyString()
				&& PenClientSettings.INSTANCE.getGPSUserPasswordSetting() != StringUtils
						.emptyString()) {
			// setText fires the TextWatchers above, so non-empty stored credentials set both flags
			// and enable the check button without any typing.
			usernameTextEdit.setText(PenClientSettings.INSTANCE
					.getGPSUserNameSetting());
			passwordTextEdit.setText(PenClientSettings.INSTANCE
					.getGPSUserPasswordSetting());
		}

		// Only the enabling case is set here; with the GPS box unchecked, the day boxes and the
		// time button keep the enabled state they have in the layout.
		if (gpsActivCheckBox.isChecked()) {
			mondayCheck.setEnabled(true);
			tuesdayCheck.setEnabled(true);
			wednesdayCheck.setEnabled(true);
			thursdayCheck.setEnabled(true);
			fridayCheck.setEnabled(true);
			saturdayCheck.setEnabled(true);
			sundayCheck.setEnabled(true);
			displayTimeButton.setEnabled(true);
		}

		// Attached after the initial setChecked, so it reacts only to user changes, and then
		// enables or disables all seven day boxes and the time button together.
		gpsActivCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mondayCheck.setEnabled(isChecked);
				tuesdayCheck.setEnabled(isChecked);
				wednesdayCheck.setEnabled(isChecked);
				thursdayCheck.setEnabled(isChecked);
				fridayCheck.setEnabled(isChecked);
				saturdayCheck.setEnabled(isChecked);
				sundayCheck.setEnabled(isChecked);
				displayTimeButton.setEnabled(isChecked);

			}
		});

		// Runs the server check on a background thread; MenuView.gpsHandlerSettings shows the
		// result while this dialog stays open.
		checkUserdata.setOnClickListener(new CheckUserDataClickListener(
				activity, usernameTextEdit, passwordTextEdit));

		// Opens the period dialog over this one; its Save writes to PenClientSettings at once,
		// whether this dialog is later saved or cancelled.
		displayTimeButton.setOnClickListener(new DisplayTimeClickListener(
				activity));

		// Create the new gps dialog
		CustomDialog.Builder gpsSettingsBuilder = new CustomDialog.Builder(
				activity);
		gpsSettingsBuilder.setTitle(R.string.gps_settings);
		gpsSettingsBuilder.setIcon(R.drawable.earth_location);
		gpsSettingsBuilder.setContentView(gpsSettingsView);

		gpsSettingsBuilder.setPositiveButton(R.string.save,
				new DialogInterface.OnClickListener() {

					// Saves the activation flag and the seven weekday flags first, then starts or
					// stops tracking to match the new activation flag, using a LocationManager
					// taken from the system services.
					public void onClick(DialogInterface dialog, int which) {
						// save the new gps settings
						PenClientSettings.INSTANCE.setGPSSetting(
								gpsActivCheckBox.isChecked(),
								mondayCheck.isChecked(),
								tuesdayCheck.isChecked(),
								wednesdayCheck.isChecked(),
								thursdayCheck.isChecked(),
								fridayCheck.isChecked(),
								saturdayCheck.isChecked(),
								sundayCheck.isChecked());
						// if the gps is not activ and the gpstracking is
						// activ stopp the tracking
                        LocationManager gpslocManager = (LocationManager) activity
                                .getSystemService(Context.LOCATION_SERVICE);
						// With GPS activated but the device's GPS provider off, the user is
						// offered the location settings, and the tracking setup below runs either
						// way.
						if (gpsActivCheckBox.isChecked()) {

                            // Display an alert message in the case GPS not activate
                            if (!gpslocManager
                                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                // func. implementet below
                                MenuView.buildAlertMessageNoGps(activity);
                            }

							// Start the updates if the current time is in the
                            // configured period and register the sending receiver
							final GPSSendingTracker runningTracker = PenClientController.INSTANCE
                                    .getGPSTracker();

							// Nothing is started when the tracker's receiver is already running.
							// Otherwise location updates start right away only if
							// getTime().checkDate() returns true, and the delayed tracking start
							// is scheduled with the tracker's interval in both cases.
							if (!runningTracker.isReciverRunning()) {
                                if (runningTracker.getTime().checkDate()) {
                                    runningTracker.startUpdates(gpslocManager);
                                }
                                GPSSendingReciver
                                        .startGPSTrackingDelayed(runningTracker
                                                .getInterval());
							}
						} else {
							// With GPS deactivated, a non-null tracker is stopped; location
							// updates are removed and a notification posted only while the static
							// listenerCount is above zero.
							final GPSSendingTracker gpsTracker = PenClientController.INSTANCE
									.getGPSTracker();
							if (gpsTracker != null) {
								gpsTracker.stopTracking();
								if (GPSSendingTracker.listenerCount > 0) {
                                    gpsTracker.stopUpdates(gpslocManager);
									// Ongoing notification with id 2 whose text ends in the
									// current time formatted as HH:mm; a later notify with the
									// same id replaces it.
									MenuView.showNotification(
											activity,
											R.drawable.earth_location,
											"GPS Deaktiviert",
											"GPS wurde deaktiviert um "
													+ DateUtils
															.formattDate(
																	DateUtils.calNow()
																			.getTime(),
																	"HH:mm"),
											true, 2);
								}
							}
						}

						dialog.dismiss();

					}
				});

		// Cancel drops the changes made in this dialog, but a period already saved from the time
		// dialog stays stored.
		gpsSettingsBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Create the dialogue
		gpsSettingsBuilder.create().show();

	}

    /**
     * Ask the user to open the location settings because GPS is disabled.
     *
     * @param activity the parent activity
     */
    static void buildAlertMessageNoGps(final Activity activity) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(R.string.gps_settings_gps_inactiv)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                // Launches the system location source settings and then dismisses
                                // this prompt; the GPS provider state is not checked again
                                // afterwards.
                                activity.startActivity(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                // No leaves the device GPS as it is; the settings the caller
                                // already saved are kept.
                                dialog.dismiss();
                            }
                        });
        final CustomDialog dialog = builder.create();
        dialog.show();
    }

    /** Handles the result of a user check; an admin gets the GPS settings. */
    static Handler gpsHandler = new Handler() {

        // Reads the HandlerModel from msg.obj and picks one branch: the exception object is tested
        // before the message, and the message is compared with USER_ADMIN and then USER. Each of
        // the five branches dismisses the progress dialog from the model first.
        public void handleMessage(Message msg) {
            // msg.obj must be a HandlerModel; any other object makes this cast throw
            // ClassCastException.
            HandlerModel handlerModel = (HandlerModel) msg.obj;
            // if that a GPSUserException is send from the Server
            if (handlerModel.getExceptionObject() instanceof GPSUserException) {

                handlerModel.getProgressDialog().dismiss();

                GPSUserException exception = (GPSUserException) handlerModel
                        .getExceptionObject();
                String messageLocalisation;
                // Only three exact server texts are mapped to localized strings; any other text,
                // including one with different capitalization, gets the fixed English fallback.
                String message = exception.getMessage();
                if (message.equals("The given password is invalid")) {
                    messageLocalisation = handlerModel.getActivity().getString(
                            R.string.theGivenPasswordIsInvalid);
                } else if (message.equals("User not found")) {
                    messageLocalisation = handlerModel.getActivity().getString(
                            R.string.userNotFound);
                } else if (message
                        .equals("Logistic GPS is not available for the user gps.")) {
                    messageLocalisation = handlerModel
                            .getActivity()
                            .getString(
                                    R.string.logisticGPSIsNotAvailableForTheUserGps);
                } else {
                    messageLocalisation = "Sorry unknown error!";
                }
                AlertUtils.showAlertIcon(handlerModel
                        .getActivity(), handlerModel.getActivity().getString(
                        R.string.gps_settings_gps_notification_failed),
                        messageLocalisation, R.drawable.warning, true);
            } else if (handlerModel.getExceptionObject() instanceof Exception) {

                // Any other exception is shown with its own message under the generic
                // unknown-error title.
                handlerModel.getProgressDialog().dismiss();
                Exception exception = (Exception) handlerModel
                        .getExceptionObject();
                AlertUtils.showAlertIcon(
                        handlerModel.getActivity(), handlerModel.getActivity()
                                .getString(R.string.gps_settings_gps_unknown_error),
                        exception.getMessage(), R.drawable.warning, true);
            } else if (handlerModel.getMassage().equals(GPSPenServerConnection.USER_ADMIN)) {
                // The settings dialog is built anew for the activity stored in the model.
                handlerModel.getProgressDialog().dismiss();
                gpsSettings(handlerModel.getActivity());

            } else if (handlerModel.getMassage().equals(GPSPenServerConnection.USER)) {
                // A plain user gets the access-denied alert instead of the settings dialog.
                handlerModel.getProgressDialog().dismiss();
                AlertUtils.showAlertIcon(handlerModel
                        .getActivity(),
                        handlerModel.getActivity().getString(
                                R.string.gps_settings_gps_access_denied),
                        handlerModel.getActivity().getString(
                                R.string.gps_settings_gps_access_denied_info),
                        R.drawable.warning, true);

            } else {
                // Reached when there is no exception and the message matches neither constant.
                handlerModel.getProgressDialog().dismiss();
                AlertUtils.showAlertIcon(
                        handlerModel.getActivity(), handlerModel.getActivity()
                                .getString(R.string.gps_settings_gps_unknown_error),
                        handlerModel.getActivity().getString(
                                R.string.gps_settings_gps_notification_failed),
                        R.drawable.delete, true);
            }

        }
    };

    /** Handles the result of the user data check in the GPS settings. */
    static Handler gpsHandlerSettings = new Handler() {

        // Same branch order as gpsHandler but for the check inside the GPS dialog: USER_ADMIN
        // yields an access-denied alert for the GPS user and USER a success alert. This fits
        // UserConnectionRunnable, which stores the credentials only on USER.
        public void handleMessage(Message msg) {
            HandlerModel handlerModel = (HandlerModel) msg.obj;
            // if that a GPSUserException is send from the Server
            if (handlerModel.getExceptionObject() instanceof GPSUserException) {

                handlerModel.getProgressDialog().dismiss();

                GPSUserException exception = (GPSUserException) handlerModel
                        .getExceptionObject();
                // Unlike gpsHandler, the server's exception text is shown as is, without mapping
                // to localized strings.
                AlertUtils.showAlertIcon(handlerModel
                        .getActivity(), handlerModel.getActivity().getString(
                        R.string.gps_settings_gps_notification_failed),
                        exception.getMessage(), R.drawable.warning, true);
            } else if (handlerModel.getExceptionObject() instanceof Exception) {

                handlerModel.getProgressDialog().dismiss();
                Exception exception = (Exception) handlerModel
                        .getExceptionObject();
                AlertUtils.showAlertIcon(
                        handlerModel.getActivity(), handlerModel.getActivity()
                                .getString(R.string.gps_settings_gps_unknown_error),
                        exception.getMessage(), R.drawable.warning, true);
            } else if (handlerModel.getMassage().equals(GPSPenServerConnection.USER_ADMIN)) {
                handlerModel.getProgressDialog().dismiss();
                AlertUtils.showAlertIcon(handlerModel
                        .getActivity(),
                        handlerModel.getActivity().getString(
                                R.string.gps_settings_gps_access_denied),
                        handlerModel
                                .getActivity()
                                .getString(
                                        R.string.gps_settings_gps_access_denied_info_gps_user),
                        R.drawable.warning, true);
            } else if (handlerModel.getMassage().equals(GPSPenServerConnection.USER)) {
                handlerModel.getProgressDialog().dismiss();
                // Success here means UserConnectionRunnable already saved the credentials and
                // interval before it sent this message.
                AlertUtils.showAlertIcon(handlerModel
                        .getActivity(),
                        handlerModel.getActivity().getString(
                                R.string.gps_settings_gps_verification_successfully),
                        handlerModel
                                .getActivity()
                                .getString(
                                        R.string.gps_settings_gps_verification_successfully_info),
                        R.drawable.check, true);

            } else {
                // Fallback for a model with no exception and an unrecognized message.
                handlerModel.getProgressDialog().dismiss();
                AlertUtils.showAlertIcon(
                        handlerModel.getActivity(), handlerModel.getActivity()
                                .getString(R.string.gps_settings_gps_unknown_error),
                        handlerModel.getActivity().getString(
                                R.string.gps_settings_gps_notification_failed),
                        R.drawable.check, true);
            }

        }
    };

    /**
     * Show notification.
     */
    static void showNotification(final Context context, final int icon,
                                 final String titleText, final String descriptionText,
                                 final boolean ongoing, final int id) {

        // get the notification manager to display info in the status bar
        final NotificationManager notMan = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // create a new notification
        final Notification notification = new Notification(icon,
                descriptionText, System.currentTimeMillis());

        // Ongoing keeps the entry until it is cancelled in code; otherwise it is removed when
        // tapped. The assignment replaces the flags and the lights flag is ORed in afterwards,
        // e.g. ongoing gives FLAG_ONGOING_EVENT | FLAG_SHOW_LIGHTS.
        if (ongoing) {
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        } else {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        }
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // LED timing for FLAG_SHOW_LIGHTS: on for 2000 ms, off for 1000 ms, on devices that have
        // such a light.
        notification.ledOnMS = 2000;
        notification.ledOffMS = 1000;

        // context pending intent
        final PendingIntent contentIntent = PendingIntent
                .getActivity(context.getApplicationContext(), 0, new Intent(
                        context.getApplicationContext(), StartView.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping opens StartView; the PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT,
        // so repeated calls reuse one pending intent and update it.
        notification.setLatestEventInfo(context, titleText, descriptionText,
                contentIntent);

        // send to notification manager
        notMan.notify(id, notification);
    }


	/**
	 * Data caching settings.
	 * @param activity the parent activity
	 */
	public static void storeSettings(final Activity activity) {
		// A new storage view per call; the inline Save button and the four clear buttons act on
		// their own, and the dialog's OK button only closes it.
		LayoutInflater factory = LayoutInflater.from(activity);
		final View view = factory.inflate(
				R.layout.storage_menu_settings, null);

		final CustomDialog.Builder alert = new CustomDialog.Builder(
				activity);

		alert.setTitle(R.string.store_settings);
		alert.setIcon(R.drawable.disk_blue);
		alert.setMessage(R.string.store_settings_description);
		alert.setContentView(view);

		final ToggleButton cachingActivToggleBtn = (ToggleButton) view
				.findViewById(R.id.DataCachingToggleButton);

		final EditText recordsEdtext = (EditText) view
				.findViewById(R.id.recordsTextFieldOnlyNumber);

		Button saveButton = (Button) view
				.findViewById(R.id.saveCachingInfos);

		// Set before the listener below is attached, so the records field's enabled state is not
		// synced to this initial value; it keeps the layout's state until the toggle changes.
		cachingActivToggleBtn.setChecked(PenClientSettings.INSTANCE.isCachingActiv());

		recordsEdtext.setText(String.valueOf(PenClientSettings.INSTANCE.getCachingRecords()));

		cachingActivToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				recordsEdtext.setEnabled(isChecked);

			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input and "0" both become 1 in the field and in the saved value, e.g. "0"
				// saves 1 and "12" saves 12.
				String recordsString = recordsEdtext.getText().toString();
				if (recordsString.equals("") || recordsString.equals("0")) {
					recordsEdtext.setText("1");
					recordsString = "1";
				}
				// parseInt throws NumberFormatException for text that is not an int, e.g.
				// "3000000000", which is above Integer.MAX_VALUE.
				int records = Integer.parseInt(recordsString);
				// Saves the toggle state together with the count; the dialog stays open.
				PenClientSettings.INSTANCE.setCachingSettings(cachingActivToggleBtn.isChecked(), records);
			}
		});

		Button finishedButton = (Button) view
				.findViewById(R.id.clear_finish_entrys);
		// Each clear button opens its own confirmation dialog; only that dialog's OK handler
		// removes files.
		finishedButton.setOnClickListener(new ClearFinishedClickListener(activity));

		Button perfailedButton = (Button) view
				.findViewById(R.id.clear_per_failed_entrys);
		perfailedButton.setOnClickListener(new ClearPerFailedClickListener(activity));

		Button tempfailedButton = (Button) view
				.findViewById(R.id.clear_temp_failed_entrys);
		tempfailedButton.setOnClickListener(new ClearTempFailedClickListener(activity));

		Button allButton = (Button) view.findViewById(R.id.clear_all_trans_entrys);
		allButton.setOnClickListener(new ClearAllClickListener(activity));

		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		CustomDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * Call the store settings menu
	 * @param activity the parent activity
	 */
	private static void callStoreSettings(final Activity activity) {
		RelativeLayout storeButton = (RelativeLayout) activity
				.findViewById(R.id.store_settings);

		// storeSettings runs on every click, so the dialog shows the stored caching values as they
		// are at that moment.
		storeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				storeSettings(activity);

			}
		});
	}

	/**
	 * Show a list with available bluetooth devices. Including functionality to
	 * pair the device to the PenClient.
	 * 
	 * @param activity
	 *            the parent activity
	 */
	public static void bluetoothSettings(final Activity activity) {
		// Without Bluetooth support only a toast is shown and no dialog is built.
		if (BluetoothController.isBluetoothSupported()) {
			// Build the menu
			CustomDialog.Builder penPairAlert = new CustomDialog.Builder(
					activity);
			penPairAlert.setTitle("Digital Pen Hinzuf\u00fcgen");
			penPairAlert.setIcon(R.drawable.pen_blue);

			LayoutInflater factory = LayoutInflater.from(activity);
			final View view = factory.inflate(
					R.layout.bluetooth_menu_settings_view, null);
			final ListView pairdDevicesListView = (ListView) view
					.findViewById(R.id.bluetoothIconList);
			// One label per paired device; the timer below clears and refills this same list, and
			// the anonymous class can capture it and the controller because both are final locals.
			final List<String> devices = new ArrayList<String>();
			final BluetoothController controller = new BluetoothController();

			// Build devices

			Iterator<BluetoothDevice> iterator = controller.pairdDevices()
					.iterator();
			while (iterator.hasNext()) {
				BluetoothDevice bluetoothDevice = iterator.next();
				// Name plus address in parentheses; a device whose getName returns null is shown
				// as "null" followed by the address, by string concatenation rules.
				String name = bluetoothDevice.getName() + " ("
						+ bluetoothDevice.getAddress() + ")";
				devices.add(name);
			}

			// Building the list view with all available Bluetooth
			// devices.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_list_item_1, devices);
			pairdDevicesListView.setAdapter(adapter);

			// Button
			final ProgressBar progressbar = (ProgressBar) view
					.findViewById(R.id.bluetoothVisible);
			// Bar maximum and timer length are both 100000 ms, so the bar follows the remaining
			// time and starts full.
			progressbar.setMax(100000);
			final TextView bluetoothText = (TextView) view
					.findViewById(R.id.bluetoothText);
			bluetoothText.setText("Ger\u00e4t ist nicht sichtbar.");
			final ImageView image = (ImageView) view
					.findViewById(R.id.bluetoothInformationImage);
			final TextView bluetoothImageText = (TextView) view
					.findViewById(R.id.bluetoothInformationText);
			final ToggleButton bluetoothVisiblityButton = (ToggleButton) view
					.findViewById(R.id.bluetoothVisibilityToggle);

			// Ticks are requested every 1 ms, so onTick runs as often as the timer's handler gets
			// to it; each tick updates the bar and text and compares the list with the paired set.
			final CountDownTimer countDownTimer = new CountDownTimer(100000, 1) {

				@Override
				public void onTick(long millisUntilFinished) {
					progressbar.setProgress((int) millisUntilFinished);
					// Remaining time in whole seconds by long division, e.g. 42750 ms gives 42.
					bluetoothText.setText("Ger\u00e4t ist sichtbar f\u00fcr "
							+ millisUntilFinished / 1000L + " Sec.");
					// if the bluetooth devices which should paired are changed
					// update the devices list view
					if (devices.size() != controller.pairdDevices().size()) {
						// Rebuilt only when the number of paired devices differs from the number
						// of shown entries.
						devices.clear();
						updateDeviceList(activity, controller,
								pairdDevicesListView, devices);
					}
					TCCLog.debugMsg("BT Visibile: %1$s", BluetoothController
							.getAdapter().isDiscovering());
				}

				@Override
				public void onFinish() {
					// make the progress bar invisible and reset
					progressbar.setVisibility(View.GONE);
					image.setVisibility(View.GONE);
					bluetoothImageText.setVisibility(View.GONE);

					bluetoothText.setText("Ger\u00e4t ist nicht sichtbar.");
					// Unchecking fires the toggle listener below, which cancels the already
					// finished timer and hides the same views again; afterwards the list is
					// rebuilt once.
					bluetoothVisiblityButton.setChecked(false);
					devices.clear();
					updateDeviceList(activity, controller, pairdDevicesListView, devices);
				}

				// Appends to the given list, so callers clear it first; a new ArrayAdapter
				// replaces the old one on every rebuild.
				public void updateDeviceList(final Activity activity,
						final BluetoothController controller,
						final ListView pairdDevicesListView,
						final List<String> devices) {
					// update devices list
					Iterator<BluetoothDevice> iterator = controller
							.pairdDevices().iterator();
					while (iterator.hasNext()) {
						BluetoothDevice bluetoothDevice = iterator.next();
						String name = bluetoothDevice.getName() + " ("
								+ bluetoothDevice.getAddress() + ")";
						devices.add(name);
					}
					// Building the new list view with all available
					// paired Bluetooth devices.
					ArrayAdapter<String> newAdapter = new ArrayAdapter<String>(
							activity, android.R.layout.simple_list_item_1,
							devices);
					pairdDevicesListView.setAdapter(newAdapter);
				}
			};

			bluetoothVisiblityButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// if the is visibility toggle button check then
							// start the device visibility counter
							if (isChecked) {
								// The timer starts before the views are shown and before the
								// controller is asked through setDeviceVisible; unchecking cancels
								// it and, unlike onFinish, leaves the device list as it is.
								countDownTimer.start();
								progressbar.setVisibility(View.VISIBLE);
								image.setVisibility(View.VISIBLE);
								bluetoothImageText.setVisibility(View.VISIBLE);
								// send request to device and bluetooth
								// controller to do the visibility
								controller.setDeviceVisible(100);
							} else {
								// make the progress bar invisible and reset
								countDownTimer.cancel();
								progressbar.setVisibility(View.GONE);
								image.setVisibility(View.GONE);
								bluetoothImageText.setVisibility(View.GONE);
								bluetoothText
										.setText("Ger\u00e4t ist nicht sichtbar.");
							}

						}
					});

			penPairAlert.setContentListView(view);

			// If the back button was used
			penPairAlert.setPositiveButton(R.string.back,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});

			// Create the dialogue
			penPairAlert.create().show();
		} else {
			ToastUtils.showToast(activity, "Bluetooth is not supported at device");
		}
	}
}
