/*
 * Checks that CustomDialog.Builder puts its title, message, buttons and item list into the
 * dialog's layout views, and that AlertUtils and ToastUtils show the text they are given. Each
 * test builds a real activity with Robolectric, shows the dialog and drives it by clicking its
 * views. One listener is shared by every button and the item list, so its recorded list checks
 * both which callbacks ran and their order.
 */
package de.telvitix.base.android.utils.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.telvitix.base.android.R;

/** L8: CustomDialog built as the screens chain it; AlertUtils and ToastUtils. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	@Test
	public void buttonsAndItemsCallTheirListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// One entry per callback, holding the which argument as text. The order of entries is the
		// order of the clicks.
		final List<String> calls = new ArrayList<String>();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				calls.add(String.valueOf(which));
			}
		};
		CustomDialog dialog = new CustomDialog.Builder(activity).setTitle("Titel").setMessage(R.string.retry)
				.setIcon(R.drawable.icon).setPositiveButton("Ja", listener).setNegativeButton(R.string.loading, listener)
				.setItems(Arrays.asList("a", "b"), listener).create();
		dialog.show();
		assertEquals("Titel", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals(activity.getString(R.string.retry), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		dialog.findViewById(R.id.negativeButton).performClick();
		// With a listener set, the positive and negative clicks leave the dialog showing. Only the
		// item click below closes it.
		assertTrue(dialog.isShowing());
		ListView items = (ListView) dialog.findViewById(R.id.itemListView);
		assertEquals("b", items.getAdapter().getItem(1));
		// The item click passes position 1, so the listener gets which 1 rather than a button
		// constant.
		items.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("" + DialogInterface.BUTTON_POSITIVE, "" + DialogInterface.BUTTON_NEGATIVE, "1"), calls);
		assertFalse(dialog.isShowing());

		// Title, icon, message, items and negative button are never set here, so the builder hides
		// their views. A positive button with a null listener still dismisses the dialog when
		// clicked.
		CustomDialog plain = new CustomDialog.Builder(activity).setContentListView(new TextView(activity))
				.setPositiveButton("OK", null).create();
		plain.show();
		for (int hidden : new int[] { R.id.title, R.id.iconView, R.id.contentScrollView, R.id.itemListView, R.id.negativeButton }) {
			assertEquals(View.GONE, plain.findViewById(hidden).getVisibility());
		}
		plain.findViewById(R.id.positiveButton).performClick();
		assertFalse(plain.isShowing());
	}

	@Test
	public void alertClosesWithOkAndToastShowsText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlertUtils.showAlertIcon(activity, "Achtung", "Text", R.drawable.icon, false);
		// AlertUtils builds and shows the dialog itself, so the shadow's latest dialog is the only
		// way to reach it.
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("Text", ((TextView) alert.findViewById(R.id.message)).getText().toString());
		((Button) alert.findViewById(R.id.positiveButton)).performClick();
		assertFalse(alert.isShowing());
		ToastUtils.showToast(activity, "Gespeichert");
		assertEquals("Gespeichert", ShadowToast.getTextOfLatestToast());
	}
}
