/*
 * Validates and saves the proxy dialog. With the proxy toggle on, address and port must both be
 * filled and the port must parse as an Integer. Any failure reopens the proxy dialog through
 * owner.proxySettings() and shows an alert. With the toggle off, the values are saved without
 * checks. The settings go as a new NetProxySettingsDefault to PenClientSettings.INSTANCE.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ToggleButton;

import de.telvitix.base.android.utils.net.NetProxySettingsDefault;
import de.telvitix.base.android.utils.string.StringUtils;
import de.telvitix.base.android.utils.ui.popup.AlertUtils;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

class ProxySaveListener implements DialogInterface.OnClickListener {
	final ProxySettingsClickListener owner;
	private final EditText proxyAddress;
	private final EditText proxyPort;
	private final ToggleButton proxyToggle;
	private final Activity activity;

	ProxySaveListener(ProxySettingsClickListener owner, EditText proxyAddress, EditText proxyPort,
            ToggleButton proxyToggle, Activity activity) {
		this.owner = owner;
		this.proxyAddress = proxyAddress;
		this.proxyPort = proxyPort;
		this.proxyToggle = proxyToggle;
		this.activity = activity;
	}

	/**
	 * An empty port, or one that is no number while the proxy is off, is saved as 0.
	 */
	public void onClick(DialogInterface dialog, int which) {
		String proxyAddressValue = proxyAddress.getText().toString();
		String proxyPortValue = proxyPort.getText().toString();

		// Starting value of the port, e.g. "8080" parses to 8080 while "80a" leaves 0 here.
		Integer pPort = 0;

		if (!proxyPortValue.equals("")) {
			try {
				pPort = Integer.valueOf(proxyPortValue);
			} catch (NumberFormatException e) {
				// Checked below while the proxy is on; otherwise saved as 0
			}
		}

		if (proxyToggle.isChecked()) {
			boolean addressFilled;
			boolean portFilled;

			if (proxyAddressValue == null
					|| StringUtils.isEmpty(proxyAddressValue)) {
				addressFilled = false;
			} else {
				addressFilled = true;
			}

			if (StringUtils.isEmpty(proxyPortValue)) {
				portFilled = false;
			} else {
				portFilled = true;
			}

			// on invalid input the proxy dialog is opened again
			if (!addressFilled && !portFilled) {
				// proxySettings reloads its fields from the stored settings, so the alert appears
				// over a new dialog and the rejected input is not carried over.
				owner.proxySettings();
				AlertUtils
						.showAlert(
								activity,
								activity.getString(R.string.proxy_msg_fill_all_field),
								false);
				return;
			} else if (!addressFilled) {
				owner.proxySettings();
				AlertUtils
						.showAlert(
								activity,
								activity.getString(R.string.proxy_msg_proxy_address_field),
								false);
				return;
			} else if (!portFilled) {
				owner.proxySettings();
				AlertUtils.showAlert(activity,
						activity.getString(R.string.proxy_msg_port_field),
						false);
				return;
			} else {
				try {
					// Parsed again so that a non-numeric port is rejected while the proxy is on;
					// the earlier parse failure was only ignored.
					pPort = Integer.valueOf(proxyPortValue);
				} catch (NumberFormatException e) {
					owner.proxySettings();
					AlertUtils
							.showAlert(
									activity,
									activity.getString(R.string.proxy_msg_port_contains_no_number),
									false);
					return;
				}
			}
		}
		// The address is stored as typed even with the proxy off, so it is shown again when the
		// dialog next opens.
		NetProxySettingsDefault proxySetting = new NetProxySettingsDefault();
		proxySetting.setEnableProxy(proxyToggle.isChecked());
		proxySetting.setProxyHost(proxyAddressValue);
		proxySetting.setProxyPort(pPort);
		PenClientSettings.INSTANCE.setProxySettings(proxySetting);
		// Dismissed only on the success path; each failure branch returns before this.
		dialog.dismiss();
	}
}
