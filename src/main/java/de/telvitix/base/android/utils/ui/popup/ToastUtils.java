/*
 * Shows a short note briefly as a toast through one static call.
 */
package de.telvitix.base.android.utils.ui.popup;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short notes as toasts.
 */
public class ToastUtils {

	/**
	 * Shows the text as a short toast. Must be called on the main thread.
	 *
	 * @param context Context to show the toast in.
	 * @param text    Text to show.
	 */
	public static void showToast(Context context, String text) {
		// LENGTH_SHORT picks the platform's short display time; the toast goes away by itself.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
