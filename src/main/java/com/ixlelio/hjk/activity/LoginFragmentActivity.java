/*
 * Login screen. It checks that both fields are filled, posts the mobile number and password to the
 * login endpoint, and on success stores the returned user and session in preferences before moving
 * to UserActivity and finishing. It also opens the registration and password-recovery screens. It
 * registers itself with RegisterFragmntActivity so that close() can finish this screen.
 */
package com.ixlelio.hjk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.util.Utils;

import java.util.HashMap;

public class LoginFragmentActivity extends BaseFragmentActivity implements RegisterFragmntActivity.ICloseRegActivity {

    private TextView mFindPwdTxt;
    private TextView mRegisterTxt;
    private Button mLoginBtn;
    private EditText mUserNameEdit;
    private EditText mPwdEdit;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Intent intent = new Intent(LoginFragmentActivity.this, UserActivity.class);
            startActivity(intent);
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        mFindPwdTxt = findViewById(R.id.findpwd);
        // Registers this screen as the registration screen's close target. close() below simply
        // finishes it.
        RegisterFragmntActivity.setCloseInterface(this);
        mRegisterTxt = findViewById(R.id.registertxt);
        mUserNameEdit = findViewById(R.id.username);
        mPwdEdit = findViewById(R.id.pwd);
        mLoginBtn = findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(view -> {

            if (Utils.isEmpty(mUserNameEdit.getText().toString().trim())) {
                Utils.showToast(LoginFragmentActivity.this, "请输入账号");
                return;
            }

            if (Utils.isEmpty(mPwdEdit.getText().toString().trim())) {
                Utils.showToast(LoginFragmentActivity.this, "请输入密码");
                return;
            }
            //调用服务器，登陆到用户信息界面
            HttpHelper helper = new HttpHelper(LoginFragmentActivity.this);
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile", mUserNameEdit.getText().toString());
            map.put("pwd", mPwdEdit.getText().toString());
            helper.callNet(LoginFragmentActivity.this, "https://api.example/things/user/login", "POST", map, true, new IHttpCallBack() {
                @Override
                public void onSuccess(ASResponse response) {
                    // The stored user and session are written before the message is posted, so
                    // they are in place when UserActivity starts.
                    loginSuccess(response);
                    Message message = new Message();
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(String error) {

                }
            });


        });
        mRegisterTxt.setOnClickListener(view ->
                startActivity(new Intent(LoginFragmentActivity.this, RegisterFragmntActivity.class))
        );
        mFindPwdTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginFragmentActivity.this, FindPwdActivity.class));
            }
        });


    }

    //登陆成功后保存相关信息
    final void loginSuccess(ASResponse response){
        // Both values are saved as JSON text. A string session_id such as abc is stored with its
        // quotes, as "abc".
        PreferencesManager.putString("db_user", new Gson().toJson(((LinkedTreeMap)response.getData()).get("user")));
        PreferencesManager.putString("db_session_id", new Gson().toJson(((LinkedTreeMap)response.getData()).get("session_id")));
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public String getActionTitle() {
        return "登录";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }
}
