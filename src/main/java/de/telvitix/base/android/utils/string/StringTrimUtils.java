/*
 * Cuts a string at the first occurrence of a marker and keeps only the part after it.
 */
package de.telvitix.base.android.utils.string;

/**
 * Static helpers for cutting strings.
 */
public class StringTrimUtils {

	/**
	 * Returns what follows the first occurrence of the marker. Example: "a<m>b" with the marker
	 * "<m>" gives "b".
	 *
	 * @param text   Text to cut.
	 * @param marker Text after which the result starts.
	 * @return The rest of the text after the marker, or the whole text if the marker is missing.
	 */
	public static String trimTillEnd(String text, String marker) {
		int index = text.indexOf(marker);
		if (index < 0) {
			return text;
		}
		// An empty marker is found at index 0, so the whole text comes back; a marker at the very
		// end gives "".
		return text.substring(index + marker.length());
	}
}
