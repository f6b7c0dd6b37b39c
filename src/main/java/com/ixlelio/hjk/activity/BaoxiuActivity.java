/*
 * Submits a repair request. onCreate reads the device name from the launching intent and fills the
 * reporter and device labels. The submit button POSTs the content and device_name to the repair
 * endpoint. On success, the network callback posts a message to the handler, which shows the
 * confirmation toast on the main thread.
 */
package com.ixlelio.hjk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.util.Utils;

import java.util.HashMap;

/**
 * Repair request form. The launching intent must carry EXTRA_DEVICE_NAME, and a user must be
 * stored, because the reporter name comes from getLoginUser().
 */
public class BaoxiuActivity extends BaseFragmentActivity {
    public final static String EXTRA_DEVICE_NAME = "deviceName";
    private TextView mPeople;
    private TextView mDevice;
    private EditText mContent;
    private Button mBtn;
    private String mDeviceName;
    /**
     * Every message shows the success toast, whatever its what value; only onSuccess sends one.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Utils.showToast(BaoxiuActivity.this, "成功提交");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is dereferenced directly, so launching this screen without extras throws
        // here.
        mDeviceName = getIntent().getExtras().getString(EXTRA_DEVICE_NAME);
        initViews();
    }

    private void initViews() {
        mPeople = findViewById(R.id.baoiu_people);
        mDevice = findViewById(R.id.baoiu_device);
        mContent = findViewById(R.id.baoiu_content);
        mBtn = findViewById(R.id.baoxiu);
        mBtn.setOnClickListener(clickListener);
        // getLoginUser() returns null when no user is stored, so this line assumes a logged-in user.
        mPeople.setText(getLoginUser().getUsername());
        mDevice.setText(mDeviceName);
    }

    View.OnClickListener clickListener = v -> {
        // Trimming makes whitespace-only input count as empty, so the check below rejects it.
        String content = mContent.getText().toString().trim();
        HttpHelper helper = new HttpHelper(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("device_name", mDeviceName);

        // This check comes after the params are built but before callNet, so an empty submission
        // returns without sending any request.
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "报修内容为空");
            return;
        }

        helper.callNet(this, "https://api.example/things/user/repair", "POST", params, true, new IHttpCallBack() {
            @Override
            public void onSuccess(ASResponse response) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);

            }

            // A failed request changes nothing on screen: no toast appears and the form keeps its
            // text.
            @Override
            public void onFailure(String errStr) {
            }
        });
    };

    @Override
    public String getActionTitle() {
        return "设备报修";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_baoxiu;
    }
}
