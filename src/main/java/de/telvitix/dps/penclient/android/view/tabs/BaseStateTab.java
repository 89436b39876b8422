/*
 * Base fragment for tabs, each showing the transaction files in a chosen set of states. On
 * construction it registers with the PenClientModel singleton for loading and state-change events.
 * updateList starts a worker thread that runs the subclass's loadTransactionEntries, which calls
 * transactionList to collect, sort and wrap the files. Every change to the adapter or the list
 * view is packed into a ListUpdater runnable and posted through the shared Handler. While the
 * model is still loading, progress messages replace the list with a single progress entry; once it
 * has loaded, the built list is swapped in.
 */
package de.telvitix.dps.penclient.android.view.tabs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.listView.adapter.ListEntryAdapter;
import de.telvitix.base.android.utils.listView.entry.ListEntryBase;
import de.telvitix.base.android.utils.listView.entry.general.ListEntryProgress;
import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.base.android.utils.ui.popup.ToastUtils;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.controller.ModelLoadedEventListener;
import de.telvitix.dps.penclient.android.controller.ModelStateChangedEventListener;
import de.telvitix.dps.penclient.android.controller.Transaction;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.TransactionFile;
import de.telvitix.dps.penclient.android.model.TransactionState;
import de.telvitix.dps.penclient.android.view.list.TransactionListViewHolderFactory;
import de.telvitix.dps.penclient.android.view.list.entry.TransactionListEntryComparator;
import de.telvitix.dps.penclient.android.view.list.entry.TransactionListEntryDefault;
import de.telvitix.dps.penclient.android.view.list.entry.TransactionListFileEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseStateTab extends Fragment implements ModelLoadedEventListener,
    ModelStateChangedEventListener
{
  /**
   * Static, so all tabs share one message queue. A Handler built without a Looper binds to the
   * thread that first initializes this class, and the list updates depend on that thread being the
   * UI thread.
   */
  @SuppressLint("HandlerLeak")
  private static final Handler handler     = new Handler() {
                                             @Override
                                             public void handleMessage(Message msg)
                                             {
                                               // Every message's obj must be a Runnable; any other
                                               // object throws ClassCastException here.
                                               final Runnable run = (Runnable) msg.obj;
                                               run.run();
                                             }
                                           };

  private ListView            listView;

  private ListEntryAdapter    adapter;

  /**
   * Root view set in onCreateView. While it is null, updateList does nothing.
   */
  private View                view;

  /**
   * Set once the model reports that loading has finished, and never reset. From then on, loading
   * and cache-delete progress no longer replaces the list.
   */
  private boolean             loaded   = false;

  /**
   * Created in onCreateView and reused for every progress message. Progress events that arrive
   * while it is still null are ignored.
   */
  private ListPendingUpdater  pending;

  /**
   * Runs on a fresh worker thread started by updateList, so the subclass's loading never blocks
   * the UI thread. It reads the view field when it runs, not when it is created.
   */
  private final Runnable      loadTransactionEntriesTask = new Runnable() {
                                                             @Override
                                                             public void run()
                                                             {
                                                               loadTransactionEntries(view);
                                                             }
                                                           };

  /**
   * Registration happens before any view exists. Events that arrive earlier are absorbed by the
   * null checks on pending and view.
   */
  public BaseStateTab()
  {
    super();

    PenClientModel.INSTANCE.addModelLoadedListener(this);
    PenClientModel.INSTANCE.addModelChangedListener(this);
  }

  @Override
  public void onDestroy()
  {
    // Registered in the constructor, so a recreated tab does not leave this one behind
    PenClientModel.INSTANCE.removeModelLoadedListener(this);
    PenClientModel.INSTANCE.removeModelChangedListener(this);
    super.onDestroy();
  }

  /**
   * The adapter, list view and pending updater must all be set before updateList runs, because the
   * worker thread and the posted runnables use them.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    TCCLog.infoMsg("onCreateView for %1$s", getClass().getSimpleName());
    this.view = inflater.inflate(R.layout.default_tab_view, container, false);
    listView = (ListView) view.findViewById(R.id.transaktion);
    adapter = new ListEntryAdapter(getActivity(), new TransactionListViewHolderFactory());
    listView.setAdapter(adapter);

    pending = new ListPendingUpdater(this);

    // If the model is already loaded, the entries appear straight away. Otherwise transactionList
    // only posts the loading entry, and the real list follows processModelLoadedEvent.
    updateList();
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    setUserVisibleHint(true);
  }

  /**
   * For example, 3 of 10 files processed fills loading_files with 3 and then 10. The shared
   * pending runnable is then queued again.
   */
  @Override
  public void processModelLoadingEvent(int totalCount, int processedCount)
  {
    if ((!loaded) && (pending != null))
    {
      pending.setMessage(getString(R.string.loading_files, processedCount, totalCount));
      // The same runnable instance is posted each time and reads its message only when it runs, so
      // the message set last is the one shown.
      handler.sendMessage(handler.obtainMessage(0, pending));
    }
  }

  /**
   * Same flow as loading progress, but with the cache-cleaning message.
   */
  @Override
  public void processModelCacheDeleteEvent(int totalCount, int processedCount)
  {
    if ((!loaded) && (pending != null))
    {
      pending.setMessage(getString(R.string.clean_cache, processedCount, totalCount));
      handler.sendMessage(handler.obtainMessage(0, pending));
    }
  }

  @Override
  public void processModelLoadedEvent()
  {
    // Set before updateList, so progress events that come later no longer cover up the rebuilt
    // list.
    loaded = true;
    updateList();
  }

  /**
   * Runs on the worker thread. The files of all given states go into a HashSet, so files that are
   * equal appear only once. The file set is never empty in the branch that sorts it. It then
   * builds one of three lists: a warning when external storage is not mounted, the sorted file
   * entries, or a hint that there are no items. Only the file list leaves the list view enabled.
   */
  protected void transactionList(View view, Collection<TransactionState> states)
  {
    // The loading entry is always shown first. If the model has not loaded yet, nothing more is
    // posted, and the list waits for the loaded event to trigger another update.
    pending.setMessage(getString(R.string.loading));
    handler.sendMessage(handler.obtainMessage(0, pending));
    if (PenClientModel.INSTANCE.isLoaded())
    {
      final List<ListEntryBase> listItems = new ArrayList<ListEntryBase>();
      final Set<TransactionFile> tFiles = new HashSet<TransactionFile>();
      for (final TransactionState state : states)
      {
        final Collection<TransactionFile> files = PenClientModel.INSTANCE.getFiles(state);
        TCCLog.debugMsg("State %1$s has %2$s entries.", state, files.size());
        tFiles.addAll(files);
      }
      final FragmentActivity activity = getActivity();
      boolean listViewEnabled;
      // Storage is checked after the files are collected; when it is not mounted, the collected
      // files are dropped and only the warning is shown.
      if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      {
        listViewEnabled = false;
        listItems.add(new TransactionListEntryDefault(activity, R.string.no_sd_card_title,
                                                      R.string.no_sd_card_body, R.drawable.warning));
      }
      else if (!tFiles.isEmpty())
      {
        listViewEnabled = true;
        for (final TransactionFile tFile : tFiles)
        {
          listItems.add(new TransactionListFileEntry(activity, tFile));
        }
        // Sorting is skipped for a single entry, whose order cannot change.
        if (listItems.size() > 1)
        {
          Collections.sort(listItems, TransactionListEntryComparator.INSTANCE);
        }
      }
      else
      {
        listViewEnabled = false;
        listItems.add(new TransactionListEntryDefault(activity, R.string.no_items,
                                                      R.string.info_upload_pgc,
                                                      R.drawable.information2));
      }

      // The listeners are attached again on every rebuild. They cast every item to
      // TransactionListFileEntry, so they rely on the list being disabled while it holds
      // placeholder entries.
      addItemMenu(listView);
      addLongClickListener(listView);
      // The finished list goes to the handler's thread; this worker thread never touches the
      // adapter directly.
      ItemListUpdater itemListUpdater = new ItemListUpdater(this, listItems, listViewEnabled);
      handler.sendMessage(handler.obtainMessage(0, itemListUpdater));
    }
  }

  /**
   * A long press opens an info dialog for the file. Its name and path go in the data section; its
   * state and its creation and change dates go in the info section. For either failure state, the
   * file's message is added to the problem section of the error layout. The listener returns true.
   */
  protected void addLongClickListener(final ListView transactionListView)
  {
    transactionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
      {
        final TransactionListFileEntry entry = (TransactionListFileEntry) transactionListView
            .getItemAtPosition(position);
        final TransactionFile tFile = entry.getGenericModel();

        final CustomDialog.Builder alert = new CustomDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.trans_info_tab));
        alert.setIcon(R.drawable.information2);

        LayoutInflater factory = LayoutInflater.from(getActivity());

        final TransactionState fileState = tFile.getTransactionState();
        // Both failure states select the error layout, which the code below expects to contain
        // problemLayout.
        boolean showDetailError = fileState == TransactionState.FAILED_TEMPORARY
                                  || fileState == TransactionState.FAILED_PERMANENTLY;
        View alertDialoge;
        if (showDetailError)
        {
          alertDialoge = factory.inflate(R.layout.android_alert_dialoge_item_error, null);
        }
        else
        {
          alertDialoge = factory.inflate(R.layout.android_alert_dialoge_item, null);
        }

        LinearLayout dataLy = (LinearLayout) alertDialoge.findViewById(R.id.dataLayout);
        TextView dataText = new TextView(getActivity());
        dataText.setPadding(5, 5, 5, 5);
        dataText.setText(getString(R.string.trans_filename_tab) + ": " + "\n" + tFile.getName());

        TextView filePath = new TextView(getActivity());
        filePath.setPadding(5, 5, 5, 5);
        filePath.setText(getString(R.string.trans_filepath_tab) + ": " + "\n" + tFile.getPath());

        dataLy.addView(dataText);
        dataLy.addView(filePath);

        LinearLayout dataInfoLy = (LinearLayout) alertDialoge
            .findViewById(R.id.dataInformationLayout);
        TextView status = new TextView(getActivity());
        status.setPadding(5, 5, 5, 5);
        String stateText = TransactionListFileEntry.getStateText(getActivity(),
                                                                 tFile.getTransactionState());
        status.setText(stateText);

        TextView created = new TextView(getActivity());
        created.setPadding(5, 5, 5, 5);
        // Dates here are shown with toString, while the list title uses the DateUtils format.
        created.setText(getString(R.string.trans_create_tab) + ": " + "\n"
                        + tFile.getFileCreateDate().toString());
        TextView changed = new TextView(getActivity());
        changed.setPadding(5, 5, 5, 5);
        changed.setText(getString(R.string.trans_change_tab) + ": " + "\n"
                        + tFile.getFileChangedDate().toString());

        dataInfoLy.addView(status);
        dataInfoLy.addView(created);
        dataInfoLy.addView(changed);

        LinearLayout errorLy;
        TextView error;
        if (showDetailError)
        {
          errorLy = (LinearLayout) alertDialoge.findViewById(R.id.problemLayout);
          error = new TextView(getActivity());
          error.setText(tFile.getMsg());
          error.setPadding(5, 5, 5, 5);
          errorLy.addView(error);
        }

        alert.setContentView(alertDialoge);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton)
          {
            dialog.dismiss();
          }
        });

        CustomDialog alertDialog = alert.create();
        alertDialog.show();
        // Consumed, so the tap's options do not open as well
        return true;
      }
    });
  }

  /**
   * Each call starts a new thread. Calls that overlap each post their own result, and the result
   * posted last is what stays shown. Nothing happens when the fragment is detached, its activity
   * is finishing, or onCreateView has not yet set the view.
   */
  public void updateList()
  {
    if ((getActivity() != null) && (!getActivity().isFinishing()) && view != null)
    {
      new Thread(this.loadTransactionEntriesTask).start();
    }
  }

  /**
   * Each tab implements this by calling transactionList with its own states. It is called from the
   * worker thread in updateList, not from the UI thread.
   */
  protected abstract void loadTransactionEntries(View view);

  /**
   * A tap opens an options dialog. Position 0 removes the file from the model. Position 1 restarts
   * its transaction and shows a toast. Position 2 shows the same details as the long-press dialog.
   * Position 3, cancel, matches no case, so the switch does nothing for it.
   */
  protected void addItemMenu(final ListView transactionListView)
  {
    transactionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
      {
        final TransactionListFileEntry entry = (TransactionListFileEntry) transactionListView
            .getItemAtPosition(position);
        final TransactionFile tFile = entry.getGenericModel();

        // The order of these strings must match the case numbers in the switch below; adding or
        // moving one shifts the actions.
        final List<String> list = new ArrayList<String>();
        list.add(getString(R.string.file_delete));
        list.add(getString(R.string.file_resend));
        list.add(getString(R.string.details_show));
        list.add(getString(R.string.file_cancel));
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(R.string.item_option);
        builder.setIcon(R.drawable.gear);
        builder.setItems(list, new DialogInterface.OnClickListener() {
          @SuppressWarnings("deprecation")
          public void onClick(DialogInterface dialog, int pos)
          {
            switch (pos)
            {
              case 0:
                PenClientModel.INSTANCE.remove(tFile);
                break;
              case 1:
                Transaction.startTransaction(tFile);
                ToastUtils.showToast(getActivity(), getString(R.string.file_resend_info));
                break;
              case 2:
                CustomDialog.Builder alert = new CustomDialog.Builder(getActivity());
                alert.setTitle(R.string.trans_info_tab);
                alert.setIcon(R.drawable.information2);
                LayoutInflater factory = LayoutInflater.from(getActivity());

                final TransactionState fileState = tFile.getTransactionState();
                boolean showDetailError = fileState == TransactionState.FAILED_TEMPORARY
                                          || fileState == TransactionState.FAILED_PERMANENTLY;
                View alertDialoge;
                if (showDetailError)
                {
                  alertDialoge = factory.inflate(R.layout.android_alert_dialoge_item_error, null);
                }
                else
                {
                  alertDialoge = factory.inflate(R.layout.android_alert_dialoge_item, null);
                }

                LinearLayout dataLy = (LinearLayout) alertDialoge.findViewById(R.id.dataLayout);
                TextView dataText = new TextView(getActivity());
                dataText.setPadding(5, 5, 5, 5);
                dataText.setText(getString(R.string.trans_filename_tab) + ": " + "\n"
                                 + tFile.getName());

                TextView filePath = new TextView(getActivity());
                filePath.setPadding(5, 5, 5, 5);
                filePath.setText(getString(R.string.trans_filepath_tab) + ": " + "\n"
                                 + tFile.getPath());

                dataLy.addView(dataText);
                dataLy.addView(filePath);

                LinearLayout dataInfoLy = (LinearLayout) alertDialoge
                    .findViewById(R.id.dataInformationLayout);
                TextView status = new TextView(getActivity());
                status.setPadding(5, 5, 5, 5);
                status.setText(TransactionListFileEntry.getStateText(getActivity(),
                                                                     tFile.getTransactionState()));

                TextView created = new TextView(getActivity());
                created.setPadding(5, 5, 5, 5);
                created.setText(getString(R.string.trans_create_tab) + ": " + "\n"
                                + tFile.getFileCreateDate().toString());
                TextView changed = new TextView(getActivity());
                changed.setPadding(5, 5, 5, 5);
                changed.setText(getString(R.string.trans_change_tab) + ": " + "\n"
                                + tFile.getFileChangedDate().toString());

                // Here the dates are added before the state, whereas the long-press dialog shows
                // the state first.
                dataInfoLy.addView(created);
                dataInfoLy.addView(changed);
                dataInfoLy.addView(status);

                LinearLayout errorLy;
                TextView error;
                if (showDetailError)
                {
                  errorLy = (LinearLayout) alertDialoge.findViewById(R.id.problemLayout);
                  error = new TextView(getActivity());
                  error.setPadding(5, 5, 5, 5);
                  error.setText(tFile.getMsg());
                  errorLy.addView(error);
                }
                alert.setContentView(alertDialoge);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton)
                  {
                    dialog.dismiss();
                  }
                });

                CustomDialog alertDialog = alert.create();
                alertDialog.show();
                break;
            }
          }
        });
        CustomDialog alert = builder.create();
        alert.show();
      }
    });
  }

  /**
   * Base for runnables that update the list of a tab on the UI thread.
   */
  private static abstract class ListUpdater implements Runnable
  {
    /**
     * Static nested classes hold no implicit outer reference, so the tab is passed in explicitly
     * to reach its adapter and list view.
     */
    protected final BaseStateTab baseStateTab;

    public ListUpdater(BaseStateTab baseStateTab)
    {
      super();
      this.baseStateTab = baseStateTab;
    }
  }

  /**
   * Shows a single progress entry with a message and disables the list.
   */
  private static class ListPendingUpdater extends ListUpdater
  {
    /**
     * Read when run executes, not when the runnable is posted.
     */
    private String message;

    public ListPendingUpdater(BaseStateTab baseStateTab)
    {
      super(baseStateTab);
      // Defaults to the plain loading text until a progress event sets a more specific one.
      this.message = baseStateTab.getString(R.string.loading);
    }

    public void setMessage(String message)
    {
      this.message = message;
    }

    @Override
    public void run()
    {
      // Clearing first means the progress entry replaces whatever was shown. The list is then
      // disabled so that the placeholder cannot be tapped.
      baseStateTab.adapter.clear();
      baseStateTab.adapter.add(new ListEntryProgress(message, "", false,
                                                     R.drawable.nav_refresh_blue));
      this.baseStateTab.listView.setEnabled(false);
    }
  }

  /**
   * Replaces the list content with the given entries.
   */
  private static class ItemListUpdater extends ListUpdater
  {
    private final List<ListEntryBase> listItems;
    private final boolean listViewEnabled;

    public ItemListUpdater(BaseStateTab baseStateTab, List<ListEntryBase> listItems,
        boolean listViewEnabled)
    {
      super(baseStateTab);
      this.listItems = listItems;
      this.listViewEnabled = listViewEnabled;
    }

    @Override
    public void run()
    {
      // Replaces the whole content on the handler's thread. For the two placeholder lists the
      // enabled flag from transactionList is false.
      this.baseStateTab.adapter.clear();
      this.baseStateTab.adapter.addAll(listItems);
      this.baseStateTab.listView.setEnabled(listViewEnabled);
    }
  }
}
