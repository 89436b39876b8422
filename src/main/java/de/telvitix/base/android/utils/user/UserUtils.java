/*
 * Static helpers that read the default locale, telephony identifiers and an account-derived user
 * name from a given context's Android system services.
 */
package de.telvitix.base.android.utils.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class UserUtils {

	/**
	 * @return the user language
	 */
	public static Locale getUserLanguage() {
		return Locale.getDefault();
	}
	
	public static String getUserDeviceID(Context mainContext){
        TelephonyManager tMgr =(TelephonyManager)mainContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The value comes straight from TelephonyManager and may be null.
        return tMgr.getDeviceId();
    }
	
	public static String getUserPhoneNumber(Context mainContext){
        TelephonyManager tMgr =(TelephonyManager)mainContext.getSystemService(Context.TELEPHONY_SERVICE);
        // An absent or empty line number becomes the marker "K.A.".
        return (tMgr.getLine1Number() == null || tMgr.getLine1Number().equals(""))? "K.A." : tMgr.getLine1Number();
    }
	
	public static String getUsername(Context mainContext){
		Account[] accounts = AccountManager.get(mainContext).getAccountsByType("com.google");
		List<String> possibleEmails = new LinkedList<String>();

		for (Account account : accounts)
		  possibleEmails.add(account.name);

		if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
		    String[] part = possibleEmails.get(0).split("@");
		    if (part.length > 0 && part[0] != null)
		        return part[0];
		    else
		        return null;
		}
		else
		    return null;
	}
	
}
