package com.obnelio.wifi.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseActivity extends AppCompatActivity {

    /** The view that snackbars anchor on: the activity's content. */
    public View getContatiner() {
        // The frame that holds the layout given to setContentView.
        return findViewById(android.R.id.content);
    }
}
