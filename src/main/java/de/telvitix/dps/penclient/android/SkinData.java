package de.telvitix.dps.penclient.android;

import android.content.Context;

import de.telvitix.base.android.utils.common.TCCLog;

/**
 * Skin data base class; the concrete implementation is resolved by package
 * name.
 * 
 */
public abstract class SkinData {

	/**
	 * Holds the last resolved URL for all three getters, so each call overwrites what another
	 * getter stored. Starts empty, which is what a failed lookup returns.
	 */
	private static String SERVER_URL = "";

	/**
	 * Loads packageName + ".SkinDataImpl" by reflection. The app package must contain that
	 * subclass with a public no-arg constructor. On any failure the error is logged and an empty
	 * string is returned, not the URL another getter stored.
	 */
	public static String getPenServerUrlGPS(final Context context) {
		try {
			if (SERVER_URL != null) {
				final String packageName = context.getPackageName();

				TCCLog.debugMsg("Package Name: %1$s", packageName);
				final Class<? extends SkinData> skinDataClass = (Class<? extends SkinData>) Class
						.forName(packageName + ".SkinDataImpl");
				SkinData skinDataInstance = skinDataClass.newInstance();
				// A new instance is created on every call; nothing is cached but the resulting
				// string.
				SERVER_URL = skinDataInstance.getServerUrlGPS(context);
			}
		} catch (final Exception e) {
			TCCLog.warnMsg(e, "Unable to resolve PenServer URL");
			SERVER_URL = "";
		}
		return SERVER_URL;
	}
	public static String getPenServerUrlBlank(final Context context) {
		try {
			if (SERVER_URL != null) {
				final String packageName = context.getPackageName();

				TCCLog.debugMsg("Package Name: %1$s", packageName);
				final Class<? extends SkinData> skinDataClass = (Class<? extends SkinData>) Class
						.forName(packageName + ".SkinDataImpl");
				SkinData skinDataInstance = skinDataClass.newInstance();
				SERVER_URL = skinDataInstance.getServerUrlBlank(context);
			}
		} catch (final Exception e) {
			TCCLog.warnMsg(e, "Unable to resolve PenServer URL");
			SERVER_URL = "";
		}
		return SERVER_URL;
	}
	public static String getPenServerUrl(final Context context) {
		try {
			if (SERVER_URL != null) {
				final String packageName = context.getPackageName();

				TCCLog.debugMsg("Package Name: %1$s", packageName);
				final Class<? extends SkinData> skinDataClass = (Class<? extends SkinData>) Class
						.forName(packageName + ".SkinDataImpl");
				SkinData skinDataInstance = skinDataClass.newInstance();
				SERVER_URL = skinDataInstance.getServerUrl(context);
			}
		} catch (final Exception e) {
			TCCLog.warnMsg(e, "Unable to resolve PenServer URL");
			SERVER_URL = "";
		}
		return SERVER_URL;
	}

	/**
	 * Each app skin supplies its own URLs through these three methods.
	 */
	public abstract String getServerUrlGPS(final Context context);
	public abstract String getServerUrlBlank(final Context context);
	public abstract String getServerUrl(final Context context);

}
