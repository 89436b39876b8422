/*
 * Stores and reads the app's user settings in Android shared preferences through one enum
 * instance. Each group of settings lives in its own named preferences file. That file is opened
 * afresh from ContextHandler's context on every call, so this object caches no values, and each
 * getter returns the stored value or a fixed default. Every write goes through
 * DataStoreUtils.doPreferencesEditorTransaction, with an anonymous DataStoreTransaction that puts
 * the keys. Some setters add a side effect after the write: notifying registered listeners, asking
 * PenClientModel to delete cache, or starting the folder poll.
 */
package de.telvitix.dps.penclient.android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.base.android.utils.gps.GPSActivationTime;
import de.telvitix.base.android.utils.net.NetProxySettingsDefault;
import de.telvitix.base.android.utils.store.DataStoreTransaction;
import de.telvitix.base.android.utils.store.DataStoreUtils;
import de.telvitix.dps.penclient.PenClientActionReceiver;
import de.telvitix.dps.penclient.android.controller.Transaction;
import de.telvitix.dps.penclient.android.controller.SettingsChangedEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An enum with one constant, so INSTANCE is the only instance and owns the one listener list for
 * the process.
 */
public enum PenClientSettings {

	INSTANCE;

	/**
	 * ArrayList keeps duplicates, so a listener added twice is called twice for each change.
	 */
	private final List<SettingsChangedEventListener> settingsChangedListener = new ArrayList<SettingsChangedEventListener>();

	public void addSettingsChangedListener(SettingsChangedEventListener listener) {
		settingsChangedListener.add(listener);
	}

	/**
	 * Calls the listeners in the order they were added. Only setAutostartSetting,
	 * setBluetoothAutostartSettings and setGuideSettings call this; the other setters store values
	 * without notifying anyone.
	 */
	private void raiseSettingsChangedListener() {
		for (SettingsChangedEventListener listener : settingsChangedListener) {
			listener.settingsChanged();
		}
	}

	/**
	 * ArrayList.remove drops only the first matching entry, so a listener registered twice needs
	 * two removals.
	 */
	public void removeSettingsChangedListener(SettingsChangedEventListener listener) {
		settingsChangedListener.remove(listener);
	}

    /**
     * Each PREFS_ or _SETTINGS constant names a preferences file, and the constants grouped with
     * it name keys inside that file.
     */
    private static final String PREFS_SETTING_PROXY = "proxySetting";
    //Caching
    private static final String CACHING_SETTINGS = "prefs_caching_settings";
    private static final String CACHING_ACTIV = "cahing_activ";
    private static final String CACHING_RECORDS = "cahing_records_activ";
    //GPS
    private static final String GPS_USERNAME = "prefs_gps_username";
    private static final String GPS_PASSWORD = "prefs_gps_password";
    /**
     * Holds the same string as GPS_START_DATE; this one names the preferences file and the other
     * names a key inside it.
     */
    private static final String PREFS_GPS_DATE = "gps_start";
    private static final String GPS_SENDING_INTERVAL = "gps_sending_interval";
    private static final String GPS_START_DATE = "gps_start";
    private static final String GPS_END_DATE = "gps_end";
    private static final String GPS_DATE_ACTIV = "gps_activ_date";
    private static final String PREFS_GPS_SETTINGS = "prefs_gps_settings";
    private static final String PREFS_GPS_USER_SETTINGS = "prefs_gps_user_settings";
    private static final String GPS_ACTIV = "gps_activ";
    private static final String GPS_MONDAY = "gps_monday";
    private static final String GPS_TUESDAY = "gps_tuesday";
    private static final String GPS_WEDNESDAY = "gps_wednesday";
    private static final String GPS_THURSDAY = "gps_thursday";
    private static final String GPS_FRIDAY = "gps_friday";
    private static final String GPS_SATURDAY = "gps_saturday";
    private static final String GPS_SUNDAY = "gps_sunday";


    private static final String PREFS_SETTING_APP_AUTOSTART = "autoSetting";
    private static final String APP_AUTOSTART_ENABLE = "autoStart";

    private static final String PREFS_SETTING_BLUETOOTH_AUTOSTART = "bluetoothAutoSetting";
    private static final String BLUETOOTH_AUTOSTART_ENABLE = "bluetoothautoStart";
    /**
     * Holds the same string as PREFS_SETTING_BLUETOOTH_SERVER; that one names the file and this
     * one names the key inside it.
     */
    private static final String BLUETOOTH_SERVER_ENABLED =  "bluetoothServer";

    private static final String PREFS_SETTING_BLUETOOTH_SERVER = "bluetoothServer";


    private static final String PREFS_SENDING_INTERVAL = "PrefsendingInterval";
    private static final String SENDING_INTERVAL = "sendingInterval";

    private static final String PREFS_SETTING_GUIDE = "guideSettings";
    private static final String GUIDE_ENABLE = "guideSettingsEnable";

    private static final String PREFS_ROOT_FOLDER = "PrefrootFolder";
    private static final String ROOT_FOLDER = "rootFolder";

    private static final String PREFS_DIR_SUCCESS = "dirSuccess";
    private static final String DIR_SUCCESS_ENABLE = "dirSuccessEnable";

    //VIBRATION_OPTION
    private static final String PREFS_VIBRATION_OPTION = "PrefVibrationOption";
    private static final String VIBRATION_OPTION = "VibrationOption";

    //SETUP_CHECKED
    private static final String PREFS_SETUP_CHECKED = "PrefSetupChecked";
    private static final String SETUP_CHECKED = "SetupChecked";



    private static final String PROXY_ENABLED = "proxyEnabled";
    private static final String PROXY_ADDRESS = "proxyAddress";
    private static final String PROXY_PORT = "proxyPort";

    /**
     * Defaults to true, so caching counts as active until setCachingSettings stores false.
     */
    public boolean isCachingActiv() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(CACHING_SETTINGS, Context.MODE_PRIVATE);
		return setting.getBoolean(CACHING_ACTIV, true);
	}

    /**
     * Returns 50 when no value has been stored yet.
     */
    public int getCachingRecords() {
        SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(CACHING_SETTINGS, Context.MODE_PRIVATE);
        return setting.getInt(CACHING_RECORDS, 50);
    }

	/**
	 * Both values are written in one transaction into the caching file.
	 */
	public void setCachingSettings(final boolean deleteCacheActive, final int records) {
		DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), CACHING_SETTINGS, new DataStoreTransaction() {
			@Override
			public void doTransaction(Editor editor) {
				editor.putBoolean(CACHING_ACTIV, deleteCacheActive);
				editor.putInt(CACHING_RECORDS, records);
			}
		});
		// Only a true flag makes PenClientModel run cachingDeleter, and only after the values have
		// been passed to the transaction; false just stores the values.
		if (deleteCacheActive)
			PenClientModel.INSTANCE.cachingDeleter();
	}

	public boolean getAutostartSetting() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_SETTING_APP_AUTOSTART, Context.MODE_PRIVATE);
		return setting.getBoolean(APP_AUTOSTART_ENABLE, false);
	}

	/**
	 * Stores the flag and then notifies the listeners once the transaction call has returned.
	 */
	public void setAutostartSetting(final boolean autostart) {
		DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_SETTING_APP_AUTOSTART, new DataStoreTransaction() {
			@Override
			public void doTransaction(Editor editor) {
				editor.putBoolean(APP_AUTOSTART_ENABLE, autostart);
			}
		});
		raiseSettingsChangedListener();
	}

	/**
	 * Builds a new NetProxySettingsDefault from the proxy file on every call. A missing host stays
	 * null, and a missing enabled flag reads as false.
	 */
	public NetProxySettingsDefault getProxySettings() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_SETTING_PROXY, Context.MODE_PRIVATE);
        NetProxySettingsDefault proxy = new NetProxySettingsDefault();
        proxy.setEnableProxy(setting.getBoolean(PROXY_ENABLED, false));
        proxy.setProxyHost(setting.getString(PROXY_ADDRESS, null));
        // Example: a stored 8080 gives port 8080, while a missing key or a stored 0 gives a null
        // port.
        int proxyPort = setting.getInt(PROXY_PORT, 0);
        if (proxyPort != 0) {
            proxy.setProxyPort(proxyPort);
        } else {
            proxy.setProxyPort(null);
        }
		return proxy;
	}

    /**
     * Defaults to false until setBluetoothAutostartSettings stores a value.
     */
    public boolean getBluetoothAutostartSetting() {
        SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_SETTING_BLUETOOTH_AUTOSTART, Context.MODE_PRIVATE);
        return setting.getBoolean(BLUETOOTH_AUTOSTART_ENABLE, false);
    }

    public void setBluetoothAutostartSettings(final boolean autostart) {
        DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_SETTING_BLUETOOTH_AUTOSTART, new DataStoreTransaction() {
            @Override
            public void doTransaction(Editor editor) {
                editor.putBoolean(BLUETOOTH_AUTOSTART_ENABLE, autostart);
            }
        });
        raiseSettingsChangedListener();
    }

    /**
     * Defaults to true, so the guide is on until false is stored.
     */
    public boolean getGuideSetting() {
        SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_SETTING_GUIDE, Context.MODE_PRIVATE);
        return setting.getBoolean(GUIDE_ENABLE, true);
    }

    public void setGuideSettings(final boolean guideEnabled) {
        DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_SETTING_GUIDE, new DataStoreTransaction() {
            @Override
            public void doTransaction(Editor editor) {
                editor.putBoolean(GUIDE_ENABLE, guideEnabled);
            }
        });
        raiseSettingsChangedListener();
    }


    /**
     * Defaults to 5. setSendingInterval stores any int without a range check.
     */
    public int getSendingInterval() {
        SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_SENDING_INTERVAL, Context.MODE_PRIVATE);
        return setting.getInt(SENDING_INTERVAL, 5);
    }

    /**
     * Unlike the autostart and guide setters, this setter notifies no listeners.
     */
    public void setSendingInterval(final int min) {
        DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_SENDING_INTERVAL, new DataStoreTransaction() {
            @Override
            public void doTransaction(Editor editor) {
                editor.putInt(SENDING_INTERVAL, min);
            }
        });
    }

    /**
     * Defaults to false until setFolderDirSuccess stores a value.
     */
    public boolean getFolderDirSuccess(){
        SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_DIR_SUCCESS, Context.MODE_PRIVATE);
        return setting.getBoolean(DIR_SUCCESS_ENABLE, false);
    }

    public void setFolderDirSuccess(final boolean success){
        DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_DIR_SUCCESS, new DataStoreTransaction() {
            @Override
            public void doTransaction(Editor editor) {
                editor.putBoolean(DIR_SUCCESS_ENABLE, success);
            }
        });
    }

	/**
	 * Replaces all three proxy keys in one transaction. The getters are called on proxy itself, so
	 * it must not be null.
	 */
	public void setProxySettings(final NetProxySettingsDefault proxy) {
		DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_SETTING_PROXY, new DataStoreTransaction() {
			@Override
			public void doTransaction(Editor editor) {
				editor.putBoolean(PROXY_ENABLED, proxy.isEnableProxy());
				editor.putString(PROXY_ADDRESS, proxy.getProxyHost());
				// 0 stands for "no port", as read back in getProxySettings
				editor.putInt(PROXY_PORT, proxy.getProxyPort() != null ? proxy.getProxyPort() : 0);
			}

		});
	}

    /**
     * Stores the Bluetooth folder root, then starts PenClientActionReceiver.FOLDER_POLL. The poll
     * is started on every call, even when dir matches the stored value.
     */
    public void setBluetoothFolderDirRoot(final String dir){
        Context context = ContextHandler.getContext();
        DataStoreUtils.doPreferencesEditorTransaction(context, PREFS_ROOT_FOLDER
                , new DataStoreTransaction() {
            @Override
            public void doTransaction(Editor editor) {
                editor.putString(ROOT_FOLDER, dir);
            }

        });
        PenClientActionReceiver.FOLDER_POLL.start();
    }

    /**
     * Returns null when no root has ever been stored.
     */
    public String getBluetoothFolderDirRoot(){
        SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_ROOT_FOLDER, Context.MODE_PRIVATE);
        return setting.getString(ROOT_FOLDER, null);
    }

    /**
     *
     * @param bluetoohServer true wen activ
     *
     */
    public void setBluetoohServerSettings(final boolean bluetoohServer){
        DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_SETTING_BLUETOOTH_SERVER
                , new DataStoreTransaction() {
            @Override
            public void doTransaction(Editor editor) {
                editor.putBoolean(BLUETOOTH_SERVER_ENABLED, bluetoohServer);
            }
        });

    }

    /**
     * Defaults to false until setBluetoohServerSettings stores a value.
     */
    public boolean getBluetoohServerSettings(){
        SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_SETTING_BLUETOOTH_SERVER, Context.MODE_PRIVATE);
        return setting.getBoolean(BLUETOOTH_SERVER_ENABLED, false);
    }

    public void setVibrationOption(final int vibrationOptionValue){
        DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_VIBRATION_OPTION
                , new DataStoreTransaction() {
            @Override
            public void doTransaction(Editor editor) {
                editor.putInt(VIBRATION_OPTION, vibrationOptionValue);
            }
        });
    }

    public int getVibrationOption() {
        SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_VIBRATION_OPTION, Context.MODE_PRIVATE);
        // Defaults to VIBRATE_ALLWAYS when the value was never stored.
        return setting.getInt(VIBRATION_OPTION, Transaction.VIBRATE_ALLWAYS);
    }

    /**
     * Stores the flag without notifying listeners.
     */
    public void setSetupState(final boolean setupChecked){
        DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_SETUP_CHECKED
                , new DataStoreTransaction() {
            @Override
            public void doTransaction(Editor editor) {
                editor.putBoolean(SETUP_CHECKED, setupChecked);
            }
        });
    }

    /**
     * Defaults to true, so a device with no stored value reports the setup as checked.
     */
    public boolean getSetupState() {
        SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_SETUP_CHECKED, Context.MODE_PRIVATE);
        return setting.getBoolean(SETUP_CHECKED, true);
    }

    /**
     * The day flags are read from the PREFS_GPS_SETTINGS file, the time window from the
     * PREFS_GPS_DATE file where setGPSActivationDate writes it. A missing start or end time
     * reads as 0.
     */
    public GPSActivationTime getGPSTime() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences dateSetting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_DATE, Context.MODE_PRIVATE);
		boolean monday = setting.getBoolean(GPS_MONDAY, false);
		boolean tuesday = setting.getBoolean(GPS_TUESDAY, false);
		boolean wednesday = setting.getBoolean(GPS_WEDNESDAY, false);
		boolean thursday = setting.getBoolean(GPS_THURSDAY, false);
		boolean friday = setting.getBoolean(GPS_FRIDAY, false);
		boolean saturday = setting.getBoolean(GPS_SATURDAY, false);
		boolean sunday = setting.getBoolean(GPS_SUNDAY, false);
		boolean timeActive = dateSetting.getBoolean(GPS_DATE_ACTIV, false);
		long startTime = dateSetting.getLong(GPS_START_DATE, 0);
		long endTime = dateSetting.getLong(GPS_END_DATE, 0);

		// The array starts with Sunday: index 0 is Sunday, index 1 is Monday, and so on up to
		// index 6, Saturday. setGPSSetting takes the days Monday first and Sunday last. The master
		// GPS_ACTIV flag is not read here.
		return new GPSActivationTime(new boolean[] { sunday, monday, tuesday, wednesday, thursday, friday, saturday }, timeActive,
				startTime, endTime);
	}

	/**
	 * Username and password default to empty strings, not to null.
	 */
	public String getGPSUserNameSetting() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_USER_SETTINGS, Context.MODE_PRIVATE);
		return setting.getString(GPS_USERNAME, "");
	}

	public String getGPSUserPasswordSetting() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_USER_SETTINGS, Context.MODE_PRIVATE);
		return setting.getString(GPS_PASSWORD, "");
	}

	/**
	 * Defaults to 60. The same key is written both by setGPSIntervallSetting and by
	 * setGPSUserSetting.
	 */
	public int getGPSIntervallSetting() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_USER_SETTINGS, Context.MODE_PRIVATE);
		return setting.getInt(GPS_SENDING_INTERVAL, 60);
	}

	public void setGPSIntervallSetting(final int intervall) {
		DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_GPS_USER_SETTINGS,
				new DataStoreTransaction() {

					@Override
                    public void doTransaction(Editor editor) {
						editor.putInt(GPS_SENDING_INTERVAL, intervall);
					}
				});
	}

	/**
	 * Also overwrites the interval, so this call replaces any value set earlier through
	 * setGPSIntervallSetting.
	 */
	public void setGPSUserSetting(final String username, final String password, final int intervall) {
		DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_GPS_USER_SETTINGS,
				new DataStoreTransaction() {

					@Override
                    public void doTransaction(Editor editor) {
						editor.putString(GPS_USERNAME, username);
						editor.putString(GPS_PASSWORD, password);
						editor.putInt(GPS_SENDING_INTERVAL, intervall);
					}
				});
	}

	/**
	 * Returns 0 when no window has been stored, as does getGPSActivationDateEnd.
	 */
	public long getGPSActivationDateStart() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_DATE, Context.MODE_PRIVATE);
		return setting.getLong(GPS_START_DATE, 0);
	}

	public long getGPSActivationDateEnd() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_DATE, Context.MODE_PRIVATE);
		return setting.getLong(GPS_END_DATE, 0);
	}

	public boolean getGPSActivationDate() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_DATE, Context.MODE_PRIVATE);
		return setting.getBoolean(GPS_DATE_ACTIV, false);
	}

	/**
	 * Writes the start, the end and the active flag together; getGPSTime reads the same three
	 * keys.
	 */
	public void setGPSActivationDate(final long startDate, final long endDate, final boolean activ) {
		DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_GPS_DATE, new DataStoreTransaction() {

			@Override
            public void doTransaction(Editor editor) {
				editor.putLong(GPS_START_DATE, startDate);
				editor.putLong(GPS_END_DATE, endDate);
				editor.putBoolean(GPS_DATE_ACTIV, activ);
			}
		});
	}

	/**
	 * Reads the master GPS switch, which defaults to false; setGPSSetting stores it together with
	 * the day flags.
	 */
	public boolean getGPSActivSettings() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_SETTINGS, Context.MODE_PRIVATE);
		return setting.getBoolean(GPS_ACTIV, false);
	}

	/**
	 * Each day getter reads one flag from the GPS settings file and defaults to false.
	 */
	public boolean getGPSMondaySettings() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_SETTINGS, Context.MODE_PRIVATE);
		return setting.getBoolean(GPS_MONDAY, false);
	}

	public boolean getGPSTuesdaySettings() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_SETTINGS, Context.MODE_PRIVATE);
		return setting.getBoolean(GPS_TUESDAY, false);
	}

	public boolean getGPSWednesdaySettings() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_SETTINGS, Context.MODE_PRIVATE);
		return setting.getBoolean(GPS_WEDNESDAY, false);
	}

	public boolean getGPSThursdaySettings() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_SETTINGS, Context.MODE_PRIVATE);
		return setting.getBoolean(GPS_THURSDAY, false);
	}

	public boolean getGPSFridaySettings() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_SETTINGS, Context.MODE_PRIVATE);
		return setting.getBoolean(GPS_FRIDAY, false);
	}

	public boolean getGPSSaturdaySettings() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_SETTINGS, Context.MODE_PRIVATE);
		return setting.getBoolean(GPS_SATURDAY, false);
	}

	public boolean getGPSSundaySettings() {
		SharedPreferences setting = ContextHandler.getContext().getSharedPreferences(PREFS_GPS_SETTINGS, Context.MODE_PRIVATE);
		return setting.getBoolean(GPS_SUNDAY, false);
	}

	/**
	 * Writes the master switch and all seven day flags in one transaction, so every call replaces
	 * all eight stored values.
	 */
	public void setGPSSetting(final boolean activ, final boolean monday, final boolean tuesday, final boolean wednesday,
			final boolean thursday, final boolean friday, final boolean saturday, final boolean sunday) {
		DataStoreUtils.doPreferencesEditorTransaction(ContextHandler.getContext(), PREFS_GPS_SETTINGS, new DataStoreTransaction() {

			@Override
            public void doTransaction(Editor editor) {
				editor.putBoolean(GPS_ACTIV, activ);
				editor.putBoolean(GPS_MONDAY, monday);
				editor.putBoolean(GPS_TUESDAY, tuesday);
				editor.putBoolean(GPS_WEDNESDAY, wednesday);
				editor.putBoolean(GPS_THURSDAY, thursday);
				editor.putBoolean(GPS_FRIDAY, friday);
				editor.putBoolean(GPS_SATURDAY, saturday);
				editor.putBoolean(GPS_SUNDAY, sunday);
			}
		});
	}
}
