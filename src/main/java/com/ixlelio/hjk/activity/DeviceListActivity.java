/*
 * Shows a list of devices, fetched from the server every five seconds while the screen is visible,
 * and opens a detail screen when a row is tapped. A GetDataController owns a Timer whose task
 * posts message 2 to the main-thread handler, and swipe-to-refresh posts the same message. The
 * handler then runs getDeviceData. The request callback stores the parsed reply in
 * mGetDeviceResponse and posts message 1, so the handler shows either the list or the empty view.
 * onStop cancels and drops the timer and task, and onRestart builds a fresh controller, so polling
 * runs only while the screen is visible.
 */
package com.ixlelio.hjk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.Device2;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceListActivity extends BaseFragmentActivity {


    public static final String EXTRA_PRODUCT_DATA = "extra.product.data";

    private LinkedTreeMap mData;
    private ArrayList<String> mDataKey;

    private Timer timer;
    private TimerTask task;
    private GetDataController mController;

    private final static int DELAY_TIME = 5000;
    /**
     * Always page 1 with up to 500 rows, so a single request fetches the whole list.
     */
    private int mPageIndex = 1;
    private int mPageSize = 500;
    //成功返回数据
    private GetDeviceResponse mGetDeviceResponse;

    private ListView mListView;
    private String mProductName;

    private SwipeRefreshLayout swipeRefreshLayout;

    private View mMainView;
    private View mEmptyView;

    /**
     * Message codes: 1 means new data was stored, 2 means fetch now, and any other code (a failed
     * request sends 0) only clears the refresh spinner. Every message clears the spinner first.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            swipeRefreshLayout.setRefreshing(false);
            if(msg.what == 1){
                // total must be a numeric string. Any value above zero shows the list; "0" hides
                // it and shows the empty view. mMainView is the list view itself.
                if(mGetDeviceResponse != null && Integer.parseInt(mGetDeviceResponse.total) > 0) {
                    mMainView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);

                    // Set once, so that a refresh keeps the list's scroll position.
                    if (mListView.getAdapter() != deviceAdapter) {
                        mListView.setAdapter(deviceAdapter);
                    }
                    deviceAdapter.notifyDataSetChanged();
                }
                else {
                    mMainView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }

            if (msg.what==2){
                getDeviceData();
            }
        }
    };

    /**
     * The tapped row's Device2 comes from the tag that getView sets on each row, not from the
     * adapter, whose getItem returns null.
     */
    AdapterView.OnItemClickListener onItemClickListener = ((parent, view, position, id) -> {
        Device2 device = ((Device2) view.getTag());
        Intent intent = new Intent(DeviceListActivity.this,DeviceDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("deviceName",device.getDevice_name());
        bundle.putString("productName",mProductName);
        // When no user is bound, a fixed placeholder is sent; otherwise the text is
        // "name(mobile)".
        bundle.putString("bindMsg", Utils.isEmpty(device.getDevice_user_name())?"暂无绑定人员":device.getDevice_user_name()+"("+device.getDevice_user_mobile()+")");
        intent.putExtras(bundle);
        startActivity(intent);
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // The launching intent must carry extras. The product name is only passed on to the detail
        // screen.
        mProductName = getIntent().getExtras().getString(EXTRA_PRODUCT_DATA);
        // The first fetch is posted at once, then one every DELAY_TIME milliseconds.
        mController.start();
    }

    @Override
    protected void onRestart() {
        // Starts the periodic refresh again when the screen is shown again.
        super.onRestart();
        // stop() cancelled the timer and task and set them to null. A cancelled Timer or TimerTask
        // cannot be scheduled again, so the new controller's constructor has to build fresh ones
        // before start.
        mController = new GetDataController();
        mController.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mController != null) {
            // Halts polling while the screen is hidden.
            mController.stop();
        }
    }

    @Override
    public String getActionTitle() {
        return "设备列表";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_list;
    }

    private void initViews(){
        if(mController == null){
            mController = new GetDataController();
        }
        mListView = findViewById(R.id.listview1);
        swipeRefreshLayout = findViewById(R.id.refreshlayout);
        mMainView = findViewById(R.id.listview1);
        mEmptyView = findViewById(R.id.empty_view);
        // An empty reply object that each successful fetch replaces outright.
        mGetDeviceResponse = new GetDeviceResponse();
        // A pull asks for an immediate fetch through the same handler path as the timer.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            mController.requestServer();
        });
        mListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Shares the activity's timer and task fields. The constructor only creates whichever of them
     * is null, and stop nulls both so the next constructor starts fresh.
     */
    class GetDataController {

        GetDataController(){
            if (timer == null) {
                timer = new Timer();
            }
            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's background thread, so it only posts a message. The
                        // fetch and all view updates then start from the main-thread handler.
                        requestServer();
                    }
                };
            }
        }
        private void requestServer(){
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
        //每隔5秒发送一次
        private void start(){
            // Delay 0 and period 5000 ms: ticks at 0 s, 5 s, 10 s and so on until stop().
            timer.schedule(task, 0, DELAY_TIME);
        }

        private void stop(){
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }

    /**
     * 获取设备数据
     */
    private void getDeviceData(){
        // Each call sends one GET. The callback either replaces mGetDeviceResponse and posts
        // message 1, or posts an empty message that only clears the spinner.
        HttpHelper helper = new HttpHelper(DeviceListActivity.this);
        HashMap<String, String> map = new HashMap<>();
        map.put("page_index", "" + mPageIndex);
        map.put("page_size", "" + mPageSize);
        helper.callNet(DeviceListActivity.this, "https://api.example/things/manager/manager_view_device", "GET", map, false, new IHttpCallBack() {
            @Override
            public void onSuccess(ASResponse response) {
                Gson gson = new Gson();

                // The reply data arrives as a generic Gson map tree. It is serialized back to JSON
                // and rebound to GetDeviceResponse to get typed Device2 rows.
                mGetDeviceResponse = gson.fromJson(gson.toJson(response.getData()),GetDeviceResponse.class);
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String error) {
                // what stays 0, so the handler only stops the spinner and the previous list
                // remains shown.
                Message message = new Message();
                handler.sendMessage(message);
            }
        });
    }

    //------------------ getView model----------------------
    BaseAdapter deviceAdapter =  new BaseAdapter() {
        // The row count is the size of the last fetched list.
        @Override
        public int getCount() {
            return mGetDeviceResponse.list.size();
        }

        // getItem and getItemId are placeholders. Rows are reached through the view tag.
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call; the recycled view passed in is not reused.
            view = LayoutInflater.from(DeviceListActivity.this).inflate(R.layout.item_device, null);
            Device2 device = mGetDeviceResponse.list.get(i);
            TextView deviceNameTxt = view.findViewById(R.id.device_name);
            deviceNameTxt.setText(device.getRemark());//设置name
            TextView valTxt = view.findViewById(R.id.vol);
            // A voltage of "0" shows "-". Other values are raw tenths of a volt: "2205" becomes
            // 220.5 and shows "220.5V".
            valTxt.setText(device.getVol().equals("0")?"-":(getFloatVol(device.getVol()) + "V"));
            TextView eleTxt = view.findViewById(R.id.ele);
            // Current is shown as received with an "A" suffix, or "-" for "0".
            eleTxt.setText(device.getEle().equals("0")?"-":(device.getEle() + "A"));
            // Only a power value of exactly "1" shows the on icon. Empty or any other value shows
            // off, and the work icon below follows the same rule.
            if(!Utils.isEmpty(device.getPower()) && device.getPower().equals("1")){
                view.findViewById(R.id.item_power).setBackgroundResource(R.drawable.icon_poweron);
            }
            else {
                view.findViewById(R.id.item_power).setBackgroundResource(R.drawable.icon_poweroff);
            }
            if(!Utils.isEmpty(device.getWorking()) && device.getWorking().equals("1")){
                view.findViewById(R.id.item_work).setBackgroundResource(R.drawable.icon_work_on);
            }
            else {
                view.findViewById(R.id.item_work).setBackgroundResource(R.drawable.icon_work_off);
            }
            // Read back by onItemClickListener to find the tapped device.
            view.setTag(device);
            return view;
        }
    };

    /**
     * Divides by 10 and formats with one decimal. The ".0" pattern needs no integer digit, so "5"
     * gives ".5".
     */
    private String getFloatVol(String val){
        float vol = Float.parseFloat(val);
        DecimalFormat df = new DecimalFormat(".0");
        return df.format(vol/10f);
    }

    /**
     * The shape the device reply is bound to. total is a numeric string; the rows are list's items.
     */
    public class GetDeviceResponse{
        public ArrayList<Device2> list;
        public String total;
    }
}
