/*
 * A base fragment for each step of the setup guide. It inflates a shared layout whose content
 * container each subclass fills, and it reads the step's position and the step count from its
 * arguments. It then sets up the back and next buttons, which move the action bar's selected tab.
 * On the first step, back leaves the guide; on the last step, next leaves the guide. Leaving the
 * guide rebuilds the main tabs. Subclasses must call super.onActivityCreated first, because view,
 * content and tabPosition are only ready after it runs.
 */
package de.telvitix.dps.penclient.android.view.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.view.SettingsTab;
import de.telvitix.dps.penclient.android.view.TabView;
import de.telvitix.dps.penclient.android.view.tabs.AllStatesTab;
import de.telvitix.dps.penclient.android.view.tabs.FailTab;
import de.telvitix.dps.penclient.android.view.tabs.FinishTab;

public class BaseGuideView extends Fragment {

	/**
	 * Argument keys that PenClientGuide fills when it creates each guide tab. TAB_POSITION_BUNDLE
	 * holds the zero-based tab index.
	 */
	public static String TAB_POSITION_BUNDLE = "TAB_POSITION_BUNDLE";
	public static String TAB_SIZE_BUNDLE = "TAB_SIZE_BUNDLE";

	protected View view;
	protected LinearLayout content;

	/**
	 * tabPosition is one-based, so the first step is 1 and the last step equals tabSize.
	 */
	protected int tabPosition;
	protected int tabSize;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without attaching to the container, because the fragment framework adds the
		// returned view itself.
		view = inflater.inflate(R.layout.guide_tab_view, container, false);
		content = (LinearLayout) view.findViewById(R.id.content);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		// Converts the zero-based argument to a one-based position. For example, the welcome tab
		// passes 0 and becomes 1, and the finish tab passes 3 and becomes 4, which equals tabSize.
		this.tabPosition = args.getInt(TAB_POSITION_BUNDLE) + 1;
		this.tabSize = args.getInt(TAB_SIZE_BUNDLE);

		initNavigation();

	}

	private void initNavigation() {
		
		TCCLog.debugMsg("Pos %1$s | %2$s",tabPosition,tabSize);
		
		Button backButton = (Button) view.findViewById(R.id.backButton);
		// On the first step, back acts as cancel, because there is no earlier tab.
		if (tabPosition == 1) {
			backButton.setText(R.string.cancel);
		} else {
			backButton.setText(R.string.back);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The navigation index is zero-based, so the previous tab is tabPosition minus 2.
				// For example, position 3 (index 2) goes back to index 1.
				if (tabPosition != 1) {
					
					//JUMP ONE TAB BACK
					TabView.mActionBar
							.setSelectedNavigationItem(tabPosition - 2);
				} else {
					loadMainTabs();
				
				}
			}
		});

		Button nextButton = (Button) view.findViewById(R.id.nextButton);
		// The last step labels next as finished; its click leaves the guide instead of moving on.
		if (tabPosition != tabSize) {
			nextButton.setText(R.string.next);
		} else {
			nextButton.setText(R.string.pgc_state_finished);
		}

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Selecting index tabPosition reaches the next tab, because the one-based position
				// equals the next zero-based index. For example, position 2 selects index 2, which
				// is the third tab.
				if (tabPosition != tabSize) {
					
					TCCLog.debugMsg("TabPos: %1$s newTabPos: %2$s",tabPosition,tabPosition + 1);

					//JUMP ONE TAB FORWARD
					TabView.mActionBar
							.setSelectedNavigationItem(tabPosition );
				} else {

					// Finishing swaps to the main tabs and turns off the guide setting. Cancel
					// from the first step only swaps the tabs.
					loadMainTabs();

					PenClientSettings.INSTANCE.setGuideSettings(false);
					
					TCCLog.debugMsg("Disable HelpGuide!");
				}
			}
		});
	}
	
	/**
	 * Leaves the guide by hiding the guide pager, showing the main pager, and replacing all action
	 * bar tabs with the four main tabs on a new adapter. It reads static fields of TabView and
	 * PenClientGuide. PenClientGuide.guidePager is only set once createGuideTabs has run.
	 */
	void loadMainTabs() {
		PenClientGuide.guidePager.setVisibility(View.GONE);

		TabView.mainPager
				.setVisibility(View.VISIBLE);
		// Clearing first keeps the guide tabs from staying next to the main tabs.
		TabView.mActionBar.removeAllTabs();

		TabView.mTabsAdapter = new TabView.TabsAdapter(
				TabView.INSTANCE, TabView.mainPager);

		TabView.mTabsAdapter
				.addTab(TabView.mActionBar
						.newTab()
						.setIcon(
								R.drawable.check_pending_faild_faild_temp),
						AllStatesTab.class, null);
		TabView.mTabsAdapter.addTab(TabView.mActionBar.newTab().setIcon(
				R.drawable.check), FinishTab.class, null);
		TabView.mTabsAdapter.addTab(TabView.mActionBar.newTab().setIcon(
				R.drawable.delete), FailTab.class, null);
		
		TabView.mTabsAdapter.addTab(TabView.mActionBar.newTab().setIcon(
				R.drawable.gear), SettingsTab.class, null);	

		TabView.mainPager.invalidate();

		// Hides the home icon and title, so the action bar shows only the tabs.
		TabView.INSTANCE.getSupportActionBar().setDisplayShowHomeEnabled(false);
		TabView.INSTANCE.getSupportActionBar().setDisplayShowTitleEnabled(false);

	}
}
