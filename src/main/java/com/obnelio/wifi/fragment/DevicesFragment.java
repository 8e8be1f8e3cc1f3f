/*
 * Shows a scanning screen made of a single status row with the k0 text, a pointer image that
 * rotates without end, and a RandomDevicesView that runs its own animation alongside. The rotation
 * and the device animation start in onStart and stop in onStop, so both run only while the
 * fragment is started.
 */
package com.obnelio.wifi.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.L;
import com.obnelio.wifi.activity.DevicesActivity;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.view.RandomDevicesView;

import pro.freewifi.password.R;

public class DevicesFragment extends BaseFragment{
    private ImageView ivPointer;

    private RandomDevicesView devicesView;

    private ObjectAnimator animator;

    /**
     * Its handleMessage only calls the superclass, so messages sent to it have no effect; onStop
     * still clears message 0.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private boolean isShowFragment = false;
    /**
     * Cast in onCreate, so the host has to be a DevicesActivity.
     */
    private DevicesActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DevicesActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        isShowFragment = true;
        startAnima();

    }

    @Override
    public void onStop() {
        super.onStop();
        stopAnima();
        isShowFragment = false;
        handler.removeMessages(0);
    }


    private View initView(){
        L.d("initView");
        View node = View.inflate(getContext(), R.layout.bw, null);
        ivPointer = (ImageView) node.findViewById(R.id.lf);
        devicesView = (RandomDevicesView) node.findViewById(R.id.lc);
        LinearLayout main = (LinearLayout) node.findViewById(R.id.lg);

        // The row is inflated from layout br and given text and colour only; nothing here hides
        // its progress bar or shows its image.
        View view = LayoutInflater.from(GlobalContext.getAppContext()).inflate(R.layout.br,
                null);
        ViewHolder holder = new ViewHolder();
        holder.mProgressBar = (ProgressBar) view.findViewById(R.id.kv);
        holder.mTextView = (TextView) view.findViewById(R.id.kw);
        holder.mProgressImg = (ImageView) view.findViewById(R.id.ku);
        view.setTag(holder);
        holder.mTextView.setText(getResources().getString(R.string.k0));
        holder.mTextView.setTextColor(getResources().getColor(R.color.cu));
        main.addView(view);

        return node;

    }


    private void startAnima(){
        // A new animator is made on each onStart: one full turn every 3 s at linear speed,
        // restarting at 0 degrees and repeating until cancelled.
        animator = ObjectAnimator.ofFloat(ivPointer,"rotation",0,360);
        animator.setDuration(3000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();

        devicesView.startAnimate();
    }

    private void stopAnima(){
        // Cancel leaves the pointer at its current angle, and the next onStart begins a fresh turn
        // from 0.
        if(animator != null && animator.isRunning()){
            animator.cancel();
        }
        devicesView.stopAnimate();
    }


    /**
     * Widgets of the single status row, attached to the row view as its tag.
     */
    public final class ViewHolder {
        public ProgressBar mProgressBar;

        public TextView mTextView;

        public ImageView mProgressImg;
    }

}
