/*
 * Shows the setup guide in place of the main tabs. The constructor takes the activity, the action
 * bar and the main pager. show clears the action bar tabs and then builds four guide tabs on the
 * guideTabs pager. Each tab gets arguments with size 4 and its zero-based position in the order it
 * is added. BaseGuideView uses these arguments for back and next navigation. The static action bar
 * and guide pager let BaseGuideView switch back to the main tabs.
 */
package de.telvitix.dps.penclient.android.view.guide;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.view.StartView;
import de.telvitix.dps.penclient.android.view.TabView;

public class PenClientGuide {

	private final SherlockFragmentActivity startView;
	
	public static ActionBar mActionBar;
	private ViewPager mainPager;
	private TabView.TabsAdapter mTabsAdapter;
	/**
	 * Static so that BaseGuideView.loadMainTabs can hide it; it stays null until createGuideTabs
	 * runs.
	 */
	public static ViewPager guidePager;
	
	
	public PenClientGuide(StartView startView,ActionBar mActionBar, ViewPager mainPager){
		this.startView = startView;
		PenClientGuide.mActionBar= mActionBar;
		this.mainPager = mainPager;
		
	}
	
	public void show(){
		
		// Removing the existing tabs first leaves only the four guide tabs in the action bar.
		PenClientGuide.mActionBar.removeAllTabs();
		
		createGuideTabs();
	}
	
	public void createGuideTabs(){
		
		// Only one pager is visible at a time; loadMainTabs reverses this swap.
		mainPager.setVisibility(View.GONE);
		
		guidePager= (ViewPager)startView.findViewById(
				R.id.guideTabs);
		
		guidePager.setVisibility(View.VISIBLE);
		
		mTabsAdapter = new TabView.TabsAdapter(startView, guidePager);
		
		Bundle welcome = new Bundle();
		// The size must equal the number of tabs added here. Positions 0 to 3 must follow the add
		// order, or back and next will select the wrong tab.
		welcome.putInt(BaseGuideView.TAB_SIZE_BUNDLE, 4);
		welcome.putInt(BaseGuideView.TAB_POSITION_BUNDLE, 0);
		mTabsAdapter.addTab(mActionBar.newTab().setIcon(R.drawable.information2)
				.setText("Willkommen"), WelcomeGuideTab.class, welcome);
		
		Bundle settings = new Bundle();
		settings.putInt(BaseGuideView.TAB_SIZE_BUNDLE, 4);
		settings.putInt(BaseGuideView.TAB_POSITION_BUNDLE, 1);
		mTabsAdapter.addTab(mActionBar.newTab().setIcon(R.drawable.gear)
				.setText("Einstellung"), SettingGuideTab.class, settings);
		
		Bundle bluetoothPair = new Bundle();
		bluetoothPair.putInt(BaseGuideView.TAB_SIZE_BUNDLE, 4);
		bluetoothPair.putInt(BaseGuideView.TAB_POSITION_BUNDLE, 2);
		mTabsAdapter.addTab(mActionBar.newTab().setIcon(R.drawable.bluetooth_icon)
				.setText("Digital Pen"), BluetoothPairTab.class, bluetoothPair);
		
		Bundle finish = new Bundle();
		finish.putInt(BaseGuideView.TAB_SIZE_BUNDLE, 4);
		finish.putInt(BaseGuideView.TAB_POSITION_BUNDLE, 3);
		mTabsAdapter.addTab(mActionBar.newTab().setIcon(R.drawable.check)
				.setText("Fertig"), FinishGuideTab.class, finish);
		
		
	}
	
}
