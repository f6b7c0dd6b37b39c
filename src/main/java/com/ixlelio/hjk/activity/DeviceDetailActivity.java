/*
 * Shows one device's details. When the launching intent carries extras, their deviceName,
 * productName and bindMsg strings fill three header text views. A ViewPager holds two fragments,
 * online records then working records, and a TabLayout is tied to it. TITLES both names each
 * fragment when it is created and supplies the tab titles, so its order must match the pages
 * array.
 */
package com.ixlelio.hjk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.fragment.DeviceDetailOnlineFragment;
import com.ixlelio.hjk.fragment.DeviceDetailWorkingFragment;

/**
 * One device: the deviceName, productName and bindMsg extras when given (it also opens with
 * none), over two pages, online and working records.
 */
public class DeviceDetailActivity extends BaseFragmentActivity {
    /**
     * Index 0 goes with the online page and index 1 with the working page, because getPageTitle
     * reads this array by the same position as getItem.
     */
    private static final String[] TITLES = {"在线记录", "工作记录"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Extras are absent when the activity is started with a bare intent; the header views are
        // then left unset and the pages still load.
        if (extras != null) {
            ((TextView) findViewById(R.id.device_name)).setText(extras.getString("deviceName"));
            ((TextView) findViewById(R.id.product_name)).setText(extras.getString("productName"));
            ((TextView) findViewById(R.id.bind_msg)).setText(extras.getString("bindMsg"));
        }
        // Both fragments are built once here, and getItem hands back the same instance for a
        // position instead of creating a new one.
        Fragment[] pages = {DeviceDetailOnlineFragment.newInstance(TITLES[0]),
                DeviceDetailWorkingFragment.newInstance(TITLES[1])};
        ViewPager pager = findViewById(R.id.vp_content);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tl_tab)).setupWithViewPager(pager);
    }

    @Override
    public String getActionTitle() {
        return "设备详情";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_detail;
    }
}
