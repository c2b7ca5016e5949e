/*
 * A dialog with a shared layout and theme, put together through its nested Builder. The setters
 * only record the title, message, button texts and listeners. create() then sets the layout,
 * writes these values into its views and wires the buttons, so every setter has to be called
 * before create(). A button whose text was never set is hidden.
 */
package cn.com.lanrator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privivia.android.ActiveMeeting7.R;

/**
 * 应用统一样式的提示对话框(layout dialog_customstyle)
 */
public class CustomStyleDialog extends Dialog {

	public CustomStyleDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * Dialogs stay cancelable unless setCancelable(false) is called before create().
		 */
		private boolean cancelable = true;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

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
		 * Takes a string resource id and resolves it right away through the builder's context.
		 */
		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public CustomStyleDialog create() {
			// The layout must contain the title, message and both button ids, or the casts and
			// findViewById lookups below fail.
			final CustomStyleDialog dialog = new CustomStyleDialog(context, R.style.customDialog);
			dialog.setContentView(R.layout.dialog_customstyle);
			dialog.setCancelable(cancelable);
			((TextView) dialog.findViewById(R.id.custom_title)).setText(title);
			((TextView) dialog.findViewById(R.id.custom_message)).setText(message);
			// Both buttons go through one helper; the which value lets a shared listener tell them
			// apart.
			setButton(dialog, R.id.custom_positiveButton, positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.custom_negativeButton, negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setButton(final CustomStyleDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			// A null text means this button was never set, so it is removed from the layout with
			// GONE rather than left blank.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A listener takes over completely and must dismiss the dialog itself if the
					// dialog should close. With no listener, the click just dismisses it.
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
