/*
 * Shows one repair record, which BaoxiuListActivity passes in as a serialized BaoxiuContent under
 * EXTRA_BAOXIU_CONTENT. It fills the user, device, content, time and phone labels. The phone
 * number is drawn underlined, and tapping it opens the dialer with that number already entered.
 */
package com.ixlelio.hjk.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;

public class BaoxiuDetailActivity extends BaseFragmentActivity {
    private TextView mUser;
    private TextView mDevice;
    private TextView mTel;
    private TextView mContent;
    private TextView mTime;
    private BaoxiuListActivity.BaoxiuContent mBaoxiuContent;
    public final static String EXTRA_BAOXIU_CONTENT = "BaoxiuContent";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, this is null and the first field read in initViews throws. If
        // there is no bundle at all, getExtras() throws here first.
        mBaoxiuContent = (BaoxiuListActivity.BaoxiuContent) getIntent().getExtras().getSerializable(EXTRA_BAOXIU_CONTENT);
        initViews();
    }

    private void initViews() {
        mUser = findViewById(R.id.baoiu_people);
        mDevice = findViewById(R.id.baoiu_device);
        mTel = findViewById(R.id.baoiu_tel);
        mContent = findViewById(R.id.baoiu_content);
        mTime = findViewById(R.id.baoiu_time);
        mTime.setText(mBaoxiuContent.create_time);
        mUser.setText(mBaoxiuContent.username);
        mDevice.setText(mBaoxiuContent.device_name);
        mContent.setText(mBaoxiuContent.content);
        mTel.setText(mBaoxiuContent.mobile);
        // setFlags replaces all of the paint's flags with underline alone, so the next line turns
        // anti-aliasing back on.
        mTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTel.getPaint().setAntiAlias(true);
        mTel.setOnClickListener(v -> {
            // ACTION_DIAL only fills in the dialer and does not place the call. The number is read
            // back from the label text and trimmed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTel.getText().toString().trim()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }


    @Override
    public String getActionTitle() {
        return "报修详情";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_baoxiu_detail;
    }
}
