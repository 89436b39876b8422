/*
 * Checks that a user name and a password are both non-empty and shows an alert dialog with a
 * warning icon for each empty one.
 */
package de.telvitix.base.android.utils.ui.controller;

import android.content.Context;

import de.telvitix.base.android.R;
import de.telvitix.base.android.utils.string.StringUtils;
import de.telvitix.base.android.utils.ui.popup.AlertUtils;

public class LoginController {

  private Context context;
  private String user;
  private String password;

  public LoginController(Context context, String user, String password) {
    this.context = context;
    this.user = user;
    this.password = password;
  }

  /**
   * Returns true only when both strings are non-empty; both alerts can appear in one call. A null
   * user or password throws a NullPointerException from equals.
   */
  public boolean checkDataAvailable() {
    boolean isDataValid = false;
    boolean isUserSet = true;
    if (user.equals(StringUtils.emptyString())) {
      isUserSet = false;
      AlertUtils.showAlertIcon(context, context.getString(R.string.loginController_attantion), context.getString(R.string.loginController_username_available), android.R.drawable.ic_dialog_alert,
          true);
    }
    if (!password.equals(StringUtils.emptyString())) {
      // Copies isUserSet, so an empty user name yields false even when a password is given.
      isDataValid = isUserSet;
    } else {
      AlertUtils.showAlertIcon(context, context.getString(R.string.loginController_attantion), context.getString(R.string.loginController_password_available), android.R.drawable.ic_dialog_alert,
          true);
    }

    return isDataValid;
  }
}
