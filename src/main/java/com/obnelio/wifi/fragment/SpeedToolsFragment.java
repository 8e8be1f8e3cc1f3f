/*
 * Drives a speed-test screen. It builds a gauge with a needle and a speed readout, starts the test
 * helper in onStart and stops it in onStop. Progress and success callbacks compute KB/s from bytes
 * and elapsed ms, then post view updates to a main-looper Handler. Two fields carry state between
 * callbacks: beforeSpeed, the start angle for the next needle animation, and mMaxSpeedKBPS, the
 * peak speed reported at the end. initView must run before onStart, because it creates the helper
 * that onStart and onStop use.
 */
package com.obnelio.wifi.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.bean.TestSpeedResult;
import com.obnelio.wifi.instance.MissionCompleteListener;
import com.obnelio.wifi.manager.TestSpeedCallback;
import com.obnelio.wifi.manager.TestSpeedHelper;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import pro.freewifi.password.R;

public class SpeedToolsFragment extends BaseFragment implements TestSpeedCallback<TestSpeedResult> {

	/**
	 * Holds the views of the inflated progress row; an instance is stored as that row's tag.
	 */
	public final class ViewHolder {
		public ProgressBar mProgressBar;
		public TextView mTextView;
		public ImageView mProgressImg;
	}
	
	/**
	 * Bound to the main looper so that the posted runnables touch views on the UI thread.
	 */
	private Handler mHandler=new Handler(Looper.getMainLooper());
	/**
	 * Last speed passed to animateNeedle. It starts at 0, whose angle of -125 matches where the
	 * startup sweep leaves the needle.
	 */
	private long beforeSpeed;
	private TestSpeedHelper testSpeedHelper;
	private MissionCompleteListener mListener;
	private TextView mSpeedView;
	private TextView mSpeedExtraView;
	
	private ImageView mNeedleView;
	private ObjectAnimator mAnimator;
	/**
	 * Highest KB/s seen in onProgress. onSuccess displays and reports this value, not its own
	 * average.
	 */
	private long mMaxSpeedKBPS;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The helper is null until initView has run, so the test only starts once the view exists.
		if(testSpeedHelper != null){
			testSpeedHelper.startTest(this);
		}
	}
	
	@Override
	public void onStop() {
		if(testSpeedHelper != null){
			testSpeedHelper.stopTest();
		}
		super.onStop();
	}

	private View initView() {
		L.d("initView");
		// The host activity must implement MissionCompleteListener, or this cast throws
		// ClassCastException.
		mListener = (MissionCompleteListener) getActivity();
		testSpeedHelper = new TestSpeedHelper(GlobalContext.getAppContext());
		View speedView = View.inflate(getContext(), R.layout.cp, null);
		mNeedleView = (ImageView) speedView.findViewById(R.id.lf);
		mSpeedView = (TextView) speedView.findViewById(R.id.oe);
		mSpeedExtraView = (TextView) speedView.findViewById(R.id.of);
		mSpeedView.setText("0");
		//检测初始化动画
		startAnima();
		
		LinearLayout layout = (LinearLayout) speedView.findViewById(R.id.lg);
		LayoutInflater inflater = LayoutInflater.from(GlobalContext.getAppContext());
		View mProgressBarLayout = inflater.inflate(R.layout.br, null);
		ViewHolder holder = new ViewHolder();
		holder.mProgressBar = (ProgressBar) mProgressBarLayout.findViewById(R.id.kv);
		holder.mTextView = (TextView) mProgressBarLayout.findViewById(R.id.kw);
		holder.mProgressImg = (ImageView) mProgressBarLayout.findViewById(R.id.ku);
		
		mProgressBarLayout.setTag(holder);
		holder.mTextView.setText(getResources().getString(R.string.ik));
		holder.mTextView.setTextColor(getResources().getColor(R.color.cu));
		layout.addView(mProgressBarLayout);
		
		
		
		L.d("csc", ZoomyWifiManager.getInstance(GlobalContext.getAppContext()).getCurrentAP().getApCheckResult());
		// If the current access point's check result is not SUCCESS, the listener is told at once,
		// with value "0" and the flag true.
		if(ZoomyWifiManager.getInstance(GlobalContext.getAppContext()).getCurrentAP().getApCheckResult() != ZoomyWifiConstant.APCheckResult.SUCCESS) {
			testSpeedHelper.stopTest();
			if(mListener!=null){
				L.d("csc", "test interrupt");
				mListener.onMissionComlete(GlobalContext.getAppContext().getResources().getString(R.string.f_),String.valueOf(0), true);
			}
		}
		
		return speedView;
	}

	private void startAnima() {
		// Swings the needle from 0 to 125, back to 0, then to -125 over one second. It ends at the
		// angle that calculateAngleBySpeed gives for speed 0.
		ObjectAnimator animator = ObjectAnimator.ofFloat(mNeedleView, "rotation",0.f,125.0f,0.f,-125.0f);
        animator.setDuration(1000);
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
	}

	/**
	 * Animates the needle over 500 ms from the angle of the previous speed to the angle of this
	 * one.
	 */
	private void animateNeedle(long currentSpeed) {
		float startPoint = calculateAngleBySpeed(beforeSpeed);    
		float endPoint = calculateAngleBySpeed(currentSpeed);
		L.d("startPoint"+startPoint);
		L.d("endPoint"+endPoint);
		mAnimator = ObjectAnimator.ofFloat(mNeedleView, "rotation",startPoint,endPoint);
		mAnimator.setDuration(500);
		mAnimator.setRepeatCount(0);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.start();
		// Saved after the animation starts, so the next call begins where this one ends.
		beforeSpeed = currentSpeed;
	}

	
	@Override
	public void onSuccess(final TestSpeedResult result) {
		// Speed in KB/s is bytes per second divided by 1024, e.g. 2,048,000 bytes over 4 s gives
		// 500 KB/s. The time is taken in ms (at least 1), so the first second divides too.
		final long totalTimeMs = Math.max(1, result.curTime - result.startTime);
		final long speedKBPS = (result.downloadedSize * 1000 / totalTimeMs)/1024;
		// Locale.US gives a '.' decimal point for Double.parseDouble. The value is rounded to one
		// decimal place, e.g. 1536 KB/s / 1024 gives "1.5".
		DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
		df.setMinimumFractionDigits(1);
		df.setMaximumFractionDigits(1);
		df.setMinimumIntegerDigits(1);
		df.setMaximumIntegerDigits(4);
		final double speedMBPS = Double.parseDouble(df.format((double)mMaxSpeedKBPS/(double)1024));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				
				L.d("onSuccess"+speedKBPS);
				L.d("onSuccess"+mMaxSpeedKBPS);
				String desc = "";
				String value = "";
				// Below 900 KB/s the whole KB/s number is shown with the f_ string. Otherwise the
				// one-decimal value in units of 1024 KB is shown with the fa string.
				if (mMaxSpeedKBPS < 900) {
					mSpeedView.setText(String.valueOf(mMaxSpeedKBPS));
					mSpeedExtraView.setText(GlobalContext.getAppContext().getResources().getString(R.string.f_));
					value = "" + mMaxSpeedKBPS;
					desc = GlobalContext.getAppContext().getResources().getString(R.string.f_);
				} else {
					mSpeedView.setText(String.valueOf(speedMBPS));
					mSpeedExtraView.setText(GlobalContext.getAppContext().getResources().getString(R.string.fa));
					value = "" + speedMBPS;
					desc = GlobalContext.getAppContext().getResources().getString(R.string.fa);
				}
				if(mListener!=null){
					L.d("mission");
					// The flag is false here and true in the access-point check failure path of
					// initView.
					mListener.onMissionComlete(desc, value, false);
				}
			}
		});
	}

	/**
	 * Maps KB/s to a rotation in three bands. Below 150 it is speed - 125, so 100 gives -25. From
	 * 150 to 1023 it is floor(25 + speed/16), so 150 gives 34. From 1024 up it is floor(75 +
	 * speed/184), so 1024 gives 80. Negative speeds fall through to 0.
	 */
	private long calculateAngleBySpeed(long speed){
		long angle = 0 ;
		if(speed>=0&&speed<150)
			angle=-125+speed;
		else if(speed>=150&&speed<1024)
			angle=(long) Math.floor(25+(double)speed/(double)16);
		else if(speed>=1024){
			angle=(long) Math.floor(75+(double)speed/(double)184);
		}
		return angle;
	}

	@Override
	public void onProgress(final TestSpeedResult result) {
		final long totalTimeMs = Math.max(1, result.curTime - result.startTime);
		final long speedKBPS = (result.downloadedSize * 1000 / totalTimeMs)/1024;
		// Updates the peak read by onSuccess. It is written on the callback thread before the
		// post.
		if(speedKBPS >mMaxSpeedKBPS){
			mMaxSpeedKBPS = speedKBPS;
		}
		DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
		df.setMinimumFractionDigits(1);
		df.setMaximumFractionDigits(1);
		df.setMinimumIntegerDigits(1);
		df.setMaximumIntegerDigits(4);
		final double speedMBPS = Double.parseDouble(df.format((double)speedKBPS/(double)1024));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				
				L.d("onProgress"+speedKBPS);
				// For example, 950 KB/s is not below 900, so it shows 950/1024 rounded to one
				// decimal, that is 0.9.
				if (speedKBPS < 900) {
					mSpeedView.setText(String.valueOf(speedKBPS));
					mSpeedExtraView.setText(GlobalContext.getAppContext().getResources().getString(R.string.f_));
				} else {
					mSpeedView.setText(String.valueOf(speedMBPS));
					mSpeedExtraView.setText(GlobalContext.getAppContext().getResources().getString(R.string.fa));
				}
				animateNeedle(speedKBPS);
			}
		});
	}

}
