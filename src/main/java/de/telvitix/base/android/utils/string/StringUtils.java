/*
 * Null-safe checks for empty and blank strings, plus one shared empty-string constant.
 */
package de.telvitix.base.android.utils.string;

/**
 * Static helpers for checking strings.
 */
public class StringUtils {

	/**
	 * The empty string. Callers compare with it, some of them by reference.
	 */
	private static final String EMPTY = "";

	/**
	 * @return The empty string, always the literal "".
	 */
	public static String emptyString() {
		return EMPTY;
	}

	/**
	 * Checks if the given text is null or has no characters.
	 *
	 * @param text Text to check.
	 * @return true for null or "", false otherwise (white space counts as text).
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Checks if the given text holds anything but white space.
	 *
	 * @param text Text to check.
	 * @return true if the text is not null and not only white space.
	 */
	public static boolean isNotBlank(String text) {
		// trim removes only characters up to U+0020, so text made of other white space, such as a
		// no-break space, counts as not blank.
		return text != null && text.trim().length() > 0;
	}
}
