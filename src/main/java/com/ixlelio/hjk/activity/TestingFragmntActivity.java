/*
 * Provides a test screen whose buttons send requests to the device and user endpoints through
 * HttpHelper, and whose two radio buttons store a role flag in preferences. All wiring happens in
 * onCreate. Each click builds a fresh HttpHelper and parameter map, then calls callNet with a URL,
 * an HTTP method and an IHttpCallBack. Two of the buttons send an IVControl built from the text
 * fields, turned into JSON by Gson.
 */
package com.ixlelio.hjk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.model.control.IVControl;

import java.util.HashMap;

public class TestingFragmntActivity extends BaseFragmentActivity {


    private RadioButton mManagerRadio;
    private RadioButton mCommonRadio;
    private Button mGetABtn;
    private Button mGetCompaniesBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups return views only once a content view holding the activity_testing layout
        // has been set.
        mManagerRadio = findViewById(R.id.manager_radio);
        mCommonRadio = findViewById(R.id.common_radio);
        TextView cidText = findViewById(R.id.cidtext);

        // Shows whatever value is stored under the sp_cid preference key.
        cidText.setText(PreferencesManager.getString("sp_cid"));
        mGetABtn = findViewById(R.id.get_a_btn);
        mGetABtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HttpHelper helper=new HttpHelper(TestingFragmntActivity.this);
                HashMap<String, String> params=new HashMap<String, String>();
                // Posts message type tcp.order.get.v with content "1" to the device message
                // endpoint.
                params.put("type","tcp.order.get.v");
                params.put("content", "1");
                helper.callNet(TestingFragmntActivity.this, "https://api.example/things/client/send_msg_to_device", "POST", params, true, new IHttpCallBack() {
                    @Override
                    public void onSuccess(ASResponse response) {

                    }

                    @Override
                    public void onFailure(String errorCode) {

                    }
                });
            }
        });

        // The two radios are kept exclusive by hand. The common radio stores role "0" under
        // sp_role and the manager radio stores "1". Each handler checks itself and unchecks the
        // other, so the display matches the value just stored.
        mCommonRadio.setOnClickListener(view -> {
            PreferencesManager.putString("sp_role", "0");
            mCommonRadio.setChecked(true);
            mManagerRadio.setChecked(false);
        });


        mManagerRadio.setOnClickListener(view -> {
            PreferencesManager.putString("sp_role", "1");
            mCommonRadio.setChecked(false);
            mManagerRadio.setChecked(true);
        });

        mGetCompaniesBtn = findViewById(R.id.get_companies_btn);
        // Requests the company list with a GET and an empty parameter map.
        mGetCompaniesBtn.setOnClickListener(view->{
            HttpHelper helper = new HttpHelper(this);
            HashMap<String,String> params = new HashMap<>();

            helper.callNet(this, "https://api.example/things/user/get_companies", "GET", params, true, new IHttpCallBack() {
                @Override
                public void onSuccess(ASResponse response) {

                }

                @Override
                public void onFailure(String errorCode) {

                }
            });


        });
        EditText testIEditTxt = findViewById(R.id.test_i);

        EditText testVEditTxt = findViewById(R.id.test_v);

        // Asks for one device's limit record by a fixed device name, starting at page index 0 with
        // a page size of 100.
        findViewById(R.id.get_limit_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpHelper helper = new HttpHelper(TestingFragmntActivity.this);
                HashMap<String,String> params = new HashMap<>();
                params.put("device_name", "zjfTDkLXRPHB796iOnVj");
                params.put("page_index", "0");
                params.put("page_size", "100");
                helper.callNet(TestingFragmntActivity.this, "https://api.example/things/device/get_device_limit_single", "GET", params, false, new IHttpCallBack() {
                    @Override
                    public void onSuccess(ASResponse response) {

                    }

                    @Override
                    public void onFailure(String errorCode) {

                    }
                });
            }
        });
        findViewById(R.id.test_i_btn).setOnClickListener(view->{
            HttpHelper helper = new HttpHelper(this);
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "tcp.base");
            IVControl control = new IVControl();
            control.setI(testIEditTxt.getText().toString());
            control.setV("0");
            params.put("content", new Gson().toJson(control));
            helper.callNet(this, "https://api.example/things/client/send_msg_to_device", "POST", params, true, new IHttpCallBack() {
                @Override
                public void onSuccess(ASResponse response) {

                }

                @Override
                public void onFailure(String errorCode) {

                }
            });
        });
        findViewById(R.id.test_v_btn).setOnClickListener(view->{
            HttpHelper helper = new HttpHelper(this);
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "tcp.base");
            IVControl control = new IVControl();
            control.setI("0");
            control.setV(testVEditTxt.getText().toString());
            params.put("content", new Gson().toJson(control));
            helper.callNet(this, "https://api.example/things/client/send_msg_to_device", "POST", params, true, new IHttpCallBack() {
                @Override
                public void onSuccess(ASResponse response) {

                }

                @Override
                public void onFailure(String errorCode) {

                }
            });
        });
    }

    @Override
    public int getLayoutId() {
        // Supplies the activity_testing layout to BaseFragmentActivity.
        return R.layout.activity_testing;
    }

    @Override
    public String getActionTitle() {
        return null;
    }
}
