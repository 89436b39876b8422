/*
 * Supplies the plain, blank and GPS server URLs by reading string resources through the given
 * Context.
 */
package de.telvitix.dps.penclient.logistic;

import android.content.Context;

import de.telvitix.dps.penclient.android.SkinData;

public class SkinDataImpl extends SkinData {
	
	@Override
	public String getServerUrl(Context context) {
		// Looked up on each call rather than cached.
		return(context.getString(R.string.server_url));
	}
	@Override
	public String getServerUrlBlank(Context context) {
		return(context.getString(R.string.server_url_blank));
	}
	@Override
	public String getServerUrlGPS(Context context) {
		return(context.getString(R.string.server_url_gps));
	}
}
