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
 * 自定义速度测试界面的评分判别view
 */

public class SpeedtestRatingView extends FrameLayout {
    private RatingBar rb;


    public SpeedtestRatingView(Context context) {
        super(context);
        initView(context);
    }


    public SpeedtestRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        View view = View.inflate(context, R.layout.cm, null);
        addView(view);
        rb = (RatingBar) view.findViewById(R.id.o5);
        // Like RatingView, but only a user's 5 stars open this app's Play Store page, not a
        // setRating call; no start rating is set here.
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                L.d("ratingBar" + ratingBar + "rating:" + rating + "fromUser:" + fromUser);
                if (fromUser && rating == 5) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Lets a context that is not an activity start the store page in a new
                        // task.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            }
        });
    }

    /**
     * Takes whole stars only and passes them to the bar; its listener sees them with fromUser
     * false.
     */
    public void setRating(int rating) {
        if (rb != null) {
            rb.setRating(rating);
        }
    }
}
