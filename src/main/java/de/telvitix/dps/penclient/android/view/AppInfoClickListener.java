/*
 * Shows an information dialog when its view is clicked. It inflates a layout, turns one text field
 * into a link and fills another with the version name read from the manifest. It then shows the
 * result in a CustomDialog whose positive button is an AppInfoCloseListener that only dismisses
 * it. Each click builds a new view and dialog, so nothing is kept between clicks.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.telvitix.base.android.utils.common.AndriodAppUtils;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.html.HtmlUtils;
import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.dps.penclient.R;

class AppInfoClickListener implements View.OnClickListener  {
	private final Activity activity;

	AppInfoClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		LayoutInflater appInfoFactory = LayoutInflater.from(activity);
		// Inflated with a null parent because the view is handed to the dialog as its content
		// below.
		View infoView = appInfoFactory.inflate(
				R.layout.android_menu_version_information, null);

		CustomDialog.Builder alertInfo = new CustomDialog.Builder(activity);
		alertInfo.setTitle(R.string.app_infos);
		alertInfo.setIcon(R.drawable.information2);
		alertInfo.setContentView(infoView);

		final TextView homepage = (TextView) infoView
				.findViewById(R.id.homepage_link);
		HtmlUtils.setAsLink(homepage, "www.vendor.example");

		// version number
		final TextView versionNumber = (TextView) infoView
				.findViewById(R.id.app_version_number);
		// Starts empty, so the field is set to an empty text when the manifest lookup throws; that
		// failure is only logged.
		String versionNameFromManifest = "";
		try {
			versionNameFromManifest = AndriodAppUtils
					.getVersionNameFromManifest(activity);
		} catch (PackageManager.NameNotFoundException e) {
			TCCLog.warnMsg(e, "App version number cant be found.");
		}
		versionNumber.setText(versionNameFromManifest);

		alertInfo.setPositiveButton(R.string.ok, new AppInfoCloseListener(this));

		CustomDialog dialog = alertInfo.create();
		dialog.show();
	}
}
