/*
 * The guide step for two autostart switches. It inflates the settings layout into the content
 * container. Each toggle starts from the value stored in PenClientSettings and writes every change
 * straight back to it. Static booleans mirror the toggle states. settingsChanged builds a fresh
 * settings view and adds it to content, without removing views added earlier.
 */
package de.telvitix.dps.penclient.android.view.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.controller.SettingsChangedEventListener;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

public class SettingGuideTab extends BaseGuideView implements SettingsChangedEventListener{

	/**
	 * These mirror the toggle states; they are set when the toggles are built and on each change.
	 */
	static boolean autostartToggleValue;
	static boolean bluetoothAutostartToggleValue;
	
	@Override
	public void settingsChanged() {
		View settingView = createSettings();

		content.addView(settingView);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View settingView = createSettings();
		
		content.addView(settingView);

	}

	public View createSettings() {


		TextView description = (TextView) view
				.findViewById(R.id.description);
		description.setText("Einstellungsmöglichkeiten:");
		description.setTextSize(20f);
		
		LayoutInflater settingInflater = LayoutInflater
				.from(getActivity());

		View settingView = settingInflater.inflate(
				R.layout.guide_tab_settings, null);

		
		
		ToggleButton autoStartToggle = (ToggleButton)settingView.findViewById(R.id.autostartToggle);
		// The toggle is set before its listener is attached, so setting the initial value does not
		// write the stored setting back.
		boolean autostartSetting = PenClientSettings.INSTANCE.getAutostartSetting();
		if(autostartSetting){
			autoStartToggle.setChecked(true);
			autostartToggleValue = true;
		}else {
			autoStartToggle.setChecked(false);
			autostartToggleValue = false;
		}
		// Each change is saved to PenClientSettings at once, so there is no separate save step.
		autoStartToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					autostartToggleValue = true;
					PenClientSettings.INSTANCE.setAutostartSetting(true);
				}else {
					PenClientSettings.INSTANCE.setAutostartSetting(false);
					autostartToggleValue = false;
				}
			}
		});
		
		ToggleButton bluetoothAutoStartToogle = (ToggleButton)settingView.findViewById(R.id.bluetoothToggle);
		boolean bluetoothAutoStartSetting = PenClientSettings.INSTANCE.getBluetoothAutostartSetting();
		if(bluetoothAutoStartSetting){
			bluetoothAutoStartToogle.setChecked(true);
			bluetoothAutostartToggleValue = true;
		}else {
			bluetoothAutoStartToogle.setChecked(false);
			bluetoothAutostartToggleValue = false;
		}
		// Same pattern for Bluetooth autostart, which is saved through
		// setBluetoothAutostartSettings.
		bluetoothAutoStartToogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					bluetoothAutostartToggleValue = true;
					PenClientSettings.INSTANCE.setBluetoothAutostartSettings(true);
				}else {
					bluetoothAutostartToggleValue=false;
					PenClientSettings.INSTANCE.setBluetoothAutostartSettings(false);
				}
			}
		});
		
		
		return settingView;
	}



}
