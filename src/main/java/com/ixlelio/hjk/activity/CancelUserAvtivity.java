/*
 * Shows the activity_cancel_user layout under its title, with only the back-icon and title wiring
 * from BaseFragmentActivity.
 */
package com.ixlelio.hjk.activity;

import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;

public class CancelUserAvtivity extends BaseFragmentActivity {
    
    @Override
    public String getActionTitle() {
        return "注销";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cancel_user;
    }
}
