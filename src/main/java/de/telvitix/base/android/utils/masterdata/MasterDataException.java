/*
 * Checked exception for failures while loading static master data. The ERROR_* constants are keys
 * passed in as the message, as CountryCodes does with ERROR_READING_COUNTRY_CODE and a null cause
 * when its resource is missing.
 */
package de.telvitix.base.android.utils.masterdata;

/**
 * Exceptions related to static master data
 */
public class MasterDataException extends Exception {
	
	/**
	 * Exception key for geo data
	 */
	public static final String ERROR_READING_GEO_DATA = "errorReadingGeoData";
	
	/**
	 * Exception key for country codes
	 */
	public static final String ERROR_READING_COUNTRY_CODE = "errorReadingCountryCode";
	
	/**
	 *Constructor with cause
	 *@param cause - Exception to wrap
	 */
	public MasterDataException(Throwable cause) {
		super(cause);
	}
	/**
	 *Constructor with message and cause
	 *@param message - message
	 *@param cause - Exception to wrap
	 */
	public MasterDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
