/*
 * Collects a four-digit PIN one digit at a time and shows one dot image per digit in a horizontal
 * row. With isExistPwd set, four digits are compared with existPwdValue and the result goes to
 * confirmPwd. Otherwise the first four digits are reported through firstok, and a second four are
 * compared with them, giving secondok or seconderr. After each full row a delayed handler message
 * clears the dots and lifts isRemoving, and add() ignores digits until then. The listener must be
 * set before a fourth digit arrives, since it is called without a null check.
 */
package com.obnelio.wifi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnelio.commonlib.tools.L;

import java.util.ArrayList;

import pro.freewifi.password.R;

public class PwdView extends LinearLayout {

    private Context context;
    /**
     * In setting mode this keeps the first four digits while secondPwd collects the repeat; in
     * confirm mode it is the only buffer used.
     */
    private StringBuilder firstPwd;
    private StringBuilder secondPwd;
    /**
     * Holds the dot views in the order they were added, so del() can remove the newest one.
     */
    private ArrayList<ImageView> imageList;
    private PwdListener listener;

    public void setListener(PwdListener listener) {
        this.listener = listener;
    }

    public void setIsBack(boolean isBack) {
        this.isBack = isBack;
    }

    private boolean isBack;
    /**
     * Chooses confirm mode in add(); the caller sets it, together with existPwdValue, before input
     * starts.
     */
    public boolean isExistPwd;
    public String existPwdValue;


    public PwdView(Context context) {
        this(context, null);
    }

    public PwdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        setGravity(Gravity.NO_GRAVITY);
        firstPwd = new StringBuilder();
        secondPwd = new StringBuilder();
        imageList = new ArrayList<ImageView>();
    }

    /**
     * Clears the dots after the delayed message and lifts the isRemoving lock; until it runs,
     * add() ignores input so the full row stays visible.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i("qgl", "handle 清空了");
            removeAllViews();
            imageList.clear();
            isRemoving = false;
        }
    };
    private boolean isRemoving;

    public void add(int number) {
        L.i("qgl", "pwdView  add number=" + number);
        // Four children means the row is full; isRemoving blocks input from a full row until the
        // handler has cleared it.
        if (getChildCount() == 4 || isRemoving) {
            return;
        }
        if (isExistPwd) {
            if (firstPwd.length() < 4) {
                firstPwd.append(number);
                addPwdView();
                L.i("qgl", "childCount=" + getChildCount());
                L.i("qgl", "isExistPwd  length = " + firstPwd.length());

                if (firstPwd.length() == 4) {
                    // The buffer is emptied right after the check, so the next attempt starts
                    // fresh once the dots clear after 1000 ms.
                    listener.confirmPwd(firstPwd.toString().equals(existPwdValue));
                    firstPwd.delete(0, firstPwd.length());
                    isRemoving = true;
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
            return;
        }
        if (firstPwd.length() < 4) {
            firstPwd.append(number);
            addPwdView();
            // firstPwd keeps its four digits, so from now on add() sends digits to secondPwd; the
            // dots clear after 500 ms.
            if (firstPwd.length() == 4) {
                listener.firstok(firstPwd.toString());
                isRemoving = true;
                handler.sendEmptyMessageDelayed(0, 500);
            }
        } else {
            if (secondPwd.length() < 4) {
                secondPwd.append(number);
                addPwdView();
                // Example: first 1234 and repeat 1234 gives secondok("1234") and empties both
                // buffers, so the next digit starts a new first entry; repeat 1243 gives
                // seconderr("1234", "1243") and empties only secondPwd, so the user retries the
                // repeat.
                if (secondPwd.length() == 4) {
                    isRemoving = true;
                    handler.sendEmptyMessageDelayed(0, 500);
                    if (firstPwd.toString().equals(secondPwd.toString())) {
                        listener.secondok(firstPwd.toString());
                        clearPwd();
                    } else {
                        listener.seconderr(firstPwd.toString(), secondPwd.toString());
                        clearSecondPwd();
                    }
                }
            }
        }


    }

    /**
     * Removes the last digit from the buffer being filled, then the last dot; it returns without
     * touching the dots when that buffer is empty.
     */
    public void del() {
        if (firstPwd.length() < 4 && secondPwd.length() == 0) {
            if (firstPwd.length() != 0) {
                firstPwd.deleteCharAt(firstPwd.length() - 1);
            } else return;
        }
        if (firstPwd.length() == 4) {
            if (secondPwd.length() != 0) {
                secondPwd.deleteCharAt(secondPwd.length() - 1);
            } else return;
        }
        L.i("qgl", "imagelist=" + imageList.size());
        if (imageList.size() > 0) {
            removeView(imageList.get(imageList.size() - 1));
            imageList.remove(imageList.get(imageList.size() - 1));
        }
    }

    /**
     * Empties both buffers and the dot row; isRemoving and any pending handler message are left as
     * they are.
     */
    public void reset() {
        if (firstPwd != null) {
            firstPwd.delete(0, firstPwd.length());
        }
        if (secondPwd != null) {
            secondPwd.delete(0, secondPwd.length());
        }
        if (imageList != null) {
            imageList.clear();
        }
        removeAllViews();
    }

    /**
     * Keeps the first entry, so the next four digits are compared with it again.
     */
    public void clearSecondPwd() {
        secondPwd.delete(0, secondPwd.length());
    }

    public void clearPwd() {
        firstPwd.delete(0, firstPwd.length());
        secondPwd.delete(0, secondPwd.length());
    }


    /**
     * The 20 margin is in raw pixels, not dp, so the dot spacing changes with screen density.
     */
    private void addPwdView() {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.kb);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 20;
        imageView.setLayoutParams(layoutParams);
        imageList.add(imageView);
        addView(imageView);
    }


    public interface PwdListener {
        void firstok(String password);//第一次确定密码！

        void seconderr(String password, String password2);//密码第二次的时候，输入的时候，不同

        void secondok(String password);//密码设置 OK

        void confirmPwd(boolean isCorrect);//确认密码后。
    }
}
