/*
 * Turns a web address into a tappable link inside a TextView by laying one URLSpan over the whole
 * shown text.
 */
package de.telvitix.base.android.utils.html;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * Helpers for showing web content in views.
 */
public class HtmlUtils {

	/**
	 * Shows the address in the text view as a web link that opens in the browser when tapped.
	 * An address without scheme is opened with http, e.g. "www.example.org" as
	 * "http://www.example.org".
	 *
	 * @param textView View that shows the link.
	 * @param address  Web address, shown as it is.
	 */
	public static void setAsLink(TextView textView, String address) {
		String url = address.contains("://") ? address : "http://" + address;
		SpannableString link = new SpannableString(address);
		link.setSpan(new URLSpan(url), 0, address.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(link);
		// Without LinkMovementMethod the span is still drawn, but taps on it are not handled.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
