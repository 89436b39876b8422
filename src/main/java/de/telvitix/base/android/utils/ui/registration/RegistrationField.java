package de.telvitix.base.android.utils.ui.registration;

import android.view.View;

/**
 * Object holding all information to define a Field for a registration.
 * 
 */
public class RegistrationField {

	/**
	 * Enum definition about the Registration Field Types
	 * 
	 */
	public static enum RegistrationFieldTyp {
		/**
		 * For email field registration
		 */
		EMIAL,
		/**
		 * For username field registration
		 */
		USERNAME,
		/**
		 * For password field registration
		 */
		PASSWORD,
		/**
		 * For password repetion field registration
		 */
		PASSWORD_REPETITION,
		/**
		 * For text field registration
		 */
		TEXT,
		/**
		 * For number field (ex: 123458)
		 */
		NUMBER,
		/**
		 * For number with decimal field (ex: 99,99)
		 */
		DECIMAL,
		/**
		 * For true / false field
		 */
		TRUE_FALSE,
		/**
		 * For country field
		 */
		COUNTRY,
		/**
		 * For sex field
		 */
		SEX,
		/**
		 * For local field
		 */
		LOCAL
	}

	/**
	 * Enum definition to define if the registration is required
	 * 
	 */
	public static enum RegistrationFieldRequired {
		/**
		 * Only REQUIRED triggers the empty checks; NOT_REQUIRED fields may stay null.
		 */
		NOT_REQUIRED, REQUIRED
	}

	/*
	 * contains the kind of the created field
	 */
	private RegistrationFieldTyp fieldTyp;
	/*
	 * field name
	 */
	private String name;
	/*
	 * contains the view of this created field
	 */
	private View fieldView;

	/*
	 * contains the information if the field is optinal or required
	 */
	private RegistrationFieldRequired fieldRequired;
	/*
	 * contains the entered value of the field
	 */
	private String value = null;

	/*
	 * for country field selection to enable or disable
	 */
	private View enabelCheckboxView;

	/**
	 * Creates a new Registration Field containing all necessary data for a new
	 * Field
	 * 
	 * @param fieldTyp
	 *            Field's registration type
	 * @param name
	 *            Field's name
	 * @param fieldView
	 *            Field View
	 * @param required
	 *            REQUIRED if the Field must be filled in, NOT_REQUIRED
	 *            otherwise
	 */
	public RegistrationField(RegistrationFieldTyp fieldTyp, String name,
			View fieldView, RegistrationFieldRequired required) {
		// The value and the enable checkbox stay null until set. A null view makes the field's
		// init method throw FieldIsNullException.
		this.fieldTyp = fieldTyp;
		this.name = name;
		this.fieldView = fieldView;
		this.fieldRequired = required;
	}

	/**
	 * Get Field View containing all Views of this Field.
	 * 
	 * @return Field's View
	 */
	public View getFieldView() {
		return fieldView;
	}

	/**
	 * Sets the Field View.
	 * 
	 * @param fieldView
	 *            Field's View
	 */
	public void setFieldView(View fieldView) {
		// Replacing the view after the activity has set it up does not move the listeners to the
		// new view.
		this.fieldView = fieldView;
	}

	/**
	 * Get the Field's registration type.
	 * 
	 * @return Field's registration type
	 */
	public RegistrationFieldTyp getFieldTyp() {
		return fieldTyp;
	}

	/**
	 * Sets the Field's registration type.
	 * 
	 * @param fieldTyp
	 *            Field's registration type
	 */
	public void setFieldTyp(RegistrationFieldTyp fieldTyp) {
		this.fieldTyp = fieldTyp;
	}

	/**
	 * Get the Field's required Information.
	 * 
	 * @return Field's requited information
	 */
	public RegistrationFieldRequired getFieldRequired() {
		return fieldRequired;
	}

	/**
	 * Sets the Field's required information.
	 * 
	 * @param fieldRequired
	 *            Field's required information
	 */
	public void setFieldRequired(RegistrationFieldRequired fieldRequired) {
		this.fieldRequired = fieldRequired;
	}

	/**
	 * Get Field's name.
	 * 
	 * @return Field's name as String
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the Field's value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set the Field's value here.
	 * 
	 * @param value
	 *            Field's value as String
	 */
	public void setValue(String value) {
		// Written by the activity's view listeners on each change and read on submit, and again by
		// registrationConnection on a worker thread.
		this.value = value;
	}

	/**
	 * Get the view of the checkbox for enabel the field (not required)
	 * 
	 * @return enabel check box view
	 */
	public View getEnabelCheckboxView() {
		return enabelCheckboxView;
	}

	/**
	 * Set the view of the checkbox for enabel the field (not required)
	 * 
	 * @param enabelCheckboxView
	 */
	public void setEnabelCheckboxView(View enabelCheckboxView) {
		// Read only for COUNTRY fields; other types ignore it.
		this.enabelCheckboxView = enabelCheckboxView;
	}
}
