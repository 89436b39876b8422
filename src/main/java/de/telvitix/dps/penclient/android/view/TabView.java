/*
 * Start screen activity: sets up an action bar in tab mode with four tabs whose fragments are
 * shown in a ViewPager, and offers menu entries for the first guide and the GPS settings.
 * TabsAdapter ties tabs and pages together, so either one can drive the other. The GPS settings
 * entry first asks for admin credentials in a CustomDialog, checks them against the pen server on
 * a background thread, and hands the result as a HandlerModel to MenuView.gpsHandler. The public
 * statics give other classes the last created activity, its action bar, pager and adapter.
 */
package de.telvitix.dps.penclient.android.view;

import java.util.ArrayList;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.telvitix.base.android.utils.thread.HandlerModel;
import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.SkinData;
import de.telvitix.dps.penclient.android.controller.GPSPenServerConnection;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.view.tabs.AllStatesTab;
import de.telvitix.dps.penclient.android.view.tabs.FailTab;
import de.telvitix.dps.penclient.android.view.tabs.FinishTab;

/**
 * Base of the start screen: the action bar in tab navigation over the main pager, whose pages
 * follow the tabs. The guide shows its own tabs on the hidden pager guideTabs. The statics let the
 * guide tabs switch the pages back.
 */
public class TabView extends SherlockFragmentActivity {

	public static TabView INSTANCE;
	public static ActionBar mActionBar;
	public static ViewPager mainPager;
	public static TabsAdapter mTabsAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that other classes reading INSTANCE get this activity; a recreated activity
		// replaces the old reference.
		INSTANCE = this;
		setContentView(R.layout.tab_view);
		mainPager = (ViewPager) findViewById(R.id.mainPager);

		mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The adapter installs itself on mainPager as its adapter and page listener. The order of
		// the addTab calls sets both tab and page index: 0 AllStatesTab, 1 FinishTab, 2 FailTab, 3
		// SettingsTab.
		mTabsAdapter = new TabsAdapter(this, mainPager);
		mTabsAdapter.addTab(mActionBar.newTab().setIcon(R.drawable.check_pending_faild_faild_temp),
				AllStatesTab.class, null);
		mTabsAdapter.addTab(mActionBar.newTab().setIcon(R.drawable.check), FinishTab.class, null);
		mTabsAdapter.addTab(mActionBar.newTab().setIcon(R.drawable.delete), FailTab.class, null);
		mTabsAdapter.addTab(mActionBar.newTab().setIcon(R.drawable.gear), SettingsTab.class, null);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The items are added in code, not inflated from a menu resource; their ids are what
		// onOptionsItemSelected compares.
		menu.add(Menu.NONE, R.id.menu_gps_settings, Menu.NONE, R.string.gps_settings);
		menu.add(Menu.NONE, R.id.menu_first_guide, Menu.NONE, R.string.first_guide);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.menu_first_guide) {
			new FirstGuideView(this).guideView();
			return true;
		} else if (item.getItemId() == R.id.menu_gps_settings) {
			adminLogin();
			return true;
		}
		// Any other item goes to the superclass's handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks for an admin's user name and password and lets MenuView.gpsHandler answer the server's
	 * check: ADMIN opens the GPS settings.
	 */
	private void adminLogin() {
		// Both fields are final, so the OK listener and its worker thread can read them; their
		// text is taken only when the thread runs.
		final EditText username = new EditText(this);
		username.setHint(R.string.gps_settings_username);
		final EditText password = new EditText(this);
		password.setHint(R.string.gps_settings_password);
		// The password variation masks the typed characters.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(username);
		layout.addView(password);

		new CustomDialog.Builder(this).setTitle(R.string.gps_settings).setContentView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						// The input dialog closes before the progress dialog opens, so only the
						// progress dialog is visible during the check.
						dialog.dismiss();
						final ProgressDialog progressDialog = ProgressDialog.show(TabView.this,
								getString(R.string.gps_settings_gps_notification),
								getString(R.string.gps_settings_gps_data_checking_wait));
						// MenuView's handlers bind to the looper of the thread that loads MenuView:
						// take the handler here on the main thread.
						final Handler gpsHandler = MenuView.gpsHandler;
						new Thread(new Runnable() {
							public void run() {
								// The activity and progress dialog travel with the result, so the
								// handler gets everything it needs from the message alone.
								final HandlerModel handlerModel = new HandlerModel();
								handlerModel.setActivity(TabView.this);
								handlerModel.setProgressDialog(progressDialog);
								try {
									final String response = new GPSPenServerConnection(
											PenClientSettings.INSTANCE.getProxySettings(),
											SkinData.getPenServerUrlBlank(TabView.this))
											.getUserAuthorized(username.getText().toString(),
													password.getText().toString());
									// Any response that contains USER is reduced to USER itself,
									// so the handler compares one fixed text; any other response,
									// such as ADMIN, is passed whole.
									handlerModel.setMassage(response.contains(GPSPenServerConnection.USER)
											? GPSPenServerConnection.USER : response);
								} catch (final Exception e) {
									// On failure the message stays null and only the exception is
									// set, so the handler can tell a failure from an answer by
									// exceptionObject.
									handlerModel.setExceptionObject(e);
								}
								final Message msg = new Message();
								msg.obj = handlerModel;
								// The message is sent after both the success and the failure path,
								// so the handler hears back either way and can close the progress
								// dialog.
								gpsHandler.sendMessage(msg);
							}
						}, "AdminConnectionGPS").start();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog, the same as a button with no listener would.
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Keeps the action bar tabs and the pages of a pager in step both ways: selecting a tab shows
	 * its page, swiping to a page selects its tab.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener,
			ViewPager.OnPageChangeListener {

		private final SherlockFragmentActivity activity;
		private final ActionBar actionBar;
		private final ViewPager viewPager;
		/**
		 * The TabInfo objects also serve as tab tags, so onTabSelected finds a tab's page by
		 * identity.
		 */
		private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

		static final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(final Class<?> clss, final Bundle args) {
				this.clss = clss;
				this.args = args;
			}
		}

		public TabsAdapter(final SherlockFragmentActivity activity, final ViewPager pager) {
			super(activity.getSupportFragmentManager());
			this.activity = activity;
			this.actionBar = activity.getSupportActionBar();
			this.viewPager = pager;
			viewPager.setAdapter(this);
			// From here on, page changes of the pager reach onPageSelected;
			// setOnPageChangeListener replaces any listener set before.
			viewPager.setOnPageChangeListener(this);
		}

		public void addTab(final ActionBar.Tab tab, final Class<?> clss, final Bundle args) {
			final TabInfo info = new TabInfo(clss, args);
			// The tag is the TabInfo itself; onTabSelected compares it by identity to find the
			// page index.
			tab.setTag(info);
			tab.setTabListener(this);
			tabs.add(info);
			// The info is already in tabs before the action bar gets the tab, so a selection
			// callback during addTab finds its page.
			actionBar.addTab(tab);
			// Tells the pager that getCount has grown, so the new page can be shown.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Fragment getItem(final int position) {
			final TabInfo info = tabs.get(position);
			// Creates a new fragment from the class name and arguments; FragmentPagerAdapter calls
			// this only when it has no fragment for the position yet.
			return Fragment.instantiate(activity, info.clss.getName(), info.args);
		}

		public void onPageScrolled(final int position, final float positionOffset,
				final int positionOffsetPixels) {
		}

		public void onPageSelected(final int position) {
			// A swipe selects the matching tab, and onTabSelected then asks the pager for the page
			// it already shows, which ends the round trip instead of looping.
			actionBar.setSelectedNavigationItem(position);
		}

		public void onPageScrollStateChanged(final int state) {
		}

		public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
			final Object tag = tab.getTag();
			// Comparing by identity means two tabs with the same class and arguments still map to
			// their own pages.
			for (int i = 0; i < tabs.size(); i++) {
				if (tabs.get(i) == tag) {
					viewPager.setCurrentItem(i);
				}
			}
		}

		public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
		}

		public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
		}
	}
}
