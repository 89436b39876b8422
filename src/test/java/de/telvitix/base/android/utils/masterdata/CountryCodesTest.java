/*
 * Loads the country table once and checks that its lookup maps, keyed by dialing code,
 * abbreviation, name and getByICO, and the lookup by name that ignores case all return the same
 * country object.
 */
package de.telvitix.base.android.utils.masterdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** L6: the country list that CountryCodes loads from its CSV, and its lookups. */
public class CountryCodesTest {

	@Test
	public void listLoadsOnceAndLookupsFindTheSameCountry() throws Exception {
		CountryCodes codes = CountryCodes.getInstance();
		// getInstance returns the same object on every call, so the list is loaded only once.
		assertSame(codes, CountryCodes.getInstance());
		assertTrue(codes.getCountryCodes().size() > 190);
		// There is one name string for each country entry.
		assertEquals(codes.getCountryCodes().size(), codes.getCountryCodesStrings().size());
		CountryCode germany = codes.getByCountryCode().get("49");
		assertEquals("Deutschland", germany.getCountryName());
		assertSame(germany, codes.getByNameAbbr().get("DE"));
		assertSame(germany, codes.getByName().get("Deutschland"));
		// The name in upper case still finds the same entry.
		assertSame(germany, codes.getByNameIgnoreCase("DEUTSCHLAND"));
		assertSame(germany, codes.getByICO().get("GER"));
		assertTrue(codes.getCountryCodesStrings().contains("Frankreich"));
	}
}
