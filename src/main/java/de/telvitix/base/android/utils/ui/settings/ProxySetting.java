/*
 * Builds a proxy settings dialog whose address field, port field and activation checkbox come from
 * a subclass through the three abstract getters. The constructor reads the stored values from
 * ProxySettingDataStore once, puts them into the widgets and attaches listeners that write every
 * edit straight back to the store, so pressing Okay saves nothing itself. create() shows the
 * dialog at once and replaces the positive button's click handling. When the proxy is active, the
 * dialog then stays open until both fields hold text.
 */
package de.telvitix.base.android.utils.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import de.telvitix.base.android.utils.store.ProxySettingDataStore;
import de.telvitix.base.android.utils.string.StringUtils;

public abstract class ProxySetting extends AlertDialog.Builder {

	final Activity mainActivity;
	
	/**
	 * Snapshot taken by initProxySettingStore before the widgets are set up; the init methods copy
	 * these into the widgets, and later edits go only to the store, not back into these fields.
	 */
	String proxyAddressFromStore = null;
	String proxyPortFromStore = null;
	boolean proxySettingActivFromStore = false;
	
	
	public ProxySetting(Activity mainActivity, View view, final int icon) {
		super(mainActivity);
		this.mainActivity = mainActivity;
		
		setIcon(icon);
		setTitle("Proxy-Setting");
		setView(view);
		// create() later puts its own click handler on this button after showing the dialog, which
		// is what lets the validation keep the dialog open.
		setPositiveButton("Okay", null);		
		
		// Must run before the init methods, which read the three fields it fills.
		initProxySettingStore(mainActivity);
		
		// Address and port are set up before the checkbox, so their enabled state already matches
		// the stored flag when the checkbox is checked.
		try {
			initProxyAddressField();
			initProxyPortField();	
			initProxySettingActivField();
		} catch(FieldIsNullException ex){
			// The first missing widget stops the remaining setup, e.g. a null address field leaves
			// port and checkbox unwired; the dialog is still built.
			TCCLog.errorMsg(ex, "Unable to initilize fields!");
		}
		
		
	}	
	
	@Override
	public AlertDialog create() {
		// The dialog is shown here because getButton only returns the button once the dialog has
		// been shown; callers receive an already visible dialog.
		final AlertDialog dialog = super.create();
		dialog.show();
		
	    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	    // Setting the listener on the Button itself replaces the dialog's default handling, so the
	    // dialog closes only through the dismiss calls below.
	    positiveButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	        	// if the activation-field is not activ we can leave. The user doesn't need a proxy
	        	if (!ProxySettingDataStore.INSTANCE.getProxySettingActivFromStore(mainActivity)){
	        		// The flag is read from the store, not the checkbox; the checkbox listener
	        		// stores every change, so both agree.
	        		dialog.dismiss();
	        	} else {
	        		// proxy-setting is activ, now check if the user filled out all fields
		        	EditText proxyAddressField = proxyAddressField();    		
		    		
		    		// check if the Field is empty
		    		if(proxyAddressField.getText().toString().equals(StringUtils.emptyString())){
		    			// Returning without dismiss keeps the dialog open with the error on the
		    			// field; the address is checked first, so at most one error appears per
		    			// click.
		    			proxyAddressField.setError(mainActivity.getString(R.string.loginActivity_field_empty));
		    			return;
		    		} 
		    		
		    		EditText proxyPortField = proxyPortField();    		
		    		
		    		// check if the Field is empty
		    		if(proxyPortField.getText().toString().equals(StringUtils.emptyString())){
		    			proxyPortField.setError(mainActivity.getString(R.string.loginActivity_field_empty));
		    			return;
		    		}
		    		
		    		// Both fields are non-empty; their values are already in the store through the
		    		// text watchers.
		    		dialog.dismiss();    		
	        	}     	
	          
	        }
	    });
		return dialog;
	} 
	
	/**
	 * Turns the stored port into text: -1 becomes an empty field, any other value its decimal
	 * form, e.g. 8080 becomes "8080".
	 */
	private void initProxySettingStore(final Activity mainActivity) {
		this.proxyAddressFromStore = ProxySettingDataStore.INSTANCE.getProxyAddressFromStore(mainActivity);		
		this.proxySettingActivFromStore = ProxySettingDataStore.INSTANCE.getProxySettingActivFromStore(mainActivity);
		
		if (ProxySettingDataStore.INSTANCE.getProxyPortFromStore(mainActivity) == -1){
			this.proxyPortFromStore = StringUtils.emptyString(); 
		} else {
			this.proxyPortFromStore = ProxySettingDataStore.INSTANCE.getProxyPortFromStore(mainActivity)+"";
		}
	}	
	
	/**
	 * The checkbox listener stores each change and enables or disables both text fields to match,
	 * fetching them again through the abstract getters.
	 */
	private void initProxySettingActivField() throws FieldIsNullException {
		CheckBox proxySettingActivField = proxySettingActivField();
		if(proxySettingActivField == null){
			throw new FieldIsNullException("proxySettingActivField");
		}	
		
		proxySettingActivField.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	ProxySettingDataStore.INSTANCE.storeProxySettingActiv(mainActivity, isChecked);
		    	
		    	if (isChecked){
		    		proxyAddressField().setEnabled(true);
		    		proxyPortField().setEnabled(true);		    		
		    	} else {
		    		proxyAddressField().setEnabled(false);		    		
		    		proxyPortField().setEnabled(false);	
		    	}
		    }
		});	
		
		// setChecked fires the listener only when the state changes; the text fields were already
		// enabled to match in their own setup, so the initial state is consistent either way.
		proxySettingActivField.setChecked(proxySettingActivFromStore);
	}
	
	private void initProxyAddressField() throws FieldIsNullException {
		final EditText proxyAddressField = proxyAddressField();
		if(proxyAddressField == null){
			throw new FieldIsNullException("proxyAddressField");
		}				
		proxyAddressField.setText(proxyAddressFromStore);	
		proxyAddressField.setEnabled(proxySettingActivFromStore);	
		
		// Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
		proxyAddressField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit is stored, including an empty text; non-empty text clears the error
				// that the Okay handler may have set.
				ProxySettingDataStore.INSTANCE.storeProxyAddress(mainActivity, s.toString());
				if (!s.toString().equals(StringUtils.emptyString())){
					proxyAddressField.setError(null);
				}
			}
		});
	}
	
	private void initProxyPortField() throws FieldIsNullException {
		final EditText proxyPortField = proxyPortField();
		if(proxyPortField == null){
			throw new FieldIsNullException("proxyPortField");
		}				
		// An empty text here stands for the -1 port from the store.
		proxyPortField.setText(proxyPortFromStore);		
		proxyPortField.setEnabled(proxySettingActivFromStore);	
		
		proxyPortField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The text is passed to the store as typed; clearing the field passes an empty
				// string.
				ProxySettingDataStore.INSTANCE.storeProxyPort(mainActivity, s.toString());
			}
		});
	}

	/**
	 * Called from the constructor and again from the listeners, so each call must reach the widget
	 * inside the view given to the constructor.
	 */
	public abstract EditText proxyAddressField();
    
	public abstract EditText proxyPortField();
    
	public abstract CheckBox proxySettingActivField();
}
