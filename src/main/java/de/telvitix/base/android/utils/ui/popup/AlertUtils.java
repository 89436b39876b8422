/*
 * Shows a plain message dialog built with CustomDialog.Builder. Both public methods fill in the
 * parts and hand the builder to show, which adds the OK button, sets whether the dialog can be
 * cancelled and displays it.
 */
package de.telvitix.base.android.utils.ui.popup;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows messages in a {@link CustomDialog} with an OK button that closes it.
 */
public class AlertUtils {

	/**
	 * Shows the text without title.
	 *
	 * @param context    Context to show the dialog in.
	 * @param text       Text to show.
	 * @param cancelable true if the back key may close the dialog too, false if only OK closes it.
	 */
	public static void showAlert(Context context, String text, boolean cancelable) {
		show(new CustomDialog.Builder(context).setMessage(text), cancelable);
	}

	/**
	 * Shows the text with title and icon.
	 *
	 * @param context    Context to show the dialog in.
	 * @param title      Title of the dialog.
	 * @param text       Text to show.
	 * @param icon       Drawable id of the icon.
	 * @param cancelable true if the back key may close the dialog too, false if only OK closes it.
	 */
	public static void showAlertIcon(Context context, String title, String text, int icon, boolean cancelable) {
		show(new CustomDialog.Builder(context).setTitle(title).setMessage(text).setIcon(icon), cancelable);
	}

	/**
	 * The OK listener only dismisses the dialog, which is the same thing CustomDialog does for a
	 * button that has no listener.
	 */
	private static void show(CustomDialog.Builder builder, boolean cancelable) {
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder.create();
		// With false, the back key does not close the dialog, so OK is the only way to close it.
		dialog.setCancelable(cancelable);
		dialog.show();
	}
}
