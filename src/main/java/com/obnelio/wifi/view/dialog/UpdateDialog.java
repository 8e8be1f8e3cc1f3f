package com.obnelio.wifi.view.dialog;

import android.content.Context;

import pro.freewifi.password.R;

/**
 * Tells that a newer version is out: the positive button skips it, the negative one updates.
 */
public class UpdateDialog extends DoubleCheckDialog {

    public UpdateDialog(Context context) {
        // Skipping is handled by setOnPositiveListener and updating by setOnNegativeListener.
        super(context, R.string.update_message, R.string.update_skip, R.string.update_now);
    }
}
