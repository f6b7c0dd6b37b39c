/*
 * Shows the user agreement and privacy policy screen, supplying only its title and layout to the
 * base activity.
 */
package com.ixlelio.hjk.activity;

import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;

public class PrivaceActivity extends BaseFragmentActivity{
    @Override
    public String getActionTitle() {
        return "用户使用及隐私协议";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_privace;
    }
}
