/*
 * An abstract base for login screens: subclasses supply the layout, the widgets and the credential
 * check, and onCreate wires them up in a fixed order. Credentials loaded from LoginDataStore
 * prefill the fields and tick the save checkboxes, text watchers keep the store in step while a
 * box is ticked, and unticked values are cleared from the store. A confirm click shows a progress
 * dialog, checks that both fields are non-empty, then runs checkLogin on a new thread. The result
 * returns to the UI thread as a Message with a status in arg1 and an access code in arg2; the
 * handler passes it to exceptionHandling, then dismisses the dialog.
 */
package de.telvitix.base.android.utils.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import de.telvitix.base.android.R;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.exceptions.FieldIsNullException;
import de.telvitix.base.android.utils.store.LoginDataStore;
import de.telvitix.base.android.utils.string.StringUtils;
import de.telvitix.base.android.utils.ui.popup.ToastUtils;

import java.util.regex.Pattern;

public abstract class LoginActivity extends Activity {

  /**
   * Status codes placed in Message.arg1 for exceptionHandling: FINISHED after checkLogin returns,
   * FIELDS_EMPTY when validation fails, EXCEPTION when checkLogin throws.
   */
  public static int FINISHED = 1;
  public static int FIELDS_EMPTY = 5;
  public static int EXCEPTION = 3;

  /**
   * Access codes placed in Message.arg2; arg2 stays at its default when checkLogin throws.
   */
  public static int ACCESS = 4;
  public static int NO_ACCESS = 2;

  /**
   * Created on each confirm click and dismissed by threadHandler, so every message is sent only
   * after a click has shown the dialog.
   */
  ProgressDialog progressDialog;

  /**
   * Applied only when allowOnlyUserEmailAsUserName is true; it must match the whole text and
   * ignores case.
   */
  final Pattern rfc2822 = Pattern
      .compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", Pattern.CASE_INSENSITIVE);
  /**
   * Values loaded once in onCreate; only null counts as nothing stored.
   */
  String userNameFromStore = null;
  String userPasswordFromStore = null;
  /**
   * Mirror the two checkboxes and are read by the text watchers and by clearLoginStore.
   */
  boolean saveUserName = false;
  boolean savePassword = false;

  // Need handler for callbacks to the UI thread
  Handler threadHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Runs before the dismiss, so the dialog is still showing while the subclass handles the
      // result.
      exceptionHandling(msg);
      progressDialog.dismiss();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout is set before any widget getter is called.
    setContentView(contentView());
    try {
      // Order matters: prefill runs before any watcher is added, so setText writes nothing back
      // and the prefilled name is not checked as an e-mail until it is edited.
      // initLoginSaveCheckboxes also reads the values loaded here.
      initStoreData();
      if (this.allowOnlyUserEmailAsUserName()) {
        userNameEmailValidation();
      }
      initFieldDataStorer();
      initLoginSaveCheckboxes();
      initLoginConfirmed();
    } catch (FieldIsNullException e) {
      TCCLog.errorMsg(e, "Unable to initilize fields!");
    }
  }

  protected void onDestroy() {
    super.onDestroy();
    clearLoginStore();
  }

  /**
   * Called on destroy and, after each login attempt, from the worker thread.
   */
  void clearLoginStore() {
    if (!this.saveUserName) {
      LoginDataStore.INSTANCE.clearStoreUserName(this);
    }
    if (!this.savePassword) {
      LoginDataStore.INSTANCE.clearStoreUserPassword(this);
    }
  }

  private void initFieldDataStorer() throws FieldIsNullException {
    EditText userName = this.userNameField();
    if (userName == null) {
      throw new FieldIsNullException("userName");
    }
    userName.addTextChangedListener(new TextWatcher() {

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Writes the whole text to the store after every edit while the user-name box is ticked.
      public void afterTextChanged(Editable usernameEditable) {
        if (LoginActivity.this.saveUserName) {
          LoginDataStore.INSTANCE.storeUserName(LoginActivity.this, usernameEditable.toString());
        }
      }
    });
    EditText password = this.userPasswordField();
    if (password == null) {
      throw new FieldIsNullException("Password");
    }
    password.addTextChangedListener(new TextWatcher() {

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void afterTextChanged(Editable passwordEditable) {
        if (LoginActivity.this.savePassword) {
          LoginDataStore.INSTANCE.storePasswordName(LoginActivity.this, passwordEditable.toString());
        }
      }
    });
  }

  /**
   * Fields are prefilled only when a user name is stored; a stored password without a stored user
   * name is left out.
   */
  private void initStoreData() throws FieldIsNullException {
    this.userNameFromStore = LoginDataStore.INSTANCE.getUserNameFromStore(this);
    this.userPasswordFromStore = LoginDataStore.INSTANCE.getUserPasswordFromStore(this);
    if (this.isStringValueSet(userNameFromStore)) {
      EditText userName = this.userNameField();
      if (userName == null) {
        throw new FieldIsNullException("userName");
      }
      if (this.isStringValueSet(userNameFromStore)) {
        userName.setText(userNameFromStore);
        CheckBox saveUserNameCheckbox = this.saveUserNameCheckbox();
        if (saveUserNameCheckbox == null) {
          throw new FieldIsNullException("saveUserNameCheckbox");
        }
        saveUserNameCheckbox.setChecked(true);
      }
      EditText password = this.userPasswordField();
      if (password == null) {
        throw new FieldIsNullException("Password");
      }
      if (this.isStringValueSet(userPasswordFromStore)) {
        password.setText(userPasswordFromStore);
        CheckBox savePasswordNameCheckbox = this.savePasswordNameCheckbox();
        if (savePasswordNameCheckbox == null) {
          throw new FieldIsNullException("savePasswordNameCheckbox");
        }
        savePasswordNameCheckbox.setChecked(true);
      }
    }
  }

  boolean userNameValidation() throws FieldIsNullException {
    EditText userName = this.userNameField();
    if (userName == null) {
      throw new FieldIsNullException("userName");
    }
    boolean isDataValid;
    // Only exactly empty text fails; text made of spaces passes.
    if (userName.getText().toString().equals(StringUtils.emptyString())) {
      userName.setError(getString(R.string.loginActivity_field_empty));
      isDataValid = false;
    } else {
      userName.setError(null);
      isDataValid = true;
    }
    return isDataValid;
  }

  boolean userPasswordValidation() throws FieldIsNullException {
    EditText password = this.userPasswordField();
    if (password == null) {
      throw new FieldIsNullException("Password");
    }
    boolean isDataValid;
    if (password.getText().toString().equals(StringUtils.emptyString())) {
      password.setError("Field can not be empty");
      isDataValid = false;
    } else {
      password.setError(null);
      isDataValid = true;
    }
    return isDataValid;
  }

  boolean isStringValueSet(String value) {
    return value != null ? true : false;
  }

  private void initLoginSaveCheckboxes() throws FieldIsNullException {
    CheckBox saveUserNameCheckbox = this.saveUserNameCheckbox();
    if (saveUserNameCheckbox == null) {
      throw new FieldIsNullException("saveUserNameCheckbox");
    }
    boolean userNameIsChecked = this.isStringValueSet(this.userNameFromStore);
    saveUserNameCheckbox.setChecked(userNameIsChecked);
    this.saveUserName = userNameIsChecked;
    // The listener is attached after the initial setChecked, so that tick neither writes to the
    // store nor shows a toast.
    saveUserNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton checkBox, boolean isCheck) {
        LoginActivity.this.saveUserName = isCheck;
        if (isCheck) {
          // When a value was loaded at start nothing is written here; the text watcher stores the
          // field on its next edit.
          if (!LoginActivity.this.isStringValueSet(userNameFromStore)) {
            LoginDataStore.INSTANCE.storeUserName(LoginActivity.this, userNameField().getText().toString());
          }
          ToastUtils.showToast(LoginActivity.this, "E-Mail/Benutzername ist gespeichert.");
        }
      }
    });
    CheckBox savePasswordNameCheckbox = this.savePasswordNameCheckbox();
    if (savePasswordNameCheckbox == null) {
      throw new FieldIsNullException("savePasswordNameCheckbox");
    }
    boolean userPasswordIsChecked = this.isStringValueSet(this.userPasswordFromStore);
    savePasswordNameCheckbox.setChecked(userPasswordIsChecked);
    this.savePassword = userPasswordIsChecked;
    savePasswordNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton checkBox, boolean isCheck) {
        LoginActivity.this.savePassword = isCheck;
        if (isCheck) {
          if (!LoginActivity.this.isStringValueSet(userPasswordFromStore)) {
            LoginDataStore.INSTANCE.storePasswordName(LoginActivity.this, userPasswordField().getText().toString());
          }
          ToastUtils.showToast(LoginActivity.this, "Passwort ist gespeichert.");
        }
      }
    });
  }

  private void userNameEmailValidation() throws FieldIsNullException {
    final EditText userEmail = this.userNameField();
    if (userEmail == null) {
      throw new FieldIsNullException("UserEmail");
    }
    userEmail.addTextChangedListener(new TextWatcher() {

      public void onTextChanged(CharSequence email, int start, int before, int count) {
      }

      public void beforeTextChanged(CharSequence email, int start, int count, int after) {
      }

      public void afterTextChanged(Editable email) {
        if (!rfc2822.matcher(email).matches()) {
          userEmail.setError(getString(R.string.loginActivity_field_empty));
        } else {
          userEmail.setError(null);
        }
      }
    });
  }

  private void initLoginConfirmed() throws FieldIsNullException {
    Button confirmLoginButton = this.loginConfirmButtonId();
    if (confirmLoginButton == null) {
      throw new FieldIsNullException("loginConfirmButton");
    }
    confirmLoginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Shown before validation so that both the empty-field path and the worker path have a
        // dialog for the handler to dismiss.
        progressDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.login_notification),
            getString(R.string.pleaseWait), true);
        final Message handlerMsg = new Message();
        try {
          // The check short-circuits: an empty user name skips password validation, so only the
          // user-name error is set.
          if (!userNameValidation() || !userPasswordValidation()) {
            handlerMsg.arg2 = NO_ACCESS;
            handlerMsg.arg1 = FIELDS_EMPTY;
            threadHandler.sendMessage(handlerMsg);
          } else {
            // checkLogin runs off the UI thread; it reads the field text from this worker thread.
            new Thread(new Runnable() {
              public void run() {
                try {
                  boolean success = checkLogin(userNameField().getText().toString(), userPasswordField().getText().toString());
                  if (success) {
                    handlerMsg.arg2 = ACCESS;
                  } else {
                    handlerMsg.arg2 = NO_ACCESS;
                  }
                  // Runs after every completed check, whether access was granted or not, removing
                  // stored values whose boxes are unticked.
                  clearLoginStore();
                  handlerMsg.arg1 = FINISHED;
                } catch (Exception e) {
                  e.printStackTrace();
                  handlerMsg.arg1 = EXCEPTION;
                  handlerMsg.obj = e;
                } finally {
                  // Sent in finally so the handler always receives a result and dismisses the
                  // dialog, even after an exception.
                  threadHandler.sendMessage(handlerMsg);
                }
              }
            }).start();
          }
        } catch (FieldIsNullException e) {
          TCCLog.errorMsg(e, "");
        }
      }
    });
  }

  public abstract EditText userNameField();

  public abstract EditText userPasswordField();

  public abstract CheckBox saveUserNameCheckbox();

  public abstract CheckBox savePasswordNameCheckbox();

  public abstract Button loginConfirmButtonId();

  public abstract int contentView();

  public abstract Class<?> loginConfirmNextView();

  public abstract boolean allowOnlyUserEmailAsUserName();

  /**
   * Runs on the worker thread; any exception it throws reaches exceptionHandling as arg1 EXCEPTION
   * with the exception in obj.
   */
  public abstract boolean checkLogin(String username, String password) throws Exception;

  /**
   * Called on the UI thread before the progress dialog is dismissed.
   */
  public abstract void exceptionHandling(Message msg);

}
