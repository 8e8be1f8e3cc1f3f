/*
 * Collects free-text feedback, shows how many of 400 characters remain, and posts the text as JSON
 * to the feedback endpoint on a worker thread. The UI thread sets up the views, and the text
 * watcher keeps the counter and the send button's background in step with the text. Tapping send
 * calls sendFeedback, which reports its outcome only through handler messages: 0 for success, 1
 * for failure. The handler closes the screen and shows a toast on the main thread, and getSendBean
 * gathers device and app details into the request body.
 */
package com.obnelio.wifi.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obnelio.commonlib.network.OkHttpHelper;
import com.obnelio.commonlib.tools.L;
import com.obnelio.commonlib.tools.ThreadManager;
import com.obnelio.wifi.bean.FeedBackBean;
import com.obnelio.wifi.bean.FeedBackResultBean;
import com.obnelio.wifi.utils.NetTool;
import com.obnelio.wifilib.ZoomyWifiSdk;

import java.util.Locale;

import pro.freewifi.password.R;

/**
 * 反馈界面
 */
public class FeedbackActivity extends SlideToCloseActivity {
    private RelativeLayout rippleView;
    private EditText editText;
    private TextView tvNumber;
    private int number ;
    private RelativeLayout rlSend;
    /**
     * Created with the no-arg constructor while the activity is being built, so it is bound to the
     * main thread's looper. Message 0 closes the screen and then shows the custom success toast,
     * message 1 shows a failure toast and then closes, and any other code is ignored.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
           super.handleMessage(msg);
            if(msg.what==0){
                finish();
                showSendOk(getResources().getString(2131296594));
            }else if(msg.what==1){
                Toast.makeText(getBaseContext(),getResources().getString(R.string.id) , Toast.LENGTH_SHORT).show();
                finish();
           }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);
        setPermissions();
        initView();
        initData();
        setOnClick();
    }

    private void initView() {
        rippleView = (RelativeLayout) findViewById(R.id.dh);
        editText = (EditText) findViewById(R.id.f4);
        tvNumber = (TextView) findViewById(R.id.f5);
        rlSend = (RelativeLayout) findViewById(R.id.f6);
    }

    private void initData() {
        // The counter shows what remains of 400, so 15 characters of text gives 385. The text is
        // read before it is cleared and before setOnClick attaches the watcher, so the clear below
        // does not refresh the counter.
        number = 400 - editText.getText().length();
        tvNumber.setText(number + " "+getResources().getString(R.string.hv));
        editText.setText("");
    }

    private void setOnClick() {
        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                L.d("ywc","beforeTextChanged:"+s.toString());
                L.d("ywc","beforeTextChangedcount:"+count);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                L.d("ywc","onTextChanged:"+s.toString());
                L.d("ywc","onTextChangeddcount:"+count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit from the full length, so 12 characters shows 388 no
                // matter how the text was changed.
                number = 400 - s.length();
                tvNumber.setText(number + " "+getResources().getString(R.string.hv));
                L.d("ywc","afterTextChanged:"+s.toString());
                L.d("ywc","afterTextChanged:"+s.length());
                // Whitespace-only text counts as empty and gets the same background as no text,
                // matching the trim check that sendFeedback applies before posting.
                if(s.length()>0&&!TextUtils.isEmpty(editText.getText().toString().trim()))
                    rlSend.setBackgroundResource(R.drawable.cn);
                else
                    rlSend.setBackgroundResource(R.drawable.co);
            }
        });
        rlSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sendFeedback();
            }
        });
    }

    private void setPermissions() {

    }
    private void sendFeedback(){
       // With no connection, failure is reported at once and no worker is started.
       if(!NetTool.isNetConnect()){
           handler.sendEmptyMessage(1);
           return;
       }
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // Blank text ends the worker without sending any message, so the screen stays open
                // and no toast appears.
                if(null==editText||TextUtils.isEmpty(editText.getText().toString().trim())){
                    return;
                }
                try{
                    Gson gson = new Gson();
                   String json =  gson.toJson(getSendBean());
                    L.d("wwq","json: "+json);
                   // This post blocks, which is why it runs on the worker. The reply is parsed
                   // into FeedBackResultBean, and only ret == 0 counts as success.
                   String  resjson = OkHttpHelper.getInstance().post(ZoomyWifiSdk.getServerUrl("/apps/feedback/add"), json);
                    FeedBackResultBean  feedBackResultBean = gson.fromJson(resjson, FeedBackResultBean.class);
                    L.d("ywc","feedBackResultBean:"+feedBackResultBean.ret);
                     if(feedBackResultBean.ret==0){
                         handler.sendEmptyMessage(0);
                     }else{
                         handler.sendEmptyMessage(1);
                     }
                }catch (Exception e){
                    // Any exception, such as a failed post, an unparsable reply or a null parsed
                    // result, is reported as failure with message 1.
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * The device fields are filled in order inside one try. If one step throws, for example the
     * package lookup, the fields after it keep their defaults, while content is set after the
     * catch and so is filled in regardless.
     */
    private FeedBackBean getSendBean(){
        FeedBackBean feedBackBean = new FeedBackBean();
        try {
            // 设备名称
            feedBackBean.model =  android.os.Build.MODEL;
            // 包名
            feedBackBean.pack_name = getPackageName();
            //应用版本
            feedBackBean.pack_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            //平台名(默认填Android）
            feedBackBean.os = "Android";
            //系统版本
            feedBackBean.os_ver = Build.VERSION.RELEASE;
            // 当前连接热点的 BSSID
            feedBackBean.device_id =   ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
            // 语言
            feedBackBean.language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        feedBackBean.content = editText.getText().toString().trim();
        L.d("ywc","bean:"+feedBackBean.toString());
        return feedBackBean;
    }
    /**
     * Replaces the default toast look with an inflated custom layout and puts the text into that
     * layout's text view.
     */
    private void showSendOk(String text) {
        Toast toast = new Toast(this);
        View view = View.inflate(this, R.layout.ci, null);
        TextView info = (TextView) view.findViewById(R.id.mi);
        info.setText(text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
