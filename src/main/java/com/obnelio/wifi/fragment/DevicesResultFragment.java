/*
 * Shows the result of a device scan: a list of the devices passed in the arguments, and a header
 * where a count text and an image fade in over 1 s. When the text fade ends, doAnimation runs one
 * 1 s set that moves the image and text toward their target spots, shrinks the image and pushes
 * the header up. 100 ms after that set starts, the list panel slides up into view. onPause records
 * each running animation's play time and cancels it, and onResume restarts those marked paused
 * from the recorded time.
 */
package com.obnelio.wifi.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelio.commonlib.tools.CommonUtils;
import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.wifi.adapter.DevicesAdapter;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.manager.WrapperAnimatorListener;

import java.util.ArrayList;

import pro.freewifi.password.R;

public class DevicesResultFragment extends BaseFragment {

    private ListView listView;

    private Context mContext;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment; it is used only to delay playShowAnimation.
     */
    private Handler mHandler = new Handler();

    private ImageView mImageView, mAfterImage;

    private TextView mTextView, mAfterTextView;

    private RelativeLayout mAnimationLayout;

    /**
     * animator fades the count text and starts doAnimation when it ends; animator1 fades the
     * image.
     */
    private ObjectAnimator animator, animator1;

    private AnimatorSet animatorSet;

    /**
     * Play times saved by stopAnimation and restored by playAnimation; the set keeps one time
     * shared by all its children.
     */
    private long mAnimationTime, mAnimationTime1, mAnimationSetTime;

    /**
     * Each flag is set when stopAnimation cancels its animation mid-run and cleared when
     * playAnimation restarts it.
     */
    private boolean isAnimatorPaused, isAnimator1Paused, isAnimatorSetPaused;


    private LinearLayout mainLayout;
    private String speedTestSuccessText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, because setListViewAdapter, called from initView, appends
        // speedTestSuccessText to the count.
        initResource();
        return initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; initResource reads it later, in onCreateView.
        mContext = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume no flag is set, so nothing restarts; the fades were already started
        // in initView.
        playAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimation();
    }

    private void stopAnimation() {
        if (animator != null && animator.isRunning()) {
            // Elapsed time within the 1 s run, e.g. 400 ms if paused 0.4 s in; playAnimation seeks
            // back to it.
            mAnimationTime = animator.getCurrentPlayTime();
            // Marked first: cancel also ends the fade, and a paused fade must not start the move.
            isAnimatorPaused = true;
            animator.cancel();
        }

        if (animator1!= null && animator1.isRunning()) {
            mAnimationTime1 = animator1.getCurrentPlayTime();
            animator1.cancel();
            // The image fade has no listener, so its flag can be set after the cancel.
            isAnimator1Paused = true;
        }

        if (animatorSet != null && animatorSet.isRunning()) {
            ArrayList<Animator> animators = animatorSet.getChildAnimations();
            // All children run together for 1 s, so the loop keeps the last child's time as the
            // single time for the set.
            for (Animator animator : animators) {
                if (animator instanceof ObjectAnimator) {
                    mAnimationSetTime = ((ObjectAnimator) animator).getCurrentPlayTime();
                } else if (animator instanceof ValueAnimator) {
                    mAnimationSetTime = ((ValueAnimator) animator).getCurrentPlayTime();
                }
            }
            animatorSet.cancel();
            isAnimatorSetPaused = true;
        }
    }

    private void playAnimation() {
        if (animator != null && isAnimatorPaused) {
            // Seeking before start makes the fade resume from the saved time instead of from 0.
            animator.setCurrentPlayTime(mAnimationTime);
            animator.start();
            // Cleared after start returns; the fade's end comes later, so its listener then sees
            // false and runs doAnimation.
            isAnimatorPaused = false;
        }
        if (animator1!= null && isAnimator1Paused) {
            animator1.setCurrentPlayTime(mAnimationTime1);
            animator1.start();
            isAnimator1Paused = false;
        }
        if (animatorSet != null && isAnimatorSetPaused) {
            ArrayList<Animator> animators = animatorSet.getChildAnimations();
            for (Animator animator : animators) {
                if (animator instanceof ObjectAnimator) {
                    ((ObjectAnimator) animator).setCurrentPlayTime(mAnimationSetTime);
                } else if (animator instanceof ValueAnimator) {
                    ((ValueAnimator) animator).setCurrentPlayTime(mAnimationSetTime);
                }
                // Each child is restarted on its own from the shared time, not through the set.
                animator.start();
            }
            isAnimatorSetPaused = false;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (animator1 != null && animator1.isRunning()) {
            animator1.cancel();
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initResource() {
        speedTestSuccessText = mContext.getResources().getString(R.string.k1);
    }

    private View initView() {
        View root = View.inflate(getContext(), R.layout.by, null);
        mImageView = (ImageView) root.findViewById(R.id.l7);
        mTextView = (TextView) root.findViewById(R.id.l6);
        mAfterImage = (ImageView) root.findViewById(R.id.kx);
        mAfterTextView = (TextView) root.findViewById(R.id.ky);
        mAnimationLayout = (RelativeLayout) root.findViewById(R.id.l4);
        mainLayout = (LinearLayout) root.findViewById(R.id.kz);
        listView = (ListView) root.findViewById(R.id.lo);
        setListViewAdapter();
        // Both fades go from fully transparent to opaque in 1 s and start together at the end of
        // initView, before the view is attached.
        animator = ObjectAnimator.ofFloat(mTextView, "alpha", 0f, 1f);
        animator1 = ObjectAnimator.ofFloat(mImageView, "alpha", 0f, 1f);
        animator.setDuration(1000);
        animator1.setDuration(1000);

        // The move animation starts only after the text fade has run to its end, because the
        // views must be laid out before getX/getY give final positions.
        animator.addListener(new WrapperAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAnimatorPaused) {
                    doAnimation();
                }
            }
        });
        animator.start();
        animator1.start();
        return root;
    }

    /**
     * Requires a "devices" list in the arguments. A missing key throws here. The list goes to the
     * adapter, and its size is shown before the success text.
     */
    private void setListViewAdapter() {
        ArrayList arrayList = (ArrayList) getArguments().getSerializable("devices");
        DevicesAdapter adapter = new DevicesAdapter(getContext());
        listView.setAdapter(adapter);
        adapter.updateList(arrayList);
        mTextView.setText(arrayList.size() + " " + speedTestSuccessText);

    }

    private void doAnimation() {
        // The image's scale pivot is taken from mAfterImage's x and y, which are positions in the
        // parent.
        mImageView.setPivotX(mAfterImage.getX());
        mImageView.setPivotY(mAfterImage.getY());

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());

        // The image ends 10 dp left of and 10 dp above mAfterImage's position.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mImageView, "x", mImageView.getX(),
                mAfterImage.getX() - CommonUtils.dip2px(GlobalContext.getAppContext(), 10));
        animator1.setDuration(1000);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mImageView, "y", mImageView.getY(),
                mAfterImage.getY() - CommonUtils.dip2px(GlobalContext.getAppContext(), 10));
        animator2.setDuration(1000);

        // Shrinks the image from full size to 20 % by setting both scales on each frame.
        ValueAnimator animator3 = ValueAnimator.ofFloat(1.0F, 0.2F).setDuration(1000);
        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                mImageView.setScaleX(currentValue);
                mImageView.setScaleY(currentValue);
            }
        });

        // The text ends 10 dp left of mAfterTextView and at the same y.
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(mTextView, "x", mTextView.getX(),
                mAfterTextView.getX() - CommonUtils.dip2px(getContext(), 10));
        animator4.setDuration(1000);

        ObjectAnimator animator6 = ObjectAnimator.ofFloat(mTextView, "y", mTextView.getY(),
                mAfterTextView.getY());
        animator6.setDuration(1000);


        // Moves the header up by its height less 60 dp, so a 60 dp strip stays in view. For
        // example, at y 0 with a height of 500 px and 60 dp = 120 px, it ends at y -380.
        ObjectAnimator animator7 = ObjectAnimator.ofFloat(mAnimationLayout, "y",
                mAnimationLayout.getY(),
                -mAnimationLayout.getHeight() + mAnimationLayout.getY() +
                        CommonUtils
                                .dip2px(GlobalContext.getAppContext(), 60));
        animator7.setDuration(1000);

        // All six run together for 1 s, each eased by the set's accelerate interpolator.
        animatorSet.playTogether(animator1, animator2, animator3, animator4, animator6, animator7);
        animatorSet.start();

        // The list panel starts 100 ms after the set, so it overlaps the header's move.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playShowAnimation();
            }
        }, 100);
    }

    public void playShowAnimation() {
        // Shown right before the slide, which starts one of the panel's own heights below its
        // place and ends in place after 900 ms.
        mainLayout.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation
                .RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(900);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        mainLayout.startAnimation(translateAnimation);
    }
}
