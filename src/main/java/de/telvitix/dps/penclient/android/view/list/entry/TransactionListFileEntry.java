/*
 * Turns a TransactionFile into a list entry. The title is the file's change date, formatted by
 * DateUtils. The description is a localized state label, and the icon is chosen by the file's
 * state. The two static helpers map each TransactionState to its text and its drawable, and
 * BaseStateTab reuses the text helper in its details dialogs.
 */
package de.telvitix.dps.penclient.android.view.list.entry;

import android.content.Context;

import de.telvitix.base.android.utils.date.DateUtils;
import de.telvitix.base.android.utils.listView.entry.general.ListEntryDefault;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.model.TransactionFile;
import de.telvitix.dps.penclient.android.model.TransactionState;

public class TransactionListFileEntry extends ListEntryDefault<TransactionFile>
{
  /**
   * Positional pattern: the first argument is the state-tab label and the second is the state
   * name, joined by a colon and a space.
   */
  private static final String FORMAT_DESC = "%1$s: %2$s";

  public TransactionListFileEntry(Context context, TransactionFile tFile)
  {
    super(tFile, DateUtils.formattetDateD_M_Y_H_M_S(tFile.getFileChangedDate()),
          getStateText(context, tFile.getTransactionState()), getStateImage(tFile
                                                                                .getTransactionState()));
  }

  /**
   * Returns the state name with the trans_state_tab label in front of it. A state not listed here
   * leaves the name empty but keeps the prefix. A null state throws NullPointerException at the
   * switch, because Java cannot switch on a null enum.
   */
  public static String getStateText(Context context, TransactionState state)
  {
    String stateText;
    switch (state)
    {
      case NEW:
        stateText = context.getString(R.string.pgc_state_new);
        break;
      case PENDING:
        stateText = context.getString(R.string.pgc_state_pending);
        break;
      case FAILED_TEMPORARY:
        stateText = context.getString(R.string.pgc_state_failed_temp);
        break;
      case FAILED_PERMANENTLY:
        stateText = context.getString(R.string.pgc_state_failed_perm);
        break;
      case FINISHED:
        stateText = context.getString(R.string.pgc_state_finished);
        break;
      default:
        stateText = "";
    }
    return String.format(FORMAT_DESC, context.getString(R.string.trans_state_tab),
                                     stateText);
  }

  /**
   * NEW and PENDING share the blue refresh icon. A state not listed here returns 0, which is not a
   * valid Android resource id, so the entry has no usable image. A null state throws at the
   * switch.
   */
  public static int getStateImage(TransactionState state)
  {
    int image;
    switch (state)
    {
      case NEW:
        image = R.drawable.nav_refresh_blue;
        break;
      case PENDING:
        image = R.drawable.nav_refresh_blue;
        break;
      case FAILED_TEMPORARY:
        image = R.drawable.delete_warning;
        break;
      case FAILED_PERMANENTLY:
        image = R.drawable.delete;
        break;
      case FINISHED:
        image = R.drawable.check;
        break;
      default:
        image = 0;
    }
    return image;
  }
}
