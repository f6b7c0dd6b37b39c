/*
 * Hosts a two-page tab pager (a device page and a list page) and a left drawer of welding
 * parameter controls whose changes are posted as device commands over HTTP. onCreate runs
 * initViews, initContent and initTab in that order: views and the title receiver first, then the
 * fragment lists and adapter, then the tab views, which need the adapter already attached.
 * onResume reads the logged-in user into isManager, and setManagerUI uses it to toggle the main
 * fragment's cover, pager swiping and tab visibility. Spinner and switch changes go through
 * paramsSetting, while the start and end current/voltage buttons validate their input and go
 * through paramIVSetting.
 */
package com.ixlelio.hjk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.config.AppConstant;
import com.ixlelio.hjk.fragment.MainFragment;
import com.ixlelio.hjk.fragment.ProductListFragment;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.model.control.IVControl;
import com.ixlelio.hjk.util.Utils;
import com.ixlelio.hjk.view.MainTabViewPager;
import com.ixlelio.hjk.view.ParamAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements IParamDialogClick so that onClick(which) can reopen the drawer, and
 * IChangeTabOnMainTab so that the list fragment can call changeTab to jump back to page 0.
 */
public class MainTabActivity extends BaseFragmentActivity implements ParamAlertDialog.IParamDialogClick, ProductListFragment.IChangeTabOnMainTab {
    private Context context = this;
    private EditText mStartIEdit;
    private EditText  mStartVEdit;
    private EditText mEndIEdit;
    private EditText mEndVEdit;
    private Button mStartHiddenBtn;
    private Button mEndHiddenBtn;
    private DrawerLayout mDrawerLayout;

    private ImageView mUserImg;
    private TabLayout mTabTl;
    private MainTabViewPager mContentVp;
    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    private  ContentPagerAdapter contentAdapter;
    private TextView mMainTitle;

    private View mStartIVView;
    private View mEndIVView;

    private Switch mSwitchLock;
    private Switch mSwitchOne;
    private Switch mSwitchStartOrNot;
    private Switch mSwitchStartOrNotShouhu;
    private View mDrawerLeftView;
    private MaterialSpinner mSpinnerMaterial;
    private MaterialSpinner mSpinnerDiameter;
    private MaterialSpinner mSpinnerWeldType;
    /**
     * Senders put EXTRA_CHANGE_TITLE_TAG set to EXTRA_MAIN_TITLE_PRODUCT to show mMainTitle; any
     * other tag value hides it.
     */
    public static final String ACTION_CHANGE_MAIN_TITLE = "com.ixlelio.action.change.main.title";
    public static final String EXTRA_CHANGE_TITLE_TAG = "extra.change.title.tag";
    public static final String EXTRA_MAIN_TITLE_PRODUCT = "extra.main.title.product";
    public static final String EXTRA_MAIN_TITLE_MAIN = "extra.main.title.main";

    /**
     * The selected entry of each array is sent verbatim as the content of its setting message.
     */
    private static final String[] weldMaterial = { "碳钢", "药芯碳钢", "不锈钢" };
    private static final String[] weldStickDiameter = { "1.0", "1.2", "1.6" };
    private static final String[] weldType = { "MMA", "MIG_MAG"};
    /**
     * Recomputed on every onResume, and false whenever no user is logged in.
     */
    private boolean isManager = false;


    /**
     * Registered in initViews and unregistered in onDestroy. It expects matching intents to carry
     * extras that include EXTRA_CHANGE_TITLE_TAG, because the returned string is dereferenced
     * directly.
     */
    private BroadcastReceiver mChangeMainTitleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_CHANGE_MAIN_TITLE)){
                if(intent.getExtras().getString(EXTRA_CHANGE_TITLE_TAG).equals(EXTRA_MAIN_TITLE_PRODUCT)){
                    mMainTitle.setVisibility(View.VISIBLE);
                }else{
                    mMainTitle.setVisibility(View.GONE);
                }
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initContent uses mContentVp and initTab uses mTabTl, and both are bound here, so this
        // call must come first.
        initViews();
        initContent();
        initTab();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the single registerReceiver in initViews, which runs once per onCreate.
        unregisterReceiver(mChangeMainTitleReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so a login or logout done in another activity takes effect when
        // this screen returns.
        if(getLoginUser() == null){
            isManager = false;
        }else {
            if(getLoginUser().isManager()){
                isManager = true;
            }else {
                isManager = false;
            }
        }
        setManagerUI();
    }

    /**
     * Managers get the cover shown, a swipeable pager and visible tabs. Others get the cover
     * hidden, a locked pager and tabs set to INVISIBLE, which still reserves their layout space.
     * The instanceof test finds the MainFragment at either position, and initContent places it at
     * 0.
     */
    private void setManagerUI(){
        if(isManager){
            if(tabFragments.get(0) instanceof MainFragment){
                ((MainFragment)tabFragments.get(0)).setCoverVisible(true);
            }else {
                ((MainFragment)tabFragments.get(1)).setCoverVisible(true);
            }
            mContentVp.setPagerEnable(true);
            mTabTl.setVisibility(View.VISIBLE);
        }else{
            if(tabFragments.get(0) instanceof MainFragment){
                ((MainFragment)tabFragments.get(0)).setCoverVisible(false);
            }else {
                ((MainFragment)tabFragments.get(1)).setCoverVisible(false);
            }
            mContentVp.setPagerEnable(false);
            mTabTl.setVisibility(View.INVISIBLE);
        }
    }


    private void initViews() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CHANGE_MAIN_TITLE);
        registerReceiver(mChangeMainTitleReceiver,filter);
        mMainTitle = findViewById(R.id.title_txt_main);

        mStartHiddenBtn = findViewById(R.id.start_hidden_btn);
        mEndHiddenBtn = findViewById(R.id.end_hidden_btn);

        // Both buttons share one listener, which tells them apart by view id.
        mStartHiddenBtn.setOnClickListener(SettingIVBtnClickListener);
        mEndHiddenBtn.setOnClickListener(SettingIVBtnClickListener);

        mStartIEdit = findViewById(R.id.left_start_i_edit);
        mStartVEdit = findViewById(R.id.left_start_v_edit);
        mEndIEdit = findViewById(R.id.left_end_i_edit);
        mEndVEdit = findViewById(R.id.left_end_v_edit);

        mStartIVView = findViewById(R.id.view_start_id);
        mEndIVView = findViewById(R.id.view_end_id);

        mSwitchLock = findViewById(R.id.switch_set_lock);
        mSwitchOne = findViewById(R.id.switch_set_one);
        mSwitchStartOrNot = findViewById(R.id.switch_set_startornot);
        mSwitchStartOrNotShouhu = findViewById(R.id.switch_set_startornot_shouhu);

        // All four switches share SettingClickListener, which sends a setting for each of them and
        // also toggles a panel for two of them.
        mSwitchStartOrNotShouhu.setOnCheckedChangeListener(SettingClickListener);
        mSwitchLock.setOnCheckedChangeListener(SettingClickListener);
        mSwitchOne.setOnCheckedChangeListener(SettingClickListener);
        mSwitchStartOrNot.setOnCheckedChangeListener(SettingClickListener);

        mDrawerLeftView = findViewById(R.id.drawer_view_left);

        mTabTl = findViewById(R.id.tl_tab);
        mContentVp = findViewById(R.id.vp_content);
        mDrawerLayout = findViewById(R.id.drawer_view);
        // Locked closed, so the drawer cannot be swiped open. It opens only through the function
        // button (non-managers) or the dialog callback with PARAMALERTDIALOG_CANCEL.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerListener(drawerListener);

        mUserImg = findViewById(R.id.user);
        // A logged-in user opens UserActivity; anyone else is sent to LoginFragmentActivity.
        mUserImg.setOnClickListener((View v) -> {
            if (islogin()) {
                startActivity(new Intent(context, UserActivity.class));

            } else {
                startActivity(new Intent(context, LoginFragmentActivity.class));
            }
        });

        // A click listener makes the drawer panel clickable, so taps on its empty areas are
        // consumed by the panel instead of reaching the content underneath.
        mDrawerLeftView.setOnClickListener(v -> {

        });
        findViewById(R.id.function).setOnClickListener(v -> {
            if(isManager){
                Utils.showToast(this, "管理员暂未开放");
            }else {
                // The left edge is also the one checked and closed in onKeyDown.
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }


        });
        // Login is checked before the manager test, so a logged-out user always gets the login
        // toast.
        findViewById(R.id.icon_scan).setOnClickListener(v -> {
            if (!islogin()) {
                Utils.showToast(MainTabActivity.this, "请先登录");
                return;
            }
            if(isManager){
                Utils.showToast(MainTabActivity.this, "管理员暂未开放");
            }else{
                startActivity(new Intent(context,ScanActivity.class));
            }

        });

        mSpinnerMaterial = findViewById(R.id.spinner_sitype);
        mSpinnerMaterial.setItems(weldMaterial);
        // Each spinner passes its own view id so that paramsSetting can choose the message type.
        // For example, picking "1.2" on the diameter spinner sends type tcp.order.setting.diameter
        // with content "1.2".
        mSpinnerMaterial.setOnItemSelectedListener( (MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> paramsSetting(mSpinnerMaterial.getId(),item));

        mSpinnerDiameter = findViewById(R.id.spinner_diameter);
        mSpinnerDiameter.setItems(weldStickDiameter);
        mSpinnerDiameter.setOnItemSelectedListener( (MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> paramsSetting(mSpinnerDiameter.getId(),item));

        mSpinnerWeldType = findViewById(R.id.spinner_type);
        mSpinnerWeldType.setItems(weldType);
        mSpinnerWeldType.setOnItemSelectedListener( (MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> paramsSetting(mSpinnerWeldType.getId(),item));

        // Returning false reports the long click as not consumed after the test activity is
        // started.
        findViewById(R.id.top_view).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(MainTabActivity.this,TestingFragmntActivity.class));
                return false;
            }
        });

    }

    /**
     * Titles and fragments are parallel lists: index 0 is the device title with MainFragment, and
     * index 1 is the list title with ProductListFragment, which receives this activity as its
     * tab-change callback. The adapter counts tabIndicators but indexes tabFragments, so both
     * lists must keep the same length.
     */
    private void initContent(){
        tabIndicators = new ArrayList<>();
        tabIndicators.add("设备");
        tabIndicators.add("列表");

        tabFragments = new ArrayList<>();
        tabFragments.add(MainFragment.newInstance(tabIndicators.get(0)));
        tabFragments.add(ProductListFragment.newInstance(tabIndicators.get(1),this));


        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        mContentVp.setAdapter(contentAdapter);
    }

    /**
     * Must run after initContent, because setupWithViewPager builds the tabs from the adapter.
     * getTabAt(0) and getTabAt(1) assume exactly two pages.
     */
    private void initTab(){
        mTabTl.setTabMode(TabLayout.MODE_FIXED);//所有tab项，不滚动显示.MODE_FIXED
        mTabTl.setSelectedTabIndicatorHeight(0);
        ViewCompat.setElevation(mTabTl, 10.0F);
        mTabTl.setupWithViewPager(mContentVp);

        TabLayout.Tab tab = mTabTl.getTabAt(0);
        tab.setCustomView(R.layout.item_tab_layout_device);
        TextView tvMenuItem = tab.getCustomView().findViewById(R.id.tv_menu_item);
        tvMenuItem.setText(tabIndicators.get(0));

        TabLayout.Tab tab1 = mTabTl.getTabAt(1);
        tab1.setCustomView(R.layout.item_tab_layout_list);
        TextView tvMenuItem1 = tab1.getCustomView().findViewById(R.id.tv_menu_item);
        tvMenuItem1.setText(tabIndicators.get(1));

        // Marks the first tab's custom view selected by hand, because the listener below is added
        // afterwards and only recolours text on later selection changes.
        mTabTl.getTabAt(0).getCustomView().setSelected(true);


        // Selected tab text turns main_blue and the tab being left turns main_grey; reselecting
        // does nothing.
        mTabTl.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((TextView)tab.getCustomView().findViewById(R.id.tv_menu_item)).setTextColor(getResources().getColor(R.color.main_blue));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView)tab.getCustomView().findViewById(R.id.tv_menu_item)).setTextColor(getResources().getColor(R.color.main_grey));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * All four drawer callbacks are empty; the listener is attached only so the drawer has one.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    /**
     * The start button reads the start fields, and any other id, meaning the end button, reads the
     * end fields.
     */
    View.OnClickListener SettingIVBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String i = null, v1 = null;
            int viewId = v.getId();

            if(viewId == R.id.start_hidden_btn){
                i = mStartIEdit.getText().toString().trim();
                v1 = mStartVEdit.getText().toString().trim();

            }else{
                i = mEndIEdit.getText().toString().trim();
                v1 = mEndVEdit.getText().toString().trim();
            }

            if(Utils.isEmpty(i) || Utils.isEmpty(v1)){
                Utils.showToast(MainTabActivity.this,"值不能为空！");
            }else{

                // For example, "42.5" gives 425.0, which passes this check. "50.1" gives 501.0,
                // which is rejected, and "." is no number.
                try {
                    if(Float.parseFloat(v1) * 10 > AppConstant.MAX_V){
                        Utils.showToast(MainTabActivity.this,"最大电压不可超过50V.");
                        return;
                    }
                    // The current must be a whole number: "12.5" throws NumberFormatException and
                    // shows the invalid-value toast instead.
                    if(Integer.parseInt(i) > AppConstant.MAX_A){
                        Utils.showToast(MainTabActivity.this,"最大电流不可超过700A.");
                        return;
                    }
                } catch (NumberFormatException e) {
                    Utils.showToast(MainTabActivity.this,"请输入正确的值");
                    return;
                }

                // The voltage is sent in tenths and cut at the decimal point. For example, "42.55"
                // gives 425.5, which becomes the string "425.5" and is sent as "425". The current
                // is sent as typed, trimmed.
                paramIVSetting(i,("" + Float.parseFloat(v1)*10).split("\\.")[0],viewId);
            }
        }
    };

    /**
     * The start-or-not switch shows or hides the start panel and the shouhu switch shows or hides
     * the end panel. Every switch, including lock and one, then sends "1" when checked or "0" when
     * not.
     */
    CompoundButton.OnCheckedChangeListener SettingClickListener = (buttonView, isChecked) -> {
        if(buttonView.getId() == R.id.switch_set_startornot){
            if(isChecked){
                mStartIVView.setVisibility(View.VISIBLE);
            }else{
                mStartIVView.setVisibility(View.GONE);
            }
        }
        if(buttonView.getId() == R.id.switch_set_startornot_shouhu){
            if(isChecked){
                mEndIVView.setVisibility(View.VISIBLE);
            }else{
                mEndIVView.setVisibility(View.GONE);
            }
        }

        paramsSetting(buttonView.getId(),isChecked ? "1" : "0");
    };

    /**
     * Only PARAMALERTDIALOG_CANCEL reopens the left drawer; other values are ignored.
     */
    @Override
    public void onClick(int which) {
        if(which == ParamAlertDialog.PARAMALERTDIALOG_CANCEL){
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }


    /**
     * Sends two messages of the same type: the first carries the current with V "0", and the
     * second carries the voltage with I "0". Both callbacks are empty, so a failure shows nothing
     * to the user.
     */
    private void paramIVSetting(String i,String v,int id) {
        if (!islogin()) {
            Utils.showToast(MainTabActivity.this, "请先登录");
            return;
        }

        HttpHelper httpHelper = new HttpHelper(this);
        HashMap<String,String> map = new HashMap<>();
        // The start button id selects the start type, and any other id selects the end type.
        map.put("type",id == R.id.start_hidden_btn ? "tcp.order.setting.start.iv":"tcp.order.setting.end.iv");
        IVControl control = new IVControl();
        control.setI(i);
        control.setV("0");
        String iv = new Gson().toJson(control);
        map.put("content",iv);
        httpHelper.callNet(this, "https://device-hub.example/things/client/send_msg_to_device", "POST", map, true, new IHttpCallBack() {
            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(ASResponse response) {

            }
        });

        HttpHelper voltageHelper = new HttpHelper(this);
        HashMap<String,String> voltageMap = new HashMap<>();
        voltageMap.put("type",id == R.id.start_hidden_btn ? "tcp.order.setting.start.iv":"tcp.order.setting.end.iv");
        IVControl voltageControl = new IVControl();
        voltageControl.setI("0");
        voltageControl.setV(v);
        String voltageContent = new Gson().toJson(voltageControl);
        voltageMap.put("content",voltageContent);
        voltageHelper.callNet(this, "https://device-hub.example/things/client/send_msg_to_device", "POST", voltageMap, true, new IHttpCallBack() {
            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(ASResponse response) {

            }
        });

    }

    /**
     * Maps the view id to a message type. Any id that is not matched falls through to
     * start_or_not_shouhu, and content is passed on unchanged.
     */
    private void paramsSetting(int viewId,String content) {
        if (!islogin()) {
            Utils.showToast(MainTabActivity.this, "请先登录");
            return;
        }

        HttpHelper httpHelper = new HttpHelper(this);
        HashMap<String,String> map = new HashMap<>();
        if(viewId == R.id.spinner_sitype){
            map.put("type","tcp.order.setting.stick");//焊材：碳钢，药芯等
        }else if(viewId == R.id.spinner_diameter){
            map.put("type","tcp.order.setting.diameter");//焊条直径
        }else if(viewId == R.id.spinner_type){
            map.put("type","tcp.order.setting.type");//焊接方式：MMA、MIG_MAG
        }else if(viewId == R.id.switch_set_lock){
            map.put("type","tcp.order.setting.lock");//锁定
        }else if(viewId == R.id.switch_set_one){
            map.put("type","tcp.order.setting.one");
        }else if(viewId == R.id.switch_set_startornot){
            map.put("type","tcp.order.setting.start_or_not");
        }else{
            map.put("type","tcp.order.setting.start_or_not_shouhu");
        }

        map.put("content",content);
        httpHelper.callNet(this, "https://device-hub.example/things/client/send_msg_to_device", "POST", map, true, new IHttpCallBack() {
            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(ASResponse response) {

            }
        });
    }

    /**
     * Called by ProductListFragment through IChangeTabOnMainTab, and selects page 0, the
     * MainFragment.
     */
    @Override
    public void changeTab() {
        mContentVp.setCurrentItem(0);
    }

    /**
     * An inner class so that it can read the activity's lists directly; getItem hands back the
     * fragments already built in initContent rather than creating new ones.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }

    @Override
    public String getActionTitle() {
        return null;
    }

    /**
     * This layout must contain every view id looked up in initViews and initTab.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_tab_layout_bottom;
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key pressed while the left drawer is open only closes the drawer and is not passed
        // on.
        if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return false;
        }
        // super is skipped for back, so the default back handling does not finish the activity;
        // exit decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    public void exit() {
        // Example: a press at time t shows the toast and stores t. A second press at t+1500 gives
        // 1500 ≤ 2000 and finishes the activity, while a press at t+2500 shows the toast again and
        // resets exitTime.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(MainTabActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
