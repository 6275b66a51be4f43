/*
 * Dialog with no window title whose content is the dialog_custom layout, configured through a
 * Builder. The Builder only stores values. create inflates the layout, fills in the title and
 * message, sets the visibility of the message and the input field, and wires each button, hiding
 * any button given no text. create does not show the dialog, so the caller shows it.
 */
package com.example.taimu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.taimu.R;

public class CustomDialog extends Dialog
{

    public CustomDialog(Context context)
    {
        super(context);
        // This must come before setContentView, which create calls afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder
    {

        private final Context context;
        private String title;
        private String message;
        /**
         * By default the message is shown and the input is hidden; callers pass View constants
         * such as View.GONE.
         */
        private int messageVisibility = View.VISIBLE;
        private int inputVisibility = View.GONE;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setMessageVisibility(int visibility)
        {
            this.messageVisibility = visibility;
            return this;
        }

        public Builder setInputVisibility(int visibility)
        {
            this.inputVisibility = visibility;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener)
        {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener)
        {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create()
        {
            final CustomDialog dialog = new CustomDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            dialog.setContentView(layout);
            TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);
            titleView.setText(title);
            // A null title hides the title view, while an empty string still shows it, blank.
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            TextView messageView = (TextView) layout.findViewById(R.id.dialog_message);
            messageView.setText(message);
            messageView.setVisibility(messageVisibility);
            // Only the input field's visibility is set here; the Builder sets none of its text.
            layout.findViewById(R.id.edittext).setVisibility(inputVisibility);
            // The positive listener decides whether to dismiss; without one the button just dismisses.
            bindButton((Button) layout.findViewById(R.id.positive_button), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE, dialog);
            // The negative button follows the same rule as the positive one: when a listener is
            // given, the dialog stays open unless that listener dismisses it.
            bindButton((Button) layout.findViewById(R.id.negative_button), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE, dialog);
            return dialog;
        }

        /**
         * A null text hides the button and gives it no click handler. Otherwise a click passes the
         * dialog and the which value to the listener, or dismisses the dialog when there is no
         * listener.
         */
        private static void bindButton(Button button, String text, final DialogInterface.OnClickListener listener,
                                       final int which, final CustomDialog dialog)
        {
            if (text == null)
            {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                        listener.onClick(dialog, which);
                    else
                        dialog.dismiss();
                }
            });
        }
    }
}
