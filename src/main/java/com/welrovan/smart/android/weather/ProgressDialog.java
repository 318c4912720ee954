/*
 * setMessage stores the text and returns this for chaining; create builds new views on each call,
 * an indeterminate ProgressBar followed by the message, with 24 dp around them and between them.
 * The AlertDialog is only created; the caller shows it.
 */
package com.welrovan.smart.android.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds an AlertDialog that shows a spinning wheel beside a message.
 */
public class ProgressDialog {

    private final Context mContext;
    private String mMessage;

    public ProgressDialog(Context context) {
        mContext = context;
    }

    public ProgressDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public AlertDialog create() {
        // 24 dp in pixels, e.g. 48 at density 2.0.
        int padding = Math.round(24 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);
        TextView message = new TextView(mContext);
        message.setText(mMessage);
        message.setPadding(padding, 0, 0, 0);
        layout.addView(message);
        return new AlertDialog.Builder(mContext).setView(layout).create();
    }
}
