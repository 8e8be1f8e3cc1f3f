/*
 * A two-button dialog built from an inflated layout, whose message and button labels are string
 * resource ids. The public constructor fills in the leaving-network texts, and the protected one
 * lets subclasses reuse the same layout with other texts.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pro.freewifi.password.R;

/**
 * Asks to confirm leaving the current network for another.
 */
public class DoubleCheckDialog extends Dialog {

    private final TextView positiveButton;
    private final TextView negativeButton;

    public DoubleCheckDialog(Context context) {
        this(context, R.string.double_check_message, R.string.double_check_positive, R.string.double_check_negative);
    }

    /**
     * message, positive and negative are string resource ids, which setText resolves.
     */
    protected DoubleCheckDialog(Context context, int message, int positive, int negative) {
        super(context, R.style.ew);
        View view = LayoutInflater.from(context).inflate(R.layout.c9, null);
        ((TextView) view.findViewById(R.id.n9)).setText(message);
        positiveButton = (TextView) view.findViewById(R.id.kr);
        negativeButton = (TextView) view.findViewById(R.id.kq);
        positiveButton.setText(positive);
        negativeButton.setText(negative);
        setContentView(view);
    }

    /**
     * Clicks do not dismiss the dialog here; the listener must do so if needed.
     */
    public void setOnPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }
}
