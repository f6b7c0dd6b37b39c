/*
 * Runs the main control screen for a welding device. It shows live current and voltage pushed in
 * by broadcast, lets the user set or step the current and voltage, toggles welding, shielding gas
 * and wire feed, and opens repair reports and device-limit editing. Each user action becomes an
 * HTTP request whose "type" parameter names a command and whose "content" carries JSON or a
 * "0"/"1" flag. Callbacks from the limit, repair and limit-closing requests post numbered messages
 * to the fragment's Handler, which opens screens and dialogs. The current and voltage hint texts
 * double as the stored setpoints that the step buttons add to, and voltage travels to the device
 * in tenths of a volt.
 */
package com.ixlelio.hjk.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.ixlelio.hjk.BaseFragment;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.activity.BaoxiuActivity;
import com.ixlelio.hjk.activity.BaoxiuListActivity;
import com.ixlelio.hjk.activity.MainTabActivity;
import com.ixlelio.hjk.activity.UserActivity;
import com.ixlelio.hjk.config.AppConstant;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.Device;
import com.ixlelio.hjk.model.DeviceLimit;
import com.ixlelio.hjk.model.TcpBaseData;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.model.control.IVControl;
import com.ixlelio.hjk.util.Utils;
import com.ixlelio.hjk.view.ParamSetDevice2Dialog;
import com.ixlelio.hjk.view.ParamSetDeviceDialog;
import com.ixlelio.hjk.view.ValueSetDialog;
import com.ixlelio.hjk.view.VerticalSwipeRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MainFragment extends BaseFragment implements ValueSetDialog.SetValueDialogInterface,ParamSetDeviceDialog.IShowSetDialog {
    /**
     * These constants are values for the "type" request parameter that tells the server which
     * command to relay to the device; this fragment sends TCP_BASE, the gas, wire-feed, weld, step
     * and limit types.
     */
    public static final String TCP_BASE = "tcp.base";//设置电压电流值
    public static final String TCP_ORDER_GAS = "tcp.order.gas";//开关保护气控制
    public static final String TCP_ORDER_SI = "tcp.order.si";//开关送丝控制
    public static final String TCP_ORDER_WELD = "tcp.order.weld";//开关焊接控制
    public static final String TCP_ORDER_PROCESS_IV = "tcp.order.process.iv";//设置电压电流值步进
    public static final String TCP_ORDER_LIMIT_AV_FLASK = "tcp.order.limit.av.flask";//设备限制指令
    public static final String TCP_ORDER_SETTING_START_OR_NOT = "tcp.order.setting.start_or_not";//设置系统的启动状态
    public static final String TCP_ORDER_SETTING_START_OR_NOT_SHOUHU = "tcp.order.setting.start_or_not_shouhu";//设置系统守护功能
    public static final String TCP_ORDER_SETTING_END_IV = "tcp.order.setting.end.iv";//U-I点动设置
    public static final String TCP_ORDER_SETTING_START_IV = "tcp.order.setting.start.iv";//U-I缓起设置
    public static final String TCP_ORDER_SETTING_WELD_TYPE = "tcp.order.setting.type";//焊接类型设置
    public static final String TCP_ORDER_SETTING_LOCK = "tcp.order.setting.lock";//面板锁定
    public static final String TCP_ORDER_SETTING_WELD_DIAMETER = "tcp.order.setting.diameter";//焊丝直径
    public static final String TCP_ORDER_SETTING_WELD_STICK = "tcp.order.setting.stick";//引弧方式
    public static final String TCP_ORDER_SETTING_ONE = "tcp.order.setting.one";//手动选择焊丝
    private View mBaoxiuView;
    private View mParamSetView;
    private MaterialSpinner mSpinnerV;
    private MaterialSpinner mSpinnerI;
    private VerticalSwipeRefreshLayout mSwipeLayout;
    private View mScrollView;
    private TickerView tickerViewEle,tickerViewVol;
    private ValueSetDialog mSetValueDialog;
    private View mAEdit,mVEdit;
    private TextView mAEditHint,mVEditHint;
    /**
     * Paging values for the device-limit query; with a page size of 500, a single request fetches
     * up to 500 limit entries.
     */
    private int mPageIndex = 1;
    private int mPageSize = 500;
    private View mMainThingsView,mMainDeviceView;
    /**
     * Applied to mCoverView only in onResume, so a change made through setCoverVisible shows up
     * the next time the fragment resumes.
     */
    private boolean mCoverVisible;
    private View mCoverView;
    private ImageView mBaoxiuImg,mAAdd,mASub,mVAdd,mVSub,mGasImg,mSiImg,mStartWeldImg;
    /**
     * Holds the selected voltage step label, such as "0.5 V"; orderHttp strips the last character
     * and trims the rest to get the number. The static arrays are initialized before any instance,
     * so index 0 is available here.
     */
    private String mSeleVStr = spinnerVItems[0];
    private String mSeleAStr = spinnerIItems[0];
    /**
     * Step labels must end in a single unit character preceded by the number, because parsing
     * drops exactly the last character: "0.5 V" becomes "0.5 " and then "0.5" after trim.
     */
    private static final String[] spinnerVItems = new String[]{"0.5 V", "1 V", "2 V"};
    private static final String[] spinnerIItems = new String[]{"2 A", "5 A", "10 A"};
    public static final String EXTRA_CONTENT = "content";//传递数据
    public static final String ACTION_COMMON_BASE_TCP_DATA = "action.common.base.tcp.data";    //广播，基本数据的广播
    public static final String EXTRA_BASE_TCP_DATA = "extraBaseTcpData";  //基本数据广播中的数据键

    private ParamSetDeviceDialog paramSetDeviceDialog;
    private ParamSetDevice2Dialog paramSetDevice2Dialog;
    /**接收设备基本数据，包括电流、电压等*/
    private BroadcastReceiver baseDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the action and a non-null extras bundle are required before parsing, so
            // unrelated or empty broadcasts are ignored.
            if ((intent.getAction() != null && intent.getAction().equals(ACTION_COMMON_BASE_TCP_DATA)) && intent.getExtras() != null) {
                String str = intent.getExtras().getString(EXTRA_BASE_TCP_DATA);
                // The payload is nested: the outer ASResponse's data must be a JSON object, which
                // Gson yields as LinkedTreeMap, and its "msg" entry is itself a JSON string that
                // is parsed a second time into TcpBaseData.
                ASResponse asResponse = new Gson().fromJson(str, ASResponse.class);
                LinkedTreeMap map = (LinkedTreeMap) asResponse.getData();
                String json = map.get("msg").toString();
                TcpBaseData tcpBaseData = new Gson().fromJson(json, TcpBaseData.class);
                setPushData(tcpBaseData);
            }
        }
    };

    /**
     * 根据参数创建Fragment实例
     *
     * @param content 传递的内容
     * @return Fragment实例
     */
    public static MainFragment newInstance(String content) {
        // The content string is stored in the fragment arguments under EXTRA_CONTENT, so it
        // survives fragment re-creation by the framework.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTENT, content);
        MainFragment f = new MainFragment();
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main, null);
        initViews(view);
        // Called after initViews so that mMainThingsView and mMainDeviceView are non-null and the
        // title-change broadcast actually fires once the view is built.
        setUserVisibleHint(true);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_COMMON_BASE_TCP_DATA);
        getActivity().registerReceiver(baseDataReceiver, filter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(baseDataReceiver);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The framework can call this before onCreateView, when the views are still null; the
        // guard skips the title broadcast and hiding until the views exist.
        if (mMainThingsView != null && mMainDeviceView != null) {
            Intent intent = new Intent(MainTabActivity.ACTION_CHANGE_MAIN_TITLE);
            Bundle bundle = new Bundle();
            bundle.putString(MainTabActivity.EXTRA_CHANGE_TITLE_TAG, MainTabActivity.EXTRA_MAIN_TITLE_MAIN);
            intent.putExtras(bundle);
            getActivity().sendBroadcast(intent);
            mMainThingsView.setVisibility(View.GONE);
            mMainDeviceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCoverView != null) {
            if (mCoverVisible) {
                mCoverView.setVisibility(View.VISIBLE);
            } else {
                mCoverView.setVisibility(View.GONE);
            }
            // The empty click listener makes the cover clickable, so while it is visible it
            // consumes taps instead of letting them reach the controls beneath it.
            mCoverView.setOnClickListener((View v) -> {

            });
        }
    }

    /**
     * 接收到的消息
     * @param data 消息数据
     */
    private void setPushData(TcpBaseData data){
        // Current is shown as received. Voltage arrives in tenths of a volt and is divided by 10:
        // "235" gives 23.5. The ".0" pattern has no required integer digit, so "5" formats as ".5"
        // and gets a leading "0" to read "0.5".
        tickerViewEle.setText(data.getEle());
        float rawVol = Float.parseFloat(data.getVol());
        String volText = new DecimalFormat(".0").format(rawVol / 10f);
        if (!Utils.isEmpty(volText) && volText.startsWith(".")) {
            tickerViewVol.setText("0" + volText);
        } else {
            tickerViewVol.setText(volText);
        }
    }
    private void initViews(View view) {
        // The setter is called statically on the class, so it registers this fragment as the
        // receiver of the limit dialog's show and closeDeviceLimit callbacks.
        ParamSetDeviceDialog.setShowSetDialog(this);
        paramSetDevice2Dialog=new ParamSetDevice2Dialog(getActivity());
        mBaoxiuView = view.findViewById(R.id.baoxiuview);
        mParamSetView = view.findViewById(R.id.paramsetview);
        mAEditHint = view.findViewById(R.id.a_edit_hint);
        mVEditHint = view.findViewById(R.id.v_edit_hint);
        mSetValueDialog = new ValueSetDialog(getActivity());
        mSetValueDialog.setInterface(this);
        mScrollView = view.findViewById(R.id.scan_all);
        mSwipeLayout = view.findViewById(R.id.swipelayout);
        mSwipeLayout.setScrollUpChild(mScrollView);
        mAAdd = view.findViewById(R.id.a_add);
        mASub = view.findViewById(R.id.a_sub);
        mVAdd = view.findViewById(R.id.v_add);
        mVSub = view.findViewById(R.id.v_sub);
        mGasImg = view.findViewById(R.id.btngas);
        mSiImg = view.findViewById(R.id.btnsi);
        mStartWeldImg = view.findViewById(R.id.btnstartweld);
        mBaoxiuImg = view.findViewById(R.id.baoxiu);
        mBaoxiuImg.setOnClickListener(baoxiuListener);
        mParamSetView.setOnClickListener((View v) -> {
            paramSetting();
        });
        mBaoxiuView.setOnClickListener((View v) -> {
            baoxiuList();
        });
        mAAdd.setOnClickListener(OrderBtnListener);
        mASub.setOnClickListener(OrderBtnListener);
        mVAdd.setOnClickListener(OrderBtnListener);
        mVSub.setOnClickListener(OrderBtnListener);
        // Gas, wire feed and weld get both a touch listener for the pressed icon and a click
        // listener for the command. The touch listener returns false, so the click still fires
        // afterwards.
        mGasImg.setOnTouchListener(OrderBtnTouchListener);
        mSiImg.setOnTouchListener(OrderBtnTouchListener);
        mStartWeldImg.setOnTouchListener(OrderBtnTouchListener);
        mStartWeldImg.setOnClickListener(OrderBtnListener);
        mGasImg.setOnClickListener(OrderBtnListener);
        mSiImg.setOnClickListener(OrderBtnListener);
        mBaoxiuImg.setOnTouchListener(OrderBtnTouchListener);
        mAEdit = view.findViewById(R.id.a_edit);
        mVEdit = view.findViewById(R.id.v_edit);
        mAEdit.setOnClickListener(SetValueEditListener);
        mVEdit.setOnClickListener(SetValueEditListener);
        mMainThingsView = view.findViewById(R.id.things_main_view);
        mMainDeviceView = view.findViewById(R.id.device_main_view);
        mCoverView = view.findViewById(R.id.main_manage_cover);
        mSpinnerI = view.findViewById(R.id.spinner_main_i);
        mSpinnerI.setItems(spinnerIItems);
        // Each spinner only records the chosen label. The value is parsed later, when a step
        // button is pressed.
        mSpinnerI.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view1, position, id, item)
                -> mSeleAStr = item);
        mSpinnerV = view.findViewById(R.id.spinner_main_v);
        mSpinnerV.setItems(spinnerVItems);
        mSpinnerV.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view12, position, id, item)
                -> mSeleVStr = item);
        tickerViewEle = view.findViewById(R.id.ele_text);
        tickerViewEle.setCharacterList(TickerUtils.getDefaultNumberList());
        tickerViewEle.setText("-");
        tickerViewVol = view.findViewById(R.id.vol_text);
        tickerViewVol.setCharacterList(TickerUtils.getDefaultNumberList());
        tickerViewVol.setText("-");

        // A refresh only clears the display: it stops the spinner right away, resets the tickers
        // to "-", and puts the placeholder hints back. Because of that, the step buttons then
        // report that no setpoint is set until a value is entered again.
        mSwipeLayout.setOnRefreshListener(() -> {//刷新
            mSwipeLayout.setRefreshing(false);
            tickerViewEle.setText("-");
            tickerViewVol.setText("-");
            mAEditHint.setText("请输入电流值");
            mVEditHint.setText("请输入电压值");

        });
        paramSetDeviceDialog =new ParamSetDeviceDialog(getActivity());
    }

    //参数设置
    private void paramSetting() {
        // The dialog is not opened here. It is shown from the Handler on message 2, after the
        // limit data has loaded.
        getDeviceLimitData();
    }

    //报修列表
    private void baoxiuList() {
        startActivity(new Intent(getActivity(), BaoxiuListActivity.class));
    }

    private Device mBindDevice;
    /**
     * Tapping the repair icon first fetches the bound device. The Handler then either opens the
     * repair form (message 1) or asks the user to bind a device (message 0).
     */
    View.OnClickListener baoxiuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getBindDevice();
        }
    };
    private GetDeviceResponse getDeviceResponse;
    private GetLimitDeviceResponse getLimitDeviceResponse;
    /**
     * These are target shapes for Gson. The generic response data is serialized back to JSON and
     * parsed into them to get typed lists.
     */
    public class GetDeviceResponse {
        public String total;
        public ArrayList<Device> list;
    }

    public class GetLimitDeviceResponse {
        public String total;
        public ArrayList<DeviceLimit> list;
    }

    /**
     * 查看设备限制参数
     */
    private void getDeviceLimitData() {
        HttpHelper httpHelper = new HttpHelper(getActivity());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("page_index", "" + mPageIndex);
        hashMap.put("page_size", "" + mPageSize);
        httpHelper.callNet(getActivity(), "https://welding.example/things/device/get_device_limit", "GET", hashMap, true, new IHttpCallBack() {
            @Override
            public void onFailure(String errorMsg) {

            }

            @Override
            public void onSuccess(ASResponse response) {
                // A toJson/fromJson round trip turns the loosely typed response data into
                // GetLimitDeviceResponse. The result is kept in a field because the Handler reads
                // it when it handles message 2.
                getLimitDeviceResponse = new Gson().fromJson(new Gson().toJson(response.getData()), GetLimitDeviceResponse.class);
                Message message=new Message();
                message.what=2;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * 获取绑定的设备
     */
    private void getBindDevice() {
        HttpHelper httpHelper = new HttpHelper(getActivity());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        httpHelper.callNet(getActivity(), "https://welding.example/things/user/get_device_with_bind", "GET", hashMap, true, new IHttpCallBack() {
            @Override
            public void onFailure(String errorMsg) {
            }

            @Override
            public void onSuccess(ASResponse response) {
                Message message=new Message();
                // The bound-device payload is parsed into UserActivity.BindDeviceResponse. A null
                // device name counts as no device bound and sends message 0 instead of 1.
                UserActivity.BindDeviceResponse bindDeviceResponse=new Gson().fromJson(new Gson().toJson(response.getData()),UserActivity.BindDeviceResponse.class);
                mBindDevice=bindDeviceResponse.device;
                if(mBindDevice.getDevice_name()!=null) {
                    message.what=1;
                }else{
                    message.what=0;
                }
                handler.sendMessage(message);
            }
        });
    }


    /**
     * The tapped view's id is handed to the dialog, which passes it back through setValue so the
     * entered value is treated as current or voltage.
     */
    View.OnClickListener SetValueEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSetValueDialog.show();
            mSetValueDialog.setValue(view.getId());
        }
    };

    /**
     * The pressed icon is swapped in on ACTION_DOWN, and the normal one comes back on ACTION_UP or
     * ACTION_CANCEL. The final else branch applies to any other view id, which in practice is the
     * start-weld button.
     */
    View.OnTouchListener OrderBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (view.getId() == R.id.btngas) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mGasImg.setBackgroundResource(R.drawable.icon_ungas);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mGasImg.setBackgroundResource(R.drawable.icon_gas);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    mGasImg.setBackgroundResource(R.drawable.icon_gas);
                }
            } else if (view.getId() == R.id.btnsi) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mSiImg.setBackgroundResource(R.drawable.icon_unsi);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mSiImg.setBackgroundResource(R.drawable.icon_si);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    mSiImg.setBackgroundResource(R.drawable.icon_si);
                }
            } else if (view.getId() == R.id.baoxiu) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mBaoxiuImg.setBackgroundResource(R.drawable.icon_unbaoxiu);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mBaoxiuImg.setBackgroundResource(R.drawable.icon_baoxiu);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    mBaoxiuImg.setBackgroundResource(R.drawable.icon_baoxiu);
                }
            } else {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartWeldImg.setBackgroundResource(R.drawable.icon_weld_unstart);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mStartWeldImg.setBackgroundResource(R.drawable.icon_weld_start);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    mStartWeldImg.setBackgroundResource(R.drawable.icon_weld_start);
                }
            }
            // Returning false leaves the event unconsumed, so the click listener on the same view
            // still runs.
            return false;
        }
    };

    /**
     * Toggle counters for weld, gas and wire feed. Each click increments one and sends its parity,
     * so clicks alternate "1", "0", "1"… The counters track clicks only, not the device's actual
     * state.
     */
    int weldIndex = 0;
    int gasIndex = 0;
    int siIndex = 0;

    View.OnClickListener OrderBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            orderHttp(view.getId());
        }
    };

    /**
     * Message codes: 1 opens the repair form with the bound device's name, 2 shows the limit
     * dialog with the loaded data, 3 confirms a closed limit, sends the limit command and closes
     * the dialog, and any other code (0) tells the user to bind a device first.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                Intent intent=new Intent(getActivity(),BaoxiuActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString(BaoxiuActivity.EXTRA_DEVICE_NAME,mBindDevice.getDevice_name());
                intent.putExtras(bundle);
                startActivity(intent);
            }else if(msg.what==2){
                paramSetDeviceDialog.setData(getLimitDeviceResponse);
                paramSetDeviceDialog.show();
            }else if(msg.what==3){
                Utils.showToast(getActivity(),"设置成功");
                DeviceLimit deviceLimit= (DeviceLimit) msg.obj;
                setDeviceLimitOrder(deviceLimit);
                paramSetDeviceDialog.dismiss();
            }else{
                Utils.showToast(getActivity(),"请先绑定设备");
            }
        }
    };

    private boolean changeIASetEditValue(IVControl ivControl) {
        String str = "";
        if (Integer.parseInt(ivControl.getI()) != 0) {//电流
            // The placeholder text counts as no setpoint. The same applies after a refresh or
            // after entering 0 in the value dialog.
            if (mAEditHint.getText().toString().trim().equals("请输入电流值")) {
                str = "";
            } else {
                str = mAEditHint.getText().toString().trim();
            }
            if (Utils.isEmpty(str)) {
                Utils.showToast(getActivity(), "请先设置电流值");
                return false;
            }
            int hint = Integer.parseInt(str);
            int set = Integer.parseInt(ivControl.getI());
            // For current, the step is in whole amps: a hint of 100 with a step of "-5" gives 95.
            // The result must be above 0 and at most AppConstant.MAX_A.
            hint = hint + set;
            if (hint <= 0) {
                Utils.showToast(getActivity(), "电流需为正值");
                return false;
            }
            if (hint > AppConstant.MAX_A) {
                Utils.showToast(getActivity(), "最大电流不可超过700A.");
                return false;
            }
            mAEditHint.setText("" + hint);
            return true;

        } else {
            if (mVEditHint.getText().toString().trim().equals("请输入电压值")) {
                str = "";
            } else {
                str = mVEditHint.getText().toString().trim();
            }

            if (Utils.isEmpty(str)) {
                Utils.showToast(getActivity(), "请先设置电压值");
                return false;
            }
            float hintF = Float.parseFloat(str);
            float setF = Float.parseFloat(ivControl.getV());
            // Voltage steps arrive in tenths while the hint is in volts: a hint of 20.0 with a
            // step of "10" gives 21.0. The limit check multiplies back to tenths before comparing
            // with AppConstant.MAX_V.
            hintF = hintF + setF / 10f;
            if (hintF <= 0) {
                Utils.showToast(getActivity(), "电压需为正值");
                return false;
            }
            if (hintF * 10f > AppConstant.MAX_V) {
                Utils.showToast(getActivity(), "最大电压不可超过50V.");
                return false;
            }
            // Float concatenation writes a decimal, for example "21.0". Float.parseFloat reads
            // this back on the next step.
            mVEditHint.setText("" + hintF);
            return true;
        }
    }
    /**
     * 各项操作HTTP方法
     */
    private void orderHttp(int id) {
        // islogin is inherited. Every device command here is refused with a toast when it returns
        // false.
        if (!islogin()) {
            Utils.showToast(getActivity(), "请先登录");
            return;
        }
        HttpHelper httpHelper = new HttpHelper(getActivity());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Stays "empty" only when the id matches no branch. In that case the request also has no
        // "type" parameter.
        String content = "empty";
        if (id == R.id.v_sub || id == R.id.v_add) {//调电压
            IVControl ivControl = new IVControl();
            ivControl.setI("0");
            hashMap.put("type", TCP_ORDER_PROCESS_IV);
            // Converts the selected volt step to tenths and keeps the integer part: "0.5 V" gives
            // 5.0, sent as "5", and "2 V" gives 20.0, sent as "20". A minus sign is prefixed for
            // the decrease button.
            float stepV = Float.parseFloat(mSeleVStr.substring(0, mSeleVStr.length() - 1).trim()) * 10f;
            if (id == R.id.v_add) {
                ivControl.setV(("" + stepV).split("\\.")[0]);
            } else {
                ivControl.setV("-" + ("" + stepV).split("\\.")[0]);
            }
            content = new Gson().toJson(ivControl);
            //改变输入框显示的值
            if (!changeIASetEditValue(ivControl)) {
                return;
            }

        } else if (id == R.id.a_sub || id == R.id.a_add) {//调电流
            IVControl ivControl = new IVControl();
            ivControl.setV("0");
            hashMap.put("type", TCP_ORDER_PROCESS_IV);
            if (id == R.id.a_add) {
                // Current steps are already whole amps: "5 A" becomes "5", and "-5" for the
                // decrease button.
                ivControl.setI(mSeleAStr.substring(0, mSeleAStr.length() - 1).trim());
            } else {
                ivControl.setI("-" + mSeleAStr.substring(0, mSeleAStr.length() - 1).trim());
            }
            content = new Gson().toJson(ivControl);
            //改变输入框显示的值
            if (!changeIASetEditValue(ivControl)) {
                return;
            }

        } else if (id == R.id.btnstartweld) {//焊接
            // See the toggle counters above. Resetting at 100, an even number, keeps the
            // alternation: 99 sends "1", 100 sends "0", then the counter restarts at 1 and sends
            // "1".
            weldIndex++;
            content = "" + (weldIndex % 2);
            if (weldIndex == 100) {
                weldIndex = 0;
            }
            hashMap.put("type", TCP_ORDER_WELD);
        } else if (id == R.id.btngas) {//保护气

            gasIndex++;
            content = "" + (gasIndex % 2);
            if (gasIndex == 100) {
                gasIndex = 0;
            }
            hashMap.put("type", TCP_ORDER_GAS);
        } else if (id == R.id.btnsi) {//送丝
            siIndex++;
            content = "" + (siIndex % 2);
            if (siIndex == 100) {
                siIndex = 0;
            }
            hashMap.put("type", TCP_ORDER_SI);
        }
        hashMap.put("content", content);
        // The command goes to the server as a POST with "type" and "content". Both callbacks are
        // empty, so the user gets no feedback on whether the device accepted it.
        httpHelper.callNet(getActivity(), "https://welding.example/things/client/send_msg_to_device", "POST", hashMap, true, new IHttpCallBack() {
            @Override
            public void onFailure(String errorMsg) {

            }

            @Override
            public void onSuccess(ASResponse response) {

            }
        });
    }

    /**
     * 设置CoverView是否遮罩
     *
     * @param on 是否显示遮罩
     */
    public void setCoverVisible(boolean on) {
        // Only stores the flag. The cover's visibility changes at the next onResume.
        this.mCoverVisible = on;
    }


    @Override
    public void cancel() {
        // Called by ValueSetDialog when the user cancels. It only closes the dialog.
        mSetValueDialog.dismiss();
    }

    /**
     * 直接构建参数并且发送
     * @param v 电流或者电压的值
     * @param viewId 电流或者电压判断
     */
    @Override
    public void setValue(String v, int viewId) {
        // Sends an absolute setpoint for exactly one quantity, with the other sent as "0".
        // Entering 0 does not send anything: it restores the placeholder hint and closes the
        // dialog. A parse error shows a toast and leaves the dialog open.
        if (!islogin()) {
            Utils.showToast(getActivity(), "请先登录");
            return;
        }
        String i = "";
        try {
            if (viewId == R.id.v_edit) {
                //mVEditHint,电压
                if (Utils.isEmpty(v)) {
                    Utils.showToast(getActivity(), "请输入电压值");
                    return;
                }
                if (Float.parseFloat(v) == 0) {
                    mVEditHint.setText("请输入电压值");
                    mSetValueDialog.dismiss();
                    return;
                }
                // Voltage is checked in tenths to match MAX_V, which is the same scale the step
                // check uses.
                if (Float.parseFloat(v) * 10f > AppConstant.MAX_V) {
                    Utils.showToast(getActivity(), "最大电压不可超过50V.");
                    return;
                }
                mVEditHint.setText(v);
                // Scaling to tenths and truncating at the decimal point: "23.5" becomes 235.0,
                // which is sent as "235".
                String scaled = "" + Float.parseFloat(v) * 10f;
                i = "0";
                v = scaled.split("\\.")[0];
            } else {
                //mAEditHint
                if (Utils.isEmpty(v)) {
                    Utils.showToast(getActivity(), "请输入电流值");
                    return;
                }
                // Current must parse as a whole number. A decimal such as "2.5" throws
                // NumberFormatException and ends in the catch below.
                if (Integer.parseInt(v) == 0) {
                    mSetValueDialog.dismiss();
                    mAEditHint.setText("请输入电流值");
                    return;
                }
                if (Integer.parseInt(v) > AppConstant.MAX_A) {
                    Utils.showToast(getActivity(), "最大电流不可超过700A.");
                    return;
                }
                // The hint is updated before the request is sent and does not depend on its
                // result, so the step buttons use this value as the new setpoint right away.
                mAEditHint.setText(v);
                i = v;
                v = "0";
            }
        } catch (NumberFormatException e) {
            Utils.showToast(getActivity(), "请输入正确的值");
            return;
        }

        HttpHelper httpHelper = new HttpHelper(getActivity());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("type", TCP_BASE);
        IVControl ivControl = new IVControl();
        ivControl.setI(i);
        ivControl.setV(v);
        hashMap.put("content", new Gson().toJson(ivControl));
        httpHelper.callNet(getActivity(), "https://welding.example/things/client/send_msg_to_device", "POST", hashMap, true, new IHttpCallBack() {
            @Override
            public void onFailure(String errorMsg) {

            }

            @Override
            public void onSuccess(ASResponse response) {

            }
        });
        // The dialog closes after the request is issued, without waiting for the server's reply.
        mSetValueDialog.dismiss();
    }

    @Override
    public void show(DeviceLimit deviceLimit) {
        // Called back by ParamSetDeviceDialog with the chosen limit entry. It opens the second
        // dialog with that entry and closes the list dialog.
        paramSetDevice2Dialog.show();
        paramSetDevice2Dialog.setData(deviceLimit);
        paramSetDeviceDialog.dismiss();
    }

    @Override
    public void closeDeviceLimit(DeviceLimit deviceLimit) {
        // Called back by the limit dialog to switch a device's limit off. This starts a chain:
        // setDeviceLimitData, then message 3, then setDeviceLimitOrder.
        setDeviceLimitData(deviceLimit);
    }

    /**
     * 关闭设备的功能
     * @param deviceLimit 设备限制信息
     */
    private void setDeviceLimitData(DeviceLimit deviceLimit) {
        HttpHelper httpHelper = new HttpHelper(getActivity());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("device_name", deviceLimit.getDevice_name());
        // The request identifies the device by name and asks for its limit switch to be turned off
        // with "0".
        hashMap.put("switch", "0");
        httpHelper.callNet(getActivity(), "https://welding.example/things/device/set_device_limit", "GET", hashMap, true, new IHttpCallBack() {
            @Override
            public void onFailure(String errorMsg) {

            }
            @Override
            public void onSuccess(ASResponse response) {
                Message message=new Message();
                message.what=3;
                // The DeviceLimit travels in msg.obj so the Handler can address the follow-up
                // command to the same device.
                message.obj=deviceLimit;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * 向设备发送限制指令
     * @param deviceLimit 设备限制信息
     */
    private void setDeviceLimitOrder(DeviceLimit deviceLimit) {
        HttpHelper httpHelper = new HttpHelper(getActivity());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Sends the limit command addressed by device name. Its content is the literal "empty", so
        // the device is only told to apply its limit state.
        hashMap.put("type", TCP_ORDER_LIMIT_AV_FLASK);
        hashMap.put("content", "empty");
        hashMap.put("device_name", deviceLimit.getDevice_name());
        httpHelper.callNet(getActivity(), "https://welding.example/things/client/send_msg_to_device", "POST", hashMap, true, new IHttpCallBack() {
            @Override
            public void onFailure(String errorMsg) {

            }

            @Override
            public void onSuccess(ASResponse response) {

            }
        });

    }


}
