/*
 * Builds the proxy settings dialog from PenClientSettings.INSTANCE. The toggle, address and port
 * fields are filled from the stored NetProxySettingsDefault. ProxyToggleListener keeps the two
 * fields enabled only while the toggle is on, and ProxySaveListener or ProxyCancelListener handle
 * the buttons. proxySettings() is also called by ProxySaveListener to reopen a fresh dialog after
 * invalid input.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import de.telvitix.base.android.utils.net.NetProxySettingsDefault;
import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

class ProxySettingsClickListener implements View.OnClickListener {
	private final Activity activity;

	ProxySettingsClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		proxySettings();

	}

	void proxySettings() {
		LayoutInflater factoryProxy = LayoutInflater.from(activity);
		View viewProxy = factoryProxy.inflate(
				R.layout.android_menu_proxy_settings, null);

		CustomDialog.Builder alertProxy = new CustomDialog.Builder(activity);
		alertProxy.setTitle(R.string.proxy_settings);
		alertProxy.setIcon(R.drawable.environment_information);
		alertProxy.setMessage(R.string.proxy_settings_description);
		alertProxy.setContentView(viewProxy);

		final EditText proxyAddress = (EditText) viewProxy
				.findViewById(R.id.proxyAddress);
		final EditText proxyPort = (EditText) viewProxy
				.findViewById(R.id.proxyPort);
		final ToggleButton proxyToggle = (ToggleButton) viewProxy
				.findViewById(R.id.aktive);

		NetProxySettingsDefault proxy = PenClientSettings.INSTANCE.getProxySettings();

		// Field enabling follows the stored flag once here, because the toggle listener is
		// attached only afterwards and does not fire for this setChecked.
		proxyToggle.setChecked(proxy.isEnableProxy());
		if (proxyToggle.isChecked()) {
			proxyAddress.setEnabled(true);
			proxyPort.setEnabled(true);
		} else {
			proxyAddress.setEnabled(false);
			proxyPort.setEnabled(false);
		}

		// A null host or port leaves the field as inflated; a stored port is shown in decimal,
		// e.g. 8080 as "8080".
		if (proxy.getProxyHost() != null) {
			proxyAddress.setText(proxy.getProxyHost());
		}

		if (proxy.getProxyPort() != null) {
			proxyPort.setText(proxy.getProxyPort().toString());
		}

		proxyToggle
				.setOnCheckedChangeListener(new ProxyToggleListener(this, proxyAddress, proxyPort));
		alertProxy.setPositiveButton(R.string.save, new ProxySaveListener(this, proxyAddress, proxyPort, proxyToggle, activity));

		alertProxy.setNegativeButton(R.string.cancel, new ProxyCancelListener(this));

		CustomDialog dialog = alertProxy.create();
		dialog.show();
	}

}
