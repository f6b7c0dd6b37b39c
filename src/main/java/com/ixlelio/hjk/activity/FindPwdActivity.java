/*
 * Password recovery screen. One button sends an SMS verification code to the typed mobile number
 * and starts a six-second countdown that blocks re-sending. The other button checks every field
 * locally, then submits the mobile number, new password and code. Both request callbacks post
 * codes to a main-thread handler, which shows the matching toast and closes the screen after a
 * successful change.
 */
package com.ixlelio.hjk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.util.Utils;

import java.util.HashMap;

public class FindPwdActivity extends BaseFragmentActivity {
    private EditText mVerCodeEdit;
    private TextView mGetCodeTxt;
    private EditText mMobileEdit;
    private EditText mPwdEdit;
    private EditText mRePwdEdit;
    private Button mSetPwdBtn;

    /**
     * Six seconds with one-second ticks. A single shared instance drives the text of the get-code
     * button.
     */
    final MyCountDownTimer myCountDownTimer=new MyCountDownTimer(6000,1000);


    /**
     * Codes: 1 means the code request was answered but not OK, 2 means the code was sent, and 3
     * means the password changed, which also finishes the screen.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what==1){
                Utils.showToast(FindPwdActivity.this,"成功失败,请稍后重试.");
            }
            if (msg.what==2) {
                Utils.showToast(FindPwdActivity.this,"成功发送,请注意查收.");
            }
            if (msg.what==3) {
                Utils.showToast(FindPwdActivity.this,"密码修改成功!");
                finish();
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {

        mVerCodeEdit = findViewById(R.id.vercode_reg_edit);
        mGetCodeTxt = findViewById(R.id.get_code_txt);
        mMobileEdit = findViewById(R.id.tel);
        mPwdEdit = findViewById(R.id.pwd);
        mRePwdEdit = findViewById(R.id.re_pwd);
        mSetPwdBtn = findViewById(R.id.resetpwd);
        mGetCodeTxt.setOnClickListener(GetCodeListener);
        mSetPwdBtn.setOnClickListener(SetPwdListener);
    }



    /**
     * The countdown starts before the request, whatever its outcome. A failed network call shows
     * nothing.
     */
    View.OnClickListener GetCodeListener = v -> {
        if (!isLegalEditContent(mMobileEdit)){
            Utils.showToast(FindPwdActivity.this,"请输入手机号");
            return;
        }
        myCountDownTimer.start();
        //调用服务器，发送短信
        HttpHelper helper = new HttpHelper(FindPwdActivity.this);
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mMobileEdit.getText().toString());
        map.put("type", "update_pwd");
        helper.callNet(FindPwdActivity.this, "https://api.example/things/user/get_code", "POST", map, false, new IHttpCallBack() {
            @Override
            public void onSuccess(ASResponse response) {
                // Only a result of exactly "OK" posts code 2; any other result posts code 1.
                boolean  isOk = ((LinkedTreeMap)response.getData()).get("result").equals("OK");
                Message message =  new Message();
                if (isOk) {
                    message.what = 2;
                }
                else {
                    message.what = 1;
                }
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String error) {

            }
        });

    };


    View.OnClickListener SetPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order and stop at the first failure, so only one toast is shown per
            // tap.
            if(Utils.isEmpty(mMobileEdit.getText().toString().trim())){
                Utils.showToast(FindPwdActivity.this,"手机号为空");
                return ;
            }
            if(Utils.isEmpty(mVerCodeEdit.getText().toString().trim())){
                Utils.showToast(FindPwdActivity.this,"验证码为空");
                return ;
            }
            if(Utils.isEmpty(mPwdEdit.getText().toString().trim())) {
                Utils.showToast(FindPwdActivity.this,"密码为空");
                return ;
            }

            if(Utils.isEmpty(mRePwdEdit.getText().toString().trim())){
                Utils.showToast(FindPwdActivity.this,"请确认密码");
                return ;
            }

            // Both entries are compared after trimming, so "abc " and "abc" count as equal.
            if(!mRePwdEdit.getText().toString().trim().equals(mPwdEdit.getText().toString().trim())){
                Utils.showToast(FindPwdActivity.this,"两次输入密码不一致，请确认");
                return ;
            }
            //调用服务器

            setpwd();

        }
    };

    /**
     * True only when the text has something left after trimming.
     */
    private boolean isLegalEditContent(EditText editText){
        if(Utils.isEmpty(editText.getText().toString().trim()))
            return false;
        return true;
    }
    //设置新密码
    private void setpwd(){
        // Fields are sent as typed; the trimming above is used only for the checks. A failed
        // change leaves the screen open with no message.
        HttpHelper helper = new HttpHelper(FindPwdActivity.this);
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mMobileEdit.getText().toString());
        map.put("pwd", mPwdEdit.getText().toString());
        map.put("ver_code", mVerCodeEdit.getText().toString());
        helper.callNet(FindPwdActivity.this, "https://api.example/things/user/change_pwd", "POST", map, true, new IHttpCallBack()  {
            @Override
            public void onSuccess(ASResponse response) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String error) {

            }
        });

    }
    @Override
    public String getActionTitle() {
        return "找回密码";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_findpwd;
    }

    /**
     * 获取验证码倒计时,一次1秒
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Disables the button on each tick and shows whole seconds left, e.g. 4999 ms shows 4.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            mGetCodeTxt.setClickable(false);
            mGetCodeTxt.setText(millisUntilFinished / 1000 + "秒");
        }

        /**
         * Restores the button text and makes it clickable again.
         */
        @Override
        public void onFinish() {
            mGetCodeTxt.setText("重新获取");
            mGetCodeTxt.setClickable(true);
        }
    }
}
