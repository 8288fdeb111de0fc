/*
 * Builds the SDK's dialogs in code rather than from a layout. The Builder collects texts,
 * listeners and a cancelable flag; create() stacks the set parts vertically in one LinearLayout
 * with a horizontal button row beneath. Each part is added only when set, so a message-only dialog
 * has no title view and an empty button row. The message view and the buttons carry the platform
 * ids android.R.id.message, button1 and button2, so callers can find them with findViewById after
 * creation.
 */
package com.obtatec.account.sdk.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK's dialog: a title, a message or a content view, and up to two buttons. A button click
 * calls its listener and then dismisses the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private Context context;
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        /**
         * Defaults to cancelable; when false, the back key and outside touches do not dismiss the
         * dialog.
         */
        private boolean cancelable = true;
        private CharSequence positiveButtonText;
        private CharSequence negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonListener;
        private DialogInterface.OnClickListener negativeButtonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            // Resource ids are resolved at once with the Builder's context, so a bad id throws
            // here rather than in create().
            this.title = context.getText(title);
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = context.getText(text);
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            // Resolved with getString, which drops any styling that getText in setPositiveButton
            // would keep.
            return setNegativeButton(context.getString(text), listener);
        }

        /** A null text removes the button. */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonListener = listener;
            return this;
        }

        public CustomDialog create() {
            // Every call builds a new dialog and new views, but a contentView can have only one
            // parent, so a second create() with the same view throws.
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView, since a window feature cannot be requested once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Padding is in raw pixels.
            layout.setPadding(32, 32, 32, 32);
            if (title != null) {
                TextView titleTv = new TextView(context);
                titleTv.setText(title);
                layout.addView(titleTv);
            }
            if (message != null) {
                TextView messageTv = new TextView(context);
                messageTv.setId(android.R.id.message);
                messageTv.setText(message);
                layout.addView(messageTv);
            }
            if (contentView != null) {
                layout.addView(contentView);
            }
            LinearLayout buttons = new LinearLayout(context);
            // The negative button is added first, so it sits left of the positive one in the row.
            addButton(dialog, buttons, android.R.id.button2, DialogInterface.BUTTON_NEGATIVE,
                    negativeButtonText, negativeButtonListener);
            addButton(dialog, buttons, android.R.id.button1, DialogInterface.BUTTON_POSITIVE,
                    positiveButtonText, positiveButtonListener);
            layout.addView(buttons);
            dialog.setContentView(layout);
            // Applied after the content, from the builder's flag, which defaults to true.
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private void addButton(final CustomDialog dialog, LinearLayout buttons, int id, final int which,
                CharSequence text, final DialogInterface.OnClickListener listener) {
            // A button without text is left out entirely, and its listener is never used.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setId(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener is required whenever the button has text. It runs before dismiss
                    // and receives this dialog and the button's BUTTON_ constant.
                    listener.onClick(dialog, which);
                    dialog.dismiss();
                }
            });
            buttons.addView(button);
        }
    }
}
