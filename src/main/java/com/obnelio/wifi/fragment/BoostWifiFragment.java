/*
 * Runs a timed boost screen. When the fragment starts, the icon scales up, then two tracks start
 * together: a chain on the main looper that adds one status row every 600 to 999 ms, and a pool
 * thread that counts the circle from 0 to 100 in 60 ms steps. Each track sets its own flag when
 * done (isPressView for the rows, isprogress for the counter) and then calls startAlpha, which
 * fades the icon only once both flags are set. The fade's end stores the boost time and asks
 * BoostActivity to switch to fragment 2. onStop clears the running flag and queued work, and
 * onStart resets the flags and begins again.
 */
package com.obnelio.wifi.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnelio.commonlib.tools.CommonUtils;
import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.L;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.commonlib.tools.ThreadManager;
import com.obnelio.wifi.activity.BoostActivity;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.view.CirclePercentView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pro.freewifi.password.R;

public class BoostWifiFragment extends BaseFragment {

    private CirclePercentView percentView;
    private LinearLayout mMainLayout;
    /**
     * Index of the next step of mRun. Steps 0 to 6 add labelled rows, step 7 adds a blank row, and
     * any value above 7 finishes the chain. It is not reset in onStart.
     */
    private int mStatus;
    /**
     * Rows added by mRun in order, so index n holds the row of step n; each step looks up the
     * previous row here to mark it done.
     */
    private List<View> mViewList;
    private ScrollView mView;
    private ImageView ivSecIcon;
    /**
     * Cast in onCreate, so the hosting activity has to be a BoostActivity or the cast throws
     * ClassCastException.
     */
    private BoostActivity activity;
    /**
     * The 3 s fade of the icon, created by startAlpha; it stays null until both tracks have
     * finished once.
     */
    private ObjectAnimator animator;
    private ObjectAnimator scalexAnim;
    private TextView tvText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    private View initView() {
        // Inflated without a parent; mRun later adds rows to mMainLayout, which sits inside the
        // scroll view mView.
        View node = View.inflate(getContext(), R.layout.c4, null);
        mMainLayout = (LinearLayout) node.findViewById(R.id.g_);
        ivSecIcon = (ImageView) node.findViewById(R.id.mk);
        tvText = (TextView) node.findViewById(R.id.mi);
        percentView = (CirclePercentView) node.findViewById(R.id.ml);
        mView = (ScrollView) node.findViewById(R.id.mm);
        // Hidden for the whole scale phase; nothing in this class hides it again once it is shown.
        tvText.setVisibility(View.GONE);
        return node;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewList = new ArrayList<>();
        // Kept for the fade's end callback, which calls setFragment on it.
        activity = (BoostActivity) getActivity();
    }

    private void setLayoutGone() {
        // Only the row chain ends here; a queued counter-finished message 0 must still arrive.
        mHandler.removeCallbacks(mRun);
        // Marks the row track done; startAlpha still does nothing until message 0 has also set
        // isprogress.
        isPressView = true;
        startAlpha();
    }

    private void startAlpha() {
        // Both tracks call this, each right after setting its own flag, so only the later of the
        // two passes this check. Rows end 4.8 to 8 s after they start and the counter after about
        // 6.06 s, so either one may come second.
        if (isprogress && isPressView) {
            PropertyValuesHolder ppAlpha = PropertyValuesHolder.ofFloat("alpha",1f,0);
            animator = ObjectAnimator.ofPropertyValuesHolder(ivSecIcon, ppAlpha);
            animator.setDuration(3000);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    percentView.setProgress(0);
                    tvText.setText(getResources().getString(R.string.dd));
                    // Stores the finish time under the key boost_time as epoch milliseconds.
                    PreferenceHelper.setLong("boost_time",
                            System.currentTimeMillis());
                    // Hands control to the activity's fragment 2, passing an empty string as the
                    // second argument.
                    activity.setFragment(2,"");
                }
            });
        }
    }

    /**
     * Bound to the main looper because progressRun posts message 0 from a pool thread. The view work
     * for it has to happen here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the one message handled; the counter thread sends it when its loop ends
            // or breaks.
            if (msg.what == 0) {
                isprogress = true;
                startAlpha();
            }
        }

    };
    /**
     * Set when the row chain reaches its final step; reset in onStart.
     */
    private boolean isPressView = false;
    /**
     * Set when message 0 from the counter thread is handled; reset in onStart.
     */
    private boolean isprogress = false;
    /**
     * True between onStart and onStop. The pool thread reads it to stop counting, and the scale
     * listener reads it to decide whether to start the tracks.
     */
    private boolean isRunning = false;

    private Runnable progressRun = new Runnable() {

        @Override
        public void run() {
            // 101 passes of about 60 ms each, so a full count takes about 6.06 s and ends with
            // progress 100.
            for (int i = 0; i < 101; i++) {
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked after each sleep, so after onStop the thread stops within one 60 ms
                // step, yet it still sends message 0 below.
                if (!isRunning) {
                    break;
                }
                percentView.setProgress(i);
            }
            // Reached both after a full count and after a break; either way the handler then sets
            // isprogress.
            mHandler.sendEmptyMessage(0);
        }
    };
    private Runnable mRun = new Runnable() {

        @Override
        public void run() {
            // Final step, reached once mStatus is 8. It checks that the blank row at index 7
            // exists, then hides the spinner of the last labelled row, index 6, and shows its ka
            // image, which step 7 skipped. It does not post itself again.
            if (mStatus > 7 && (mViewList != null && mViewList.size() > 7 && mViewList.get(7) != null)) {
                ViewHolder holder = (ViewHolder) mViewList.get(6).getTag();
                holder.mProgressBar.setVisibility(View.INVISIBLE);
                holder.mProgressImg.setVisibility(View.VISIBLE);
                holder.mProgressImg.setImageDrawable(GlobalContext.getAppContext()
                        .getResources().getDrawable(R.drawable.ka));
                setLayoutGone();
            } else {
                // For steps 1 to 6 the previous row is marked done: spinner hidden, text
                // recoloured to aq, image shown. Step 7 skips this, so row 6 keeps its spinner
                // until the final step.
                if (mViewList != null && mViewList.size() > 0 && mStatus != 0 && mViewList.get(mStatus -
                        1) != null && mStatus != 7) {
                    ViewHolder holder = (ViewHolder) mViewList.get(mStatus - 1).getTag();
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.mTextView.setTextColor(getResources().getColor(R.color.aq));
                    holder.mProgressImg.setVisibility(View.VISIBLE);
                }
                // Each step inflates a fresh row from layout br and stores its widgets in a
                // ViewHolder tag, so later steps can reach them through mViewList.
                View view = LayoutInflater.from(GlobalContext.getAppContext()).inflate(R.layout.br,
                        null);
                ViewHolder holder = new ViewHolder();
                holder.mProgressBar = (ProgressBar) view.findViewById(R.id.kv);
                holder.mTextView = (TextView) view.findViewById(R.id.kw);
                holder.mProgressImg = (ImageView) view.findViewById(R.id.ku);
                view.setTag(holder);
                mViewList.add(view);
                // Steps 0 to 6 each give their row its own string in colour cu while its spinner
                // runs.
                if (mStatus == 0) {
                    holder.mTextView.setText(getResources().getString(R.string.fh));
                    holder.mTextView.setTextColor(getResources().getColor(R.color.cu));
                } else if (mStatus == 1) {
                    holder.mTextView.setText(getResources().getString(R.string.dn));
                    holder.mTextView.setTextColor(getResources().getColor(R.color.cu));
                } else if (mStatus == 2) {
                    holder.mTextView.setText(getResources().getString(R.string.fz));
                    holder.mTextView.setTextColor(getResources().getColor(R.color.cu));
                } else if (mStatus == 3) {
                    holder.mTextView.setText(getResources().getString(R.string.h3));
                    holder.mTextView.setTextColor(getResources().getColor(R.color.cu));
                } else if (mStatus == 4) {
                    holder.mTextView.setText(getResources().getString(R.string.de));
                    holder.mTextView.setTextColor(getResources().getColor(R.color.cu));
                } else if (mStatus == 5) {
                    holder.mTextView.setText(getResources().getString(R.string.hn));
                    holder.mTextView.setTextColor(getResources().getColor(R.color.cu));
                } else if (mStatus == 6) {
                    holder.mTextView.setText(getResources().getString(R.string.av));
                    holder.mTextView.setTextColor(getResources().getColor(R.color.cu));
                } else {
                    // Step 7 adds a row with all three widgets invisible, which leaves a 40 dp
                    // blank spacer below the last labelled row.
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.mTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressImg.setVisibility(View.INVISIBLE);
                }
                // Full width, with a fixed height of 40 dp converted to pixels.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px
                        (GlobalContext.getAppContext(), 40));
                mMainLayout.addView(view, params);
                // Scrolls to the bottom so the newest row stays in view as rows pile up.
                mView.fullScroll(ScrollView.FOCUS_DOWN);
                mStatus++;
                // Clears any queued mRun before reposting, so at most one step is pending.
                removeHandler();
                Random random = new Random();
                // nextInt(400) gives 0 to 399, so the next step comes after 600 to 999 ms; the 8
                // delays before the final step add up to 4.8 to 8 s.
                mHandler.postDelayed(this, random.nextInt(400) + 600);
            }
        }
    };

    /**
     * This also drops message 0, the counter-finished message, so it is for stopping the sequence.
     */
    private void removeHandler() {
        try {
            mHandler.removeCallbacks(mRun);
            mHandler.removeMessages(0);
        } catch (Exception e) {
            L.d(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before startAnima so that the scale listener, which checks it, starts the tracks
        // when the scale ends.
        isRunning = true;
        percentView.setProgress(0);
        startAnima();
        // Both finish flags are cleared, so a new run needs both tracks to finish again before the
        // fade starts.
        isprogress = false;
        isPressView = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared first so that the counter thread and the scale listener see the stop.
        isRunning = false;
        stopAnima();
        removeHandler();
        percentView.setProgress(0);
    }

    /**
     * Scales the icon from 0 to 2.5× over 2 s. When it ends, the caption shows and the row chain
     * and counter thread start together. A cancel in onStop also triggers onAnimationEnd, which
     * then starts nothing; the next onStart scales again.
     */
    private void startAnima() {
        PropertyValuesHolder ppsx = PropertyValuesHolder.ofFloat("scaleX", 0, 2.5f);
        PropertyValuesHolder ppsy = PropertyValuesHolder.ofFloat("scaleY", 0, 2.5f);
        scalexAnim = ObjectAnimator.ofPropertyValuesHolder(ivSecIcon,ppsx,ppsy);
        scalexAnim.setDuration(2000);
        scalexAnim.setInterpolator(new LinearInterpolator());
        scalexAnim.start();
        scalexAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isRunning) {
                    return;
                }
                tvText.setVisibility(View.VISIBLE);
                // The first row step runs on the next main-looper pass, while the counter runs on
                // a ThreadManager pool thread.
                mHandler.post(mRun);
                ThreadManager.execute(progressRun);
            }
        });
    }

    private void stopAnima() {
        // Each animator is cancelled only if it is running; the fade is still null when the stop
        // comes before both tracks have finished once.
        if (scalexAnim != null && scalexAnim.isRunning()) {
            scalexAnim.cancel();
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        removeHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (scalexAnim != null && scalexAnim.isRunning()) {
            scalexAnim.cancel();
        }
        removeHandler();
    }

    /**
     * Holds the three widgets of one row from layout br; it is set as that row view's tag.
     */
    public final class ViewHolder {
        public ProgressBar mProgressBar;

        public TextView mTextView;

        public ImageView mProgressImg;
    }
}
