/*
 * Loads country master data once from a semicolon-separated classpath resource and indexes it for
 * lookup. Each line becomes one CountryCode, which is put into up to five maps (by code,
 * abbreviation, name, lower-cased name and IOC) and appended to a list that keeps the file order.
 * All of this happens in the constructor, so an instance is complete once built and is never
 * changed by this class afterwards. getInstance creates the shared instance lazily under a lock,
 * and the getters return the same maps and list the constructor filled.
 */
package de.telvitix.base.android.utils.masterdata;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.string.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stores country codes 
 */
public class CountryCodes {

	/** 
	 * Singleton instance
	 */
	private static volatile CountryCodes singleton;
	
	/**
	 * Lock for concurrent access
	 */
	private static Lock LOCK = new ReentrantLock();
	
	/** 
	 * Map of country codes by country code
	 */
	private Map<String, CountryCode> byCountryCode = new HashMap<String, CountryCode>();
	
	/** 
	 * Map of country codes by country abbreviated name
	 */
	private Map<String, CountryCode> byNameAbbr = new HashMap<String, CountryCode>();
	
	/** 
	 * Map of country codes by country name
	 */
	private Map<String, CountryCode> byName = new HashMap<String, CountryCode>();

    /**
     * Map of country codes by country name (ignore case)
     */
    private Map<String, CountryCode> byNameIgnoreCase = new HashMap<String, CountryCode>();

	/** 
	 * Map of country codes by IOC
	 */
	private Map<String, CountryCode> byIOC = new HashMap<String, CountryCode>();
	
	/**
	 * List of Country Codes
	 */
	private List<CountryCode> asList = new ArrayList<CountryCode>();
	
	/**
	 * Constructor, loads the country codes from the bundled CSV resource
	 * @throws MasterDataException
	 */
	public CountryCodes() throws MasterDataException {
	
		TCCLog.debugMsg("Start loading CountryCodes");
		
		// The file name is resolved inside the class's own package, for example
		// "/de/telvitix/base/android/utils/masterdata/countryCodesAndCountries.csv"; the leading
		// slash makes getResourceAsStream treat it as an absolute classpath path.
		String resourceName = "/" + getClass().getPackage().getName().replaceAll("\\.", "/")
		+ "/countryCodesAndCountries.csv";
		InputStream is = CountryCodes.class.getResourceAsStream(resourceName);
		
		// A missing resource is the only case reported as an error; the key constant is passed as
		// the message and there is no cause.
		if (is == null) {
			throw new MasterDataException(MasterDataException.ERROR_READING_COUNTRY_CODE, null);
		}
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = "";
		
		List<String[]> rows = new ArrayList<String[]>();
		
		try {
			// All lines are read and the stream is closed before any row is parsed; an IOException
			// ends the reading, and the rows read up to that point are still loaded.
			while ((line = reader.readLine()) != null) {
				// String.split drops trailing empty fields, so "DE;D;Germany;" gives three fields
				// and ioc stays null, while "DE;;Germany;GER" keeps an empty abbreviation at index
				// 1.
				String[] row = line.split(";");
				rows.add(row);
			}
		} catch (IOException e) {
			// error ignored
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// error ignored
			}
		}
		
		for (String[] row : rows) {
			// Every line, including a blank one, must have at least three fields, because indexes
			// 1 and 2 are read without a length check.
			String code = row[0];
			String nameAbbr = row[1];
			String name = row[2];
			String ioc = null;
			
			if (row.length > 3) {
				ioc = row[3];
			}
			CountryCode countryCode = new CountryCode(code, nameAbbr, name, ioc);
			
			// Blank keys are skipped; when two rows share a key, the later row replaces the
			// earlier one in that map, while the list below keeps both.
			if (StringUtils.isNotBlank(code)) 
				this.byCountryCode.put(code, countryCode);
			if (StringUtils.isNotBlank(nameAbbr)) 
				this.byNameAbbr.put(nameAbbr, countryCode);
			if (StringUtils.isNotBlank(name)) {
				this.byName.put(name, countryCode);
                // The lower-cased key is the counterpart of the lower-casing in
                // getByNameIgnoreCase, so "Germany" is found by "GERMANY" or "germany".
                this.byNameIgnoreCase.put(name.toLowerCase(), countryCode);
            }
			if (StringUtils.isNotBlank(ioc)) 
				this.byIOC.put(ioc, countryCode);
			
			// The list receives every row, including rows whose keys were blank or duplicated, so
			// it can hold more entries than any of the maps.
			this.asList.add(countryCode);
		}
		
		TCCLog.debugMsg("CountryCodes loaded");
	}

	/**
	 * Returns the Singleton-Instance
	 * @return Instance of the class
	 * @throws MasterDataException
	 */
	public static CountryCodes getInstance() throws MasterDataException {
		// The first check avoids taking the lock once the instance exists; the volatile field
		// makes a fully constructed instance visible to other threads.
		if (CountryCodes.singleton == null) {
			LOCK.lock();
			try {
				// The second check under the lock stops two threads that both saw null from each
				// building an instance; if the constructor throws, the field stays null and the
				// next call tries again.
				if (CountryCodes.singleton == null) {
					CountryCodes.singleton = new CountryCodes();
				}
			} finally {
				LOCK.unlock();
			}
		}
		return CountryCodes.singleton;
	}
	
	/**
	 * Returns the country codes
	 * @return List of country codes
	 */
	public List<CountryCode> getCountryCodes() {
		// Returns the list instance filled by the constructor, so changes a caller makes are seen
		// by every user of the shared instance.
		return this.asList;
	}
	
	/**
	 * Country names of country codes
	 * @return List of country names of country codes
	 */
	public List<String> getCountryCodesStrings() {
		List<String> list = new ArrayList<String>();
	    // A new list is built on each call, in file order, and it includes duplicate names.
	    for (CountryCode countryCode : this.asList) {
	    	list.add(countryCode.getCountryName());
	     }
	     return list;
	}
	
	/**
	 * Returns country codes by country code
	 * @return Country codes by country code
	 */
	public Map<String, CountryCode> getByCountryCode() {
		return this.byCountryCode;
	}
	
	/**
	 * Returns country codes by country name
	 * @return Country codes by country name
	 */
	public Map<String, CountryCode> getByName() {
		return this.byName;
	}

	/**
	 * Returns country codes by country abbreviation.
	 * @return Country codes by country abbreviation
	 */
	public Map<String, CountryCode> getByNameAbbr() {
		return this.byNameAbbr;
	}

	/**
	 * Returns country codes by IOC
	 * @return Country codes by IOC
	 */
	public Map<String, CountryCode> getByICO() {
		return this.byIOC;
	}

    /**
     * Returns the country code (ignore case)
     * @param name - the country name
     * @return country code or null
     */
    public CountryCode getByNameIgnoreCase(String name) {
        // A null name returns null without a lookup; other names are lower-cased the same way as
        // the keys stored by the constructor.
        return name != null ? this.byNameIgnoreCase.get(name.toLowerCase()) : null;
    }
}
