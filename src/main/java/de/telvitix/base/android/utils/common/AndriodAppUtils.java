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
	public static String getVersionNameFromManifest(Context activity) throws PackageManager.NameNotFoundException {
		PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		String versionName = pinfo.versionName;
		return versionName;
	}
	
	/**
	 * Laden der VersionNumber aus der Manifes Datei 
	 * @throws NameNotFoundException 
	 */
	public static int getVersionNumberFromManifest(Context activity) throws PackageManager.NameNotFoundException {
		PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		int versionNumber = pinfo.versionCode;
		return versionNumber;
	}
	
	/**
	 * Gibt die UniqueDeviceID zurück.
	 */
	public static String getUniqueDeviceID(Context activity) {
		String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return android_id;
	}
}
