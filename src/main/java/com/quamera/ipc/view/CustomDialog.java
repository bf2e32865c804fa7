package com.quamera.ipc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * A plain message dialog, made through its Builder; a tap outside or Back closes it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
            TextView messageView = new TextView(context);
            messageView.setPadding(padding, padding, padding, padding);
            messageView.setTextSize(16);
            messageView.setText(message);
            dialog.setContentView(messageView);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
