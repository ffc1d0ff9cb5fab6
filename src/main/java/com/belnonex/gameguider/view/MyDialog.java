/*
 * The Builder only stores strings, a view and listeners. create() builds a new dialog on every
 * call, stacking title, message, custom view and button row in a vertical layout, each only if
 * set. A button passes the dialog and its BUTTON constant to its listener, or dismisses the dialog
 * when it has no listener. The card is 280dp wide and as tall as its content.
 */
package com.belnonex.gameguider.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import mhxy.com.kkp.gl.R;

/**
 * Dialog in the app's myDialogstyle theme, built by {@link Builder}: an optional title, an optional
 * message, an optional custom content view, and up to two buttons, laid out in code on a white
 * rounded card.
 */
public class MyDialog extends Dialog {

	/**
	 * theme is a style resource id; create() always passes the app's myDialogstyle.
	 */
	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The view is added as it is, so it must not already have a parent, since addView rejects
		 * a child that has one.
		 */
		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		/** The listener gets the dialog and BUTTON_POSITIVE; it dismisses the dialog itself. */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/** The listener gets the dialog and BUTTON_NEGATIVE; it dismisses the dialog itself. */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public MyDialog create() {
			MyDialog dialog = new MyDialog(context, R.style.myDialogstyle);
			// This has to come before setContentView, because window features cannot be requested
			// after content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int pad = dp(16);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable card = new GradientDrawable();
			card.setColor(Color.WHITE);
			card.setCornerRadius(dp(6));
			root.setBackground(card);
			// The title has no bottom padding; the message's top padding provides the gap between
			// them.
			if (title != null) {
				TextView titleView = text(title, 18, Color.parseColor("#313540"));
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
				titleView.setPadding(pad, pad, pad, 0);
				root.addView(titleView);
			}
			if (message != null) {
				TextView messageView = text(message, 15, Color.parseColor("#313540"));
				messageView.setPadding(pad, pad, pad, pad);
				root.addView(messageView);
			}
			if (contentView != null) {
				root.addView(contentView);
			}
			// The row is built only when at least one label is set. addButton skips a null label,
			// so a single button takes the full width.
			if (positiveText != null || negativeText != null) {
				LinearLayout buttons = new LinearLayout(context);
				// The positive button is added first, so it sits on the left.
				addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE,
						Color.parseColor("#cc4d4d"));
				addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE,
						Color.parseColor("#888888"));
				root.addView(buttons);
			}
			// Example: at density 2 the card is 560 pixels wide.
			dialog.setContentView(root, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		private void addButton(LinearLayout buttons, final MyDialog dialog, String label,
				final DialogInterface.OnClickListener listener, final int which, int color) {
			// Only null skips the button; an empty label still adds one.
			if (label == null) {
				return;
			}
			TextView button = text(label, 16, color);
			button.setGravity(Gravity.CENTER);
			button.setPadding(0, dp(12), 0, dp(12));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// which is passed so that one listener shared by both buttons can tell them
					// apart.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			// A zero width with weight 1 splits the row equally between the buttons.
			buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}

		private TextView text(String text, int sp, int color) {
			TextView view = new TextView(context);
			view.setText(text);
			view.setTextSize(sp);
			view.setTextColor(color);
			return view;
		}

		private int dp(int value) {
			// The result is truncated: 16dp at density 1.5 is 24 pixels, and 6dp at density 1.33
			// is 7.98, which becomes 7.
			return (int) (value * context.getResources().getDisplayMetrics().density);
		}
	}
}
