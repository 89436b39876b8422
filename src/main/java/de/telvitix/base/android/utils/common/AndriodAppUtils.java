/*
 * Static helpers that read the app's own manifest version name and code from PackageManager, and
 * the device's ANDROID_ID from secure settings.
 */
package de.telvitix.base.android.utils.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class AndriodAppUtils {
	
	/**
	 * Laden des VersionName aus der Manifes Datei
	 * @throws NameNotFoundException 
	 */
	public static String getVersionNameFromManifest(Context context) throws PackageManager.NameNotFoundException {
		// Flags 0 fetch only the basic package info; NameNotFoundException propagates to the
		// caller.
		PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		return pinfo.versionName;
	}
	
	/**
	 * Laden der VersionNumber aus der Manifes Datei 
	 * @throws NameNotFoundException 
	 */
	public static int getVersionNumberFromManifest(Context context) throws PackageManager.NameNotFoundException {
		PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		return pinfo.versionCode;
	}
	
	/**
	 * Gibt die UniqueDeviceID zurück.
	 */
	public static String getUniqueDeviceID(Context context) {
		// ANDROID_ID comes from secure settings and changes on a factory reset.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
