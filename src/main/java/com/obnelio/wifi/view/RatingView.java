package com.obnelio.wifi.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.obnelio.commonlib.tools.L;

import pro.freewifi.password.R;

/**
 * 自定义的评分条，同时点击5星之后会跳转到google商城内
 */

public class RatingView extends FrameLayout {

    public RatingView(Context context) {
        super(context);
        initView(context);
    }


    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        View view = View.inflate(context, R.layout.cg, null);
        addView(view);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.o5);
        // Set before the listener is attached, so the starting three stars open nothing.
        ratingBar.setRating(3);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                L.d("ratingBar" + ratingBar + "rating:" + rating + "fromUser:" + fromUser);
                // Any change to 5 opens the store, whether it comes from the user or from code.
                if (rating == 5) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        // Needed when the context is not an activity, which cannot start an
                        // activity outside a task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            }
        });
    }
}
