/*
 * Dialog that asks for the password of one access point and then connects to it. The constructor
 * stores the AccessPoint and FragmentManager and then builds the whole view in setCustomDialog,
 * which reads mAp. That means both fields must be set before it runs. PasswordWatcher enables the
 * connect button once the text has at least 8 characters. The eye icon switches the field between
 * hidden and visible input. Connect logs an analytics event, passes SSID, BSSID, security and
 * password to the SDK's wifi manager, and can open AutoConnectDialogFragment before dismissing.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelio.commonlib.tools.L;
import com.obnelio.wifi.fragment.AutoConnectDialogFragment;
import com.obnelio.wifilib.ZoomyWifiSdk;
import com.obnelio.wifilib.bean.AccessPoint;

import pro.freewifi.password.R;

public class ConnectPasswordWifiDialog extends Dialog implements View.OnClickListener{
   private AccessPoint mAp;
    private EditText editText;
    private ImageView ivLook ,ivDelete;
    private TextView positiveButton, negativeButton;
    private TextView title;

    private FragmentManager fragmentManager;
   public ConnectPasswordWifiDialog(Context context, AccessPoint ap,FragmentManager fragmentManager) {
        super(context, R.style.ew);
       this.fragmentManager = fragmentManager;
       // Assigned before setCustomDialog, because that method reads the SSID from mAp.
       mAp = ap;
        setCustomDialog();
    }

    private void setCustomDialog() {
        View mCommit = LayoutInflater.from(getContext()).inflate(R.layout.c6, null);

        title = ((TextView) mCommit.findViewById(R.id.kj));
        ivLook = (ImageView)mCommit.findViewById(R.id.mt);
        editText =  (EditText)mCommit.findViewById(R.id.ms);
        positiveButton = (TextView) mCommit.findViewById(R.id.kr);
        negativeButton = (TextView) mCommit.findViewById(R.id.kq);
        // Starts in the disabled colour c5, matching setEnabled(false) below; PasswordWatcher
        // later switches between c5 and ct.
        positiveButton.setTextColor(getContext().getResources().getColor(R.color.c5));
        ivDelete = (ImageView) mCommit.findViewById(R.id.ji);
        // The delete icon closes the dialog without connecting, like the negative button.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        positiveButton.setEnabled(false);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        // TextUtils.isEmpty also covers null, so a missing or empty SSID leaves the layout's own
        // title text.
        if(!TextUtils.isEmpty(mAp.getSsid())){
            title.setText(mAp.getSsid());
        }
        ivLook.setOnClickListener(this);
        editText.addTextChangedListener(new PasswordWatcher());
        editText.setSelection(editText.getText().length());
       // Shows the keyboard when the dialog opens and resizes the window so the buttons stay above
       // it.
       getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.setContentView(mCommit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.mt:
                // The input type is read before toggling. The icon is chosen from the old value,
                // so 145 (visible) switches back to hidden and shows the R.drawable.lf icon.
                int inputType = editText.getInputType();
                setLookpassword(inputType);
                // Keeps the cursor at the end of the text after the input type changes.
                editText.setSelection(editText.getText().length());
                if(LookPassword(inputType)){
                    ivLook.setImageResource(R.drawable.lf);
                }else{
                    ivLook.setImageResource(R.drawable.lg);
                }
                break;
            case R.id.kr:
                // The analytics event is sent before the connect call, whether or not the
                // connection later succeeds.
                MobclickAgent.onEvent(getContext(),"connect_password_wifi_not_share");
                // Sent as typed: a passphrase may begin or end with spaces.
                String password = editText.getText().toString();
                ZoomyWifiSdk.getWifiManager().connectNetwork(mAp.getSsid(),mAp.getBssid(),mAp.getSecurity(),password);
                // With no FragmentManager the connect call still happens, but the follow-up dialog
                // is skipped.
                if(fragmentManager!=null){
                    startNewDialog();
                }
                this.dismiss();
                break;
            case R.id.kq:
                this.dismiss();
                break;
        }
    }

    private void startNewDialog() {
        AutoConnectDialogFragment autoConnectDialogFragment = new AutoConnectDialogFragment();
        autoConnectDialogFragment.show(fragmentManager,"autoconnectdialog");
    }

    // toggles between hidden (129) and visible (145) password input
    private void setLookpassword(int inputType){
        // 145 is TYPE_CLASS_TEXT (1) | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144), and 129 is 1 |
        // TYPE_TEXT_VARIATION_PASSWORD (128). Any value other than 145, including an initial
        // layout type that is not 129, switches to visible.
        if(inputType == 145){
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        }else{
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    /**
     * True only for the visible-password input type, 145.
     */
    private boolean LookPassword(int i){
        return i == 145;

    }

    class PasswordWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            L.d("beforetextchanged");

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.d("ontextchanged");

            // The 8-character threshold matches the WPA passphrase minimum. Shorter input,
            // including empty, keeps the button disabled, and no upper length is checked.
            if(s.length() < 8){
                positiveButton.setTextColor(ConnectPasswordWifiDialog.this.getContext().getResources().getColor(R.color.c5));
                positiveButton.setEnabled(false);
            }else{
                positiveButton.setTextColor(ConnectPasswordWifiDialog.this.getContext().getResources().getColor(R.color.ct));
                positiveButton.setEnabled(true);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            L.d("aftertextchanged");

        }
    }
}
