/*
 * Immutable record of one country's calling code, ISO abbreviation, name and IOC code, all set
 * once in the constructor; only the name has a getter.
 */
package de.telvitix.base.android.utils.masterdata;

/**
 * One country of {@link CountryCodes}: calling code, ISO abbreviation, name and IOC code.
 */
public class CountryCode {

	/** International calling code, e.g. "49" */
	private final String code;

	/** ISO 3166 abbreviation, e.g. "DE" */
	private final String nameAbbr;

	/** Name of the country, e.g. "Deutschland" */
	private final String name;

	/** IOC code, e.g. "GER", null if the country has none */
	private final String ioc;

	/**
	 * @param code     International calling code.
	 * @param nameAbbr ISO 3166 abbreviation.
	 * @param name     Name of the country.
	 * @param ioc      IOC code, may be null.
	 */
	public CountryCode(String code, String nameAbbr, String name, String ioc) {
		this.code = code;
		this.nameAbbr = nameAbbr;
		this.name = name;
		// No argument is checked, so null values are stored as given.
		this.ioc = ioc;
	}

	public String getCountryName() {
		return name;
	}
}
