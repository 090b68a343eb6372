/*
 * Each setter forwards to the wrapped platform builder and returns this for chaining; show()
 * builds and displays the dialog.
 */
package com.yanzhenjie.alertdialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for yanzhenjie's AlertDialog: its builder, over the platform android.app.AlertDialog.
 */
public final class AlertDialog {

    private AlertDialog() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {

        private final android.app.AlertDialog.Builder mBuilder;

        private Builder(Context context) {
            mBuilder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            mBuilder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(text, listener);
            return this;
        }

        /** Builds the dialog and shows it. */
        public android.app.AlertDialog show() {
            return mBuilder.show();
        }
    }
}
