/*
 * Builds dialogs from one inflated layout. The Builder stores the title, icon, message, own views,
 * a list of string items and two buttons; create fills the matching views and hides every view
 * whose part is missing. Resource ids passed to the setters are turned into strings at once
 * through the builder's context. Each create call inflates a new layout and returns a new dialog
 * that is not shown yet. Buttons and list items call back with the dialog and a which value: the
 * button constant or the item index.
 */
package de.telvitix.base.android.utils.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.telvitix.base.android.R;

import java.util.List;

/**
 * Dialog in the look of the base library (layout default_custom_dialoge_layout, style Dialog):
 * title with icon, message, own content, a list of items and up to two buttons. Built with
 * {@link Builder}.
 */
public class CustomDialog extends Dialog {

	/**
	 * @param context Context of the dialog.
	 * @param theme   Style of the dialog.
	 */
	public CustomDialog(Context context, int theme) {
		// The theme goes straight to Dialog; Builder.create always passes R.style.Dialog.
		super(context, theme);
	}

	/**
	 * Collects the parts of a {@link CustomDialog}; the setters return the builder, so calls can
	 * be chained. Parts that are not set are hidden.
	 */
	public static class Builder {

		private final Context context;

		private String title;

		private String message;

		/** Drawable id of the icon, 0 for none */
		private int icon;

		private String positiveButtonText;

		private DialogInterface.OnClickListener positiveButtonListener;

		private String negativeButtonText;

		private DialogInterface.OnClickListener negativeButtonListener;

		/** Own view, shown below the message inside the scroll view */
		private View contentView;

		/** Own view that scrolls by itself (e.g. holds a list), shown outside the scroll view */
		private View contentListView;

		private List<String> items;

		private DialogInterface.OnClickListener itemsListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// The resource is read through the builder's context at once, and an unknown id throws
			// Resources.NotFoundException.
			return setTitle(context.getString(title));
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		/**
		 * The listener gets the dialog and {@link DialogInterface#BUTTON_POSITIVE}; it dismisses
		 * the dialog itself if it should close. Without a listener the button just closes it.
		 */
		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonListener = listener;
			return this;
		}

		/**
		 * The listener gets the dialog and {@link DialogInterface#BUTTON_NEGATIVE}; it dismisses
		 * the dialog itself if it should close. Without a listener the button just closes it.
		 */
		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonListener = listener;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setContentListView(View view) {
			this.contentListView = view;
			return this;
		}

		/**
		 * A tap on an item calls the listener with the dialog and the item's index, then closes
		 * the dialog (as a list of choices does).
		 */
		public Builder setItems(List<String> items, DialogInterface.OnClickListener listener) {
			// A null listener is allowed; a tap on an item then only closes the dialog.
			this.items = items;
			this.itemsListener = listener;
			return this;
		}

		/**
		 * @return The dialog with all parts set so far, not yet shown.
		 */
		public CustomDialog create() {
			// A new dialog on every call, so one builder can create several dialogs with the same
			// parts.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// Inflated with a null parent, so the layout root's own layout params are dropped; the
			// params passed to setContentView below take their place.
			View layout = LayoutInflater.from(context).inflate(R.layout.default_custom_dialoge_layout, null);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView titleView = (TextView) layout.findViewById(R.id.title);
			// Only null hides the title; an empty string still shows an empty title view.
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}

			ImageView iconView = (ImageView) layout.findViewById(R.id.iconView);
			// Resource ids are never 0, so 0 means no icon.
			if (icon != 0) {
				iconView.setImageResource(icon);
			} else {
				iconView.setVisibility(View.GONE);
			}

			TextView messageView = (TextView) layout.findViewById(R.id.message);
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}

			LinearLayout content = (LinearLayout) layout.findViewById(R.id.content);
			// The scroll view holds both the message and the own content, so it is hidden only
			// when both are missing; with only a message it stays visible.
			if (contentView != null) {
				content.addView(contentView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (message == null) {
				layout.findViewById(R.id.contentScrollView).setVisibility(View.GONE);
			}

			LinearLayout contentList = (LinearLayout) layout.findViewById(R.id.contentListView);
			if (contentListView != null) {
				contentList.addView(contentListView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				contentList.setVisibility(View.GONE);
			}

			ListView itemListView = (ListView) layout.findViewById(R.id.itemListView);
			// simple_list_item_1 shows each string as one text row; an empty list keeps the list
			// view visible with no rows.
			if (items != null) {
				itemListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
				itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// itemsListener is read from the builder at tap time, so calling setItems
						// again on the same builder after create changes which listener an
						// existing dialog calls. dismiss runs after the listener, so the listener
						// still gets the open dialog.
						if (itemsListener != null) {
							itemsListener.onClick(dialog, position);
						}
						dialog.dismiss();
					}
				});
			} else {
				itemListView.setVisibility(View.GONE);
			}

			// Listeners tell the buttons apart by which: BUTTON_POSITIVE or BUTTON_NEGATIVE, both
			// negative, so they never clash with an item index.
			initButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonListener, DialogInterface.BUTTON_POSITIVE);
			initButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * Shows the button with its text, or hides it if it has none.
		 */
		private void initButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button without text is hidden even if a listener was set, so setting only a
			// listener has no effect.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener replaces the default close: with a listener the dialog stays open
					// unless the listener dismisses it, which lets the listener check input first.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
