/*
 * A settings screen whose single control opens CancelUserAvtivity; the title is "设置" and the
 * layout comes from getLayoutId.
 */
package com.ixlelio.hjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;

public class SettingActivity extends BaseFragmentActivity {
    private View mCancelView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        mCancelView = findViewById(R.id.cancle_view);
        mCancelView.setOnClickListener(v -> startActivity(new Intent(SettingActivity.this, CancelUserAvtivity.class)));
    }


    @Override
    public String getActionTitle() {
        return "设置";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }
}
