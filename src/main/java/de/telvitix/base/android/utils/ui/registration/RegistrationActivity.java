package de.telvitix.base.android.utils.ui.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import de.telvitix.base.android.R;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.exceptions.FieldIsNullException;
import de.telvitix.base.android.utils.exceptions.FieldMinimumRequirementException;
import de.telvitix.base.android.utils.masterdata.CountryCodes;
import de.telvitix.base.android.utils.masterdata.MasterDataException;
import de.telvitix.base.android.utils.string.StringUtils;
import de.telvitix.base.android.utils.ui.popup.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A simple registration window which orders new accounts for the loginscreen.
 * registration data can be inserted in a field list. the field consists of the
 * field's view, the field name, the field type and whether it is required.
 * Required fields which are left empty prevent the submission. The extend of
 * this class must make the following methods, to send the registration values
 * to the server and handle exception of this connection:
 * <ul>
 * <li>boolean registrationConnection(List<RegistrationField> registrationFieldList)
 * throws Exception;</li>
 * <li>void exceptionHandling(Message msg);</li>
 * </ul>
 * 
 */
@SuppressLint("HandlerLeak")
public abstract class RegistrationActivity extends Activity {

	/**
	 * Constant (arg1) to signal that the registration connection finished.
	 */
	public static int FINISHED = 1;
	
	/**
	 * Constant (arg1) to signal an exception during the registration connection.
	 */
	public static int EXCEPTION = 3;

	/**
	 * Constant (arg2) to signal the success of a registration.
	 */
	public static int ACCESS = 4;

	/**
	 * Constant (arg2) to signal the failure of a registration.
	 */
	public static int NO_ACCESS = 2;
	EditText emailField, passwordField, passwordRepetitionField;
	ProgressDialog progressDialog;
	final Pattern rfc2822 = Pattern
	.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", Pattern.CASE_INSENSITIVE);
	boolean userEmailOrUserNameFieldExist = false;
	boolean userPasswordFieldExist = false;
	boolean userPasswordFieldRepetitionExist = false;

	boolean isPasswordFieldFilled = false;
	/*
	 * contains all input registration fields
	 */
	List<RegistrationField> registrationFieldList = new ArrayList<RegistrationField>();

	/**
	 * Created during construction of the activity, so it is bound to the main looper and
	 * handleMessage runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler threadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// exceptionHandling runs before the dismissal. If it throws, the progress dialog stays
			// on screen.
			exceptionHandling(msg);
			progressDialog.dismiss();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before addRegistrationField so that the subclass can look up its views
		// with findViewById while filling the list.
		setContentView(contentView());
		// extend class method
		addRegistrationField(registrationFieldList);
		// An exception here is only logged and the activity stays open. Any exception inside the
		// field loop also stops the remaining fields from being set up. In that case the submit
		// and cancel buttons never get listeners, because they are wired only after the loop.
		try {
			initRegistrationFields();
		} catch (Exception e) {
			TCCLog.errorMsg(e, "Unable to initilize registration fields!");
		}
	}

	/**
	 * initilize all tagged registration fields with value. the view of the
	 * registration field is set and procesed. Also the button to send the
	 * registration to the server is set and events are declared.
	 * 
	 * @throws FieldIsNullException
	 * @throws FieldMinimumRequirementException
	 * @throws MasterDataException
	 */
	private void initRegistrationFields() throws FieldIsNullException,
			FieldMinimumRequirementException, MasterDataException {

		for (RegistrationField field : registrationFieldList) {

			View fieldView = field.getFieldView();
			// Runs before the type switch, so the minimum-requirement flags cover every field in
			// the list, including those whose setup later throws.
			checkField(field);
			if (fieldView instanceof EditText) {
				EditText editTextField = (EditText) fieldView;
				// A hint from the layout is kept; the field name is used only when none is set.
				if (editTextField.getHint() == null)
					editTextField.setHint(field.getName());
				// Required fields show the error from the start, before any input.
				if (field.getFieldRequired().equals(
						RegistrationField.RegistrationFieldRequired.REQUIRED))
					editTextField.setError(getString(R.string.registration_required));

				// The stored value goes into the view before the type-specific listener below is
				// attached. This setText therefore triggers no listener, and the field value stays
				// as it was.
				if (field.getValue() != null) {
					editTextField.setText(field.getValue());
				}
			}

			// View casts in the init methods assume the type matches: an EditText for text types,
			// a Spinner for COUNTRY, SEX and LOCAL, and a CheckBox for TRUE_FALSE. Otherwise a
			// ClassCastException ends setup.
			switch (field.getFieldTyp()) {
			case EMIAL:
				initEmailField(field);
				break;
			case USERNAME:
				initUserNameField(field);
				break;
			case PASSWORD:
				initPasswordField(field);
				break;
			case PASSWORD_REPETITION:
				initPasswordRepetitionField(field);
				break;
			case TEXT:
				initTextField(field);
				break;
			case NUMBER:
				initNumberField(field);
				break;
			case DECIMAL:
				initDecimalField(field);
				break;
			case TRUE_FALSE:
				initTrueFalseField(field);
				break;
			case COUNTRY:
				initCountryField(field);
				break;
			case SEX:
				initSexField(field);
				break;
			case LOCAL:
				initLocalField(field);
				break;
			default:
				break;
			}
		}
		initSubmitButton();
		initCancelButton();
		// These checks run after both buttons are wired, so a missing mandatory field is only
		// logged by onCreate and the screen remains usable.
		if (!userEmailOrUserNameFieldExist)
			throw new FieldMinimumRequirementException(
					"At least one field that is custom field or email field required");
		if (!userPasswordFieldExist)
			throw new FieldMinimumRequirementException(
					"At least one field that is password field required");
		if (!userPasswordFieldRepetitionExist)
			throw new FieldMinimumRequirementException(
					"At least one field that is password repetition field required");
	}

	/**
	 * The close function of the cancel button to cancel and finish the
	 * registration window and return to the loginscreen.
	 */
	private void initCancelButton() {
		abortRegistrationButton()
				.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * initilize of the registration submit process. The click event of the
	 * Button is registrated. At Button click:
	 * <ul>
	 * <li>checked that email is valid</li>
	 * <li>checked that password and password repetition are equal</li>
	 * <li>checked that each required field is filled</li> after these
	 * conditions all data are sent to the server as a registration order
	 * </ul>
	 */
	private void initSubmitButton() {
		submitRegistrationButton()
				.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checks run in a fixed order: email format (if an email field is listed),
						// then equal passwords, then required fields. Only the first failing check
						// is reported.
						if (emailField != null && !rfc2822.matcher(emailField.getText().toString())
								.matches()) {
							emailField
									.setError(getString(R.string.registration_not_valid_email));
							ToastUtils
									.showToast(
											RegistrationActivity.this,
											getString(R.string.registration_not_valid_email));
						} else {
							if (emailField != null)
								emailField.setError(null);
							String password = passwordField.getText()
									.toString();
							String passwordRepetition = passwordRepetitionField
									.getText().toString();
							// A case-sensitive comparison; an empty password equals an empty
							// repetition.
							if (password.equals(passwordRepetition)) {
								if (emailField != null)
									emailField.setError(null);
								// fields are ok now check the other
								for (RegistrationField field : registrationFieldList) {
									// Required fields are judged by the stored value, not the view
									// text. A value of null or the empty string counts as
									// unfilled.
									if (field.getFieldRequired().equals(
											RegistrationField.RegistrationFieldRequired.REQUIRED)) {
										String value = field.getValue();
										if (value == null
												|| value.equals(StringUtils
														.emptyString())) {
											ToastUtils
													.showToast(
															RegistrationActivity.this,
															field.getName()
																	+ " "
																	+ getString(R.string.registration_must_be_filled));
											// Stops at the first unfilled required field, so only
											// one toast is shown and no connection is started.
											return;
										}
									}
								}
								// Shown before the thread starts, so progressDialog is already
								// assigned when the handler dismisses it. Each submit assigns a
								// new dialog.
								progressDialog = ProgressDialog
										.show(RegistrationActivity.this,
												"Registrierung",
												"Bitte warten...", true);

								// asynchrone Registrierung starten
								final Message handlerMsg = new Message();
								// registrationConnection runs on this worker thread, so it must
								// not touch views. The result reaches the UI thread only through
								// threadHandler.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											boolean success = registrationConnection(registrationFieldList);
											if (success)
												handlerMsg.arg2 = ACCESS;
											else
												handlerMsg.arg2 = NO_ACCESS;
											handlerMsg.arg1 = FINISHED;
										} catch (Exception e) {
											e.printStackTrace();
											// On EXCEPTION, arg2 is left at the Message default of
											// 0, which is neither ACCESS nor NO_ACCESS. obj holds
											// the caught exception.
											handlerMsg.arg1 = EXCEPTION;
											handlerMsg.obj = e;
										} finally {
											// Sent in finally so that handleMessage, and with it
											// the dismissal of the progress dialog, runs on
											// success, on failure and on exception.
											threadHandler
													.sendMessage(handlerMsg);
										}
									}
								}).start();
							} else {
								passwordRepetitionField
										.setError(getString(R.string.registration_not_valid_password));
								ToastUtils
										.showToast(
												RegistrationActivity.this,
												getString(R.string.registration_not_valid_password));
							}
						}
					}
				});
	}

	/**
	 * Handles the password repetition field of this registration field list.
	 * The field stays disabled until the password field is filled and stores
	 * the entered value.
	 * 
	 * @param field
	 *            The registration field which is actualy in treatment
	 * @throws FieldIsNullException
	 *             if the View of the registration field is empty this exception
	 *             is thrown
	 */
	private void initPasswordRepetitionField(final RegistrationField field)
			throws FieldIsNullException {
		if (field.getFieldView() == null)
			throw new FieldIsNullException("PasswordRepetitionField: "
					+ field.getFieldTyp());
		passwordRepetitionField = (EditText) field.getFieldView();
		// Stays disabled until the password listener sees non-empty text.
		passwordRepetitionField.setEnabled(false);

		passwordRepetitionField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				isPasswordFieldFilled = text.toString().equals(
						StringUtils.emptyString());
				field.setValue(text.toString());
				checkFieldInputIsEmptry(field);
			}
		});
	}

	/**
	 * Handles the password field of this registration field list. Stores the
	 * entered value and enables the password repetition field only while this
	 * field is filled.
	 * 
	 * @param field
	 *            The registration field which is actualy in treatment
	 * @throws FieldIsNullException
	 *             if the View of the registration field is empty this exception
	 *             is thrown
	 */
	private void initPasswordField(final RegistrationField field)
			throws FieldIsNullException {
		if (field.getFieldView() == null)
			throw new FieldIsNullException(field.getName() + " "
					+ field.getFieldTyp());
		// If several PASSWORD fields are listed, the last one set up is the one used on submit.
		// The same holds for emailField and passwordRepetitionField.
		passwordField = (EditText) field.getFieldView();
		passwordField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {

				// Runs only on text changes after setup has finished, so passwordRepetitionField
				// is already assigned if the list holds a repetition field.
				if (text.toString().equals(StringUtils.emptyString())) {
					isPasswordFieldFilled = false;
					passwordRepetitionField.setEnabled(false);
				} else {
					isPasswordFieldFilled = true;
					passwordRepetitionField.setEnabled(true);
				}
				field.setValue(text.toString());
				checkFieldInputIsEmptry(field);
			}
		});
	}

	/**
	 * Handles the user name field of this registration field list. Stores the
	 * entered value.
	 * 
	 * @param field
	 *            The registration field which is actualy in treatment
	 * @throws FieldIsNullException
	 *             if the View of the registration field is empty this exception
	 *             is thrown
	 */
	private void initUserNameField(final RegistrationField field)
			throws FieldIsNullException {
		if (field.getFieldView() == null)
			throw new FieldIsNullException(field.getName() + " "
					+ field.getFieldTyp());
		EditText textField = (EditText) field.getFieldView();
		textField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				field.setValue(text.toString());
				checkFieldInputIsEmptry(field);
			}
		});
	}

	/**
	 * Handles the sex field of this registration field list. Fills the spinner
	 * with the male and female selection and stores the selected value.
	 * 
	 * @param field
	 *            The registration field which is actualy in treatment
	 * @throws FieldIsNullException
	 *             if the View of the registration field is empty this exception
	 *             is thrown
	 */
	private void initSexField(final RegistrationField field)
			throws FieldIsNullException {
		if (field.getFieldView() == null)
			throw new FieldIsNullException(field.getName() + " "
					+ field.getFieldTyp());
		final Spinner spinnerSexField = (Spinner) field.getFieldView();

		// Entries are the localized strings, so the stored value is the displayed text, not a
		// code.
		List<String> sexList = new ArrayList<String>();
		sexList.add(getString(R.string.registration_male));
		sexList.add(getString(R.string.registration_female));
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, sexList);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSexField.setAdapter(spinnerArrayAdapter);
		spinnerSexField
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						String valueString = (String) spinnerSexField
								.getItemAtPosition(position);
						field.setValue(valueString);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}

				});
	}

	/**
	 * Handles the decimal field of this registration field list. Stores the
	 * entered value.
	 * 
	 * @param field
	 *            The registration field which is actualy in treatment
	 * @throws FieldIsNullException
	 *             if the View of the registration field is empty this exception
	 *             is thrown
	 */
	private void initDecimalField(final RegistrationField field)
			throws FieldIsNullException {
		if (field.getFieldView() == null)
			throw new FieldIsNullException(field.getName() + " "
					+ field.getFieldTyp());
		final EditText numberField = (EditText) field.getFieldView();
		numberField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable number) {
				field.setValue(number.toString());
				checkFieldInputIsEmptry(field);
			}
		});
	}

	/**
	 * Handles the local field of this registration field list. Fills the
	 * spinner with the language selection and stores the selected value.
	 * 
	 * @param field
	 *            The registration field which is actualy in treatment
	 * @throws FieldIsNullException
	 *             if the View of the registration field is empty this exception
	 *             is thrown
	 */
	private void initLocalField(final RegistrationField field)
			throws FieldIsNullException {
		if (field.getFieldView() == null)
			throw new FieldIsNullException(field.getName() + " "
					+ field.getFieldTyp());
		final Spinner spinnerLocalField = (Spinner) field.getFieldView();

		List<String> languageList = new ArrayList<String>();
		languageList.add(getString(R.string.registration_german));
		languageList.add(getString(R.string.registration_english));
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, languageList);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalField.setAdapter(spinnerArrayAdapter);

		spinnerLocalField
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						String valueString = (String) spinnerLocalField
								.getItemAtPosition(position);
						field.setValue(valueString);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}

				});

	}

	/**
	 * Handles the country field of this registration field list. Fills the
	 * spinner with the country codes, stores the selected value and, if a
	 * checkbox is given, lets the checkbox enable or disable the spinner.
	 * 
	 * @param field
	 *            The registration field which is actualy in treatment
	 * @throws FieldIsNullException
	 *             if the View of the registration field is empty this exception
	 *             is thrown
	 * @throws MasterDataException
	 */
	private void initCountryField(final RegistrationField field)
			throws FieldIsNullException, MasterDataException {
		if (field.getFieldView() == null)
			throw new FieldIsNullException(field.getName() + " "
					+ field.getFieldTyp());
		final Spinner spinnerCountryField = (Spinner) field.getFieldView();

		// With an enable checkbox the spinner starts disabled, whatever the checkbox's initial
		// state, until the checkbox changes.
		if (field.getEnabelCheckboxView() != null) {
			spinnerCountryField.setEnabled(false);
			CheckBox checkbox = (CheckBox) field.getEnabelCheckboxView();
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						spinnerCountryField.setEnabled(true);
					} else {
						spinnerCountryField.setEnabled(false);
					}
				}
			});
		}

		// getCountryCodesStrings may throw MasterDataException, which ends setup of all remaining
		// fields.
		List<String> countryCodes = CountryCodes.getInstance()
				.getCountryCodesStrings();
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, countryCodes);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCountryField.setAdapter(spinnerArrayAdapter);
		spinnerCountryField
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						String valueString = (String) spinnerCountryField
								.getItemAtPosition(position);
						// The selection is stored even while the spinner is disabled.
						field.setValue(valueString);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}

				});

	}

	/**
	 * Handles the True/False field of this registration field list. Stores the
	 * checked state as "true" or "false".
	 * 
	 * @param field
	 *            The registration field which is actualy in treatment
	 * @throws FieldIsNullException
	 *             if the View of the registration field is empty this exception
	 *             is thrown
	 */
	private void initTrueFalseField(final RegistrationField field)
			throws FieldIsNullException {
		if (field.getFieldView() == null)
			throw new FieldIsNullException(field.getName() + " "
					+ field.getFieldTyp());
		CheckBox checkBoxField = (CheckBox) field.getFieldView();
		checkBoxField
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The value is "true" or "false" only after the box has been toggled once.
						// Until then it stays null and counts as unfilled for a required field.
						if (isChecked) {
							field.setValue("" + isChecked);
						} else {
							field.setValue("" + isChecked);
						}
					}
				});
	}

	/**
	 * Handles the number field of this registration field list. Stores the
	 * entered value.
	 * 
	 * @param field
	 *            The registration field which is actualy in treatment
	 * @throws FieldIsNullException
	 *             if the View of the registration field is empty this exception
	 *             is thrown
	 */
	private void initNumberField(final RegistrationField field)
			throws FieldIsNullException {
		if (field.getFieldView() == null)
			throw new FieldIsNullException(field.getName() + " "
					+ field.getFieldTyp());
		final EditText numberField = (EditText) field.getFieldView();
		numberField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable number) {
				field.setValue(number.toString());
				checkFieldInputIsEmptry(field);
			}
		});
	}

	/**
	 * Handles the free text field of this registration field list. Stores the
	 * entered value.
	 * 
	 * @param field
	 *            The registration field which is actualy in treatment
	 * @throws FieldIsNullException
	 *             if the View of the registration field is empty this exception
	 *             is thrown
	 */
	private void initTextField(final RegistrationField field)
			throws FieldIsNullException {
		if (field.getFieldView() == null)
			throw new FieldIsNullException(field.getName() + " "
					+ field.getFieldTyp());
		final EditText textField = (EditText) field.getFieldView();
		textField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				field.setValue(text.toString());
				checkFieldInputIsEmptry(field);
			}
		});
	}

	/**
	 * Handles the user email field of this registration field list. Stores the
	 * entered value; the email is validated on submit.
	 * 
	 * @param field
	 *            The registration field which is actual in treatment
	 * @throws FieldIsNullException
	 *             if the View of the registration field is empty this exception
	 *             is thrown
	 */
	private void initEmailField(final RegistrationField field)
			throws FieldIsNullException {
		if (field.getFieldView() == null)
			throw new FieldIsNullException(field.getName() + " "
					+ field.getFieldTyp());
		emailField = (EditText) field.getFieldView();
		emailField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable email) {
				field.setValue(email.toString());
				checkFieldInputIsEmptry(field);
			}
		});
	}

	/**
	 * Marks the text field with an error while it is empty and required.
	 */
	public void checkFieldInputIsEmptry(RegistrationField regField) {
		// The cast requires an EditText view; only the text field listeners call this.
		EditText field = (EditText) regField.getFieldView();
		if (field.getText().toString().equals(StringUtils.emptyString())
				&& regField.getFieldRequired().equals(
						RegistrationField.RegistrationFieldRequired.REQUIRED)) {
			field.setError(getString(R.string.registration_required));
		} else {
			field.setError(null);
		}
	}

	/**
	 * verification that the fields
	 * <ul>
	 * <li>email as username field depends on the configurations and needs of
	 * funktionality</li>
	 * <li>password field</li>
	 * <li>password repetition field</li> are at disposition in the Registration
	 * Field List
	 * </ul>
	 * 
	 * @param field
	 *            The registration field which is actualy in treatment
	 */
	private void checkField(RegistrationField field) {
		// When email is the user name, only an EMIAL field counts toward the requirement.
		// Otherwise only a USERNAME field counts; the other type is ignored for this flag.
		if (allowOnlyUserEmailAsUserName()) {
			if (field.getFieldTyp().equals(
					RegistrationField.RegistrationFieldTyp.EMIAL))
				userEmailOrUserNameFieldExist = true;
		} else {
			if (field.getFieldTyp().equals(
					RegistrationField.RegistrationFieldTyp.USERNAME))
				userEmailOrUserNameFieldExist = true;
		}
		// A field counts for at most one flag, since each checks a single type.
		if (field.getFieldTyp().equals(
				RegistrationField.RegistrationFieldTyp.PASSWORD))
			userPasswordFieldExist = true;
		if (field.getFieldTyp().equals(
				RegistrationField.RegistrationFieldTyp.PASSWORD_REPETITION))
			userPasswordFieldRepetitionExist = true;
	}

	/**
	 * 
	 * @return Id of the registration container layout.
	 */
	public abstract int contentView();

	/**
	 * Abstract definition for implementation of the cancel registration button.
	 * This button is closes the registration and return back to the login
	 * screen.
	 * 
	 * Override this function to get the registration abort button in your
	 * layout and return it to set up on this activity.
	 * 
	 * @return {@link android.widget.Button Button} to abort a registration
	 */
	public abstract Button abortRegistrationButton();

	/**
	 * Abstract definition for implementation of the submit registration button.
	 * This button is send the inserted values to the server and handle that for
	 * registration needs.
	 * 
	 * Override this function to get the registration submit button in your
	 * layout and return it to set up on this activity.
	 * 
	 * @return {@link android.widget.Button Button} to submit on the server
	 */
	public abstract Button submitRegistrationButton();

	/**
	 * Abstract definition for implementation of the email or username
	 * possibility. This possibility allow to use only the email or the custom
	 * text field for the username. Return a boolean for the email as username
	 * field. When the function has the return true, only email fields are allow
	 * for the user name else only custom fields with free text are allow to the
	 * username. Depends on this at least one of this fields must at disposition
	 * in the registration field list.
	 * 
	 * Add the function with the return true to get at least an email field at
	 * disposition
	 * 
	 * @return allow only a user email as username ("true") or a
	 *         custom username field with free text("false")
	 */
	public abstract boolean allowOnlyUserEmailAsUserName();

	/**
	 * Abstract definition for the registration list to inserted the registration data and the data
	 * need for the server communication.
	 * 
	 * Implement this function for filling the registration list. The list is
	 * filled by the order as use for the registration to the server. That use
	 * the RegistrationField and the types of
	 * {@link RegistrationField.RegistrationFieldTyp}. For every field you must
	 * make a object. As example a number field:
	 * <p>
	 * 
	 * <code>// definition of a number field <br>
	 * registrationFieldList.add(new RegistrationField(<br> // type of number field<br>
	 * RegistrationFieldTyp.NUMBER, <br>
	 * 
	 * //name to indentify of the field<br>
	 * getString(R.string.registration_tel), <br>
	 * 
	 * //getting the empty number registration field from your layout<br>  
	 * (EditText) findViewById(R.id.regField_NUMBER),<br> 
	 * 
	 * // not required for filling the registration<br>
	 * RegistrationFieldRequired.NOT_REQUIRED));
	 * </code>
	 * </p>
	 * 
	 * @param registrationFieldList
	 *            Registration Field List for Data Storing
	 */
	public abstract void addRegistrationField(
			List<RegistrationField> registrationFieldList);

	/**
	 * Abstract definition for implementation of the registration connections with server. After push the button "submit
	 * Registration" this function is called in a separate thread to send the data
	 * of the registration. The result is passed to the thread handler in a message:
	 * arg1 is {@link #FINISHED} or {@link #EXCEPTION}, arg2 is {@link #ACCESS} or
	 * {@link #NO_ACCESS}.
	 * 
	 * Override this function to send the filled registration list to the server.
	 * For further informations in the registration list, look the documentation
	 * of the function {@link #addRegistrationField(List)}
	 * 
	 * @param registrationFieldList
	 *            Registration Field List for Data Storing
	 * @return true if the registration succeeded, false otherwise
	 * @throws Exception
	 *             if the registration process is failed an exception throws
	 */
	public abstract boolean registrationConnection(
			List<RegistrationField> registrationFieldList) throws Exception;

	/**
	 * Abstract definition for implementation of the exceptions handling with threadHandler from 
	 * regitration connections with server.
	 * 
	 * Override this function for use exceptions or answer resulting from connection to the 
	 * server.
	 * For further informations in the registration list, look the documentation
	 * of the function {@link #registrationConnection(List)}
	 */
	public abstract void exceptionHandling(Message msg);
}
