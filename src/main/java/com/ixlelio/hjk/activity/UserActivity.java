/*
 * Shows the logged-in user's profile and, for non-managers, the device bound to them, and offers
 * logout, unbind, baoxiu and settings actions. onCreate needs a stored session id and user JSON;
 * without them it shows a toast and closes. Network success callbacks do not touch views directly.
 * Instead they post numbered messages to the handler field, which updates the UI or finishes the
 * activity. Loading the bound device chains into a limit query: message 3 calls
 * handlerDeviceLimit, whose result comes back as message 4. The two nested classes serve as Gson
 * targets for unpacking response data.
 */
package com.ixlelio.hjk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.Device;
import com.ixlelio.hjk.model.DeviceLimit;
import com.ixlelio.hjk.model.User;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.util.Utils;

import java.util.HashMap;

public class UserActivity extends BaseFragmentActivity {

    /**
     * Parsed from the db_user preference in onCreate. initViews, unbind and logout read it, so
     * they rely on it being set first.
     */
    private User mUser;
    private ImageView mSettingIcon;
    private TextView mNameTxt;
    private TextView mRoleTxt;
    private TextView mCompanyTxt;
    private Button mLogoutBtn;
    private Button mUnBindBtn;
    private Button mBaoxiuBtn;
    private Button mBaoxiuListBtn;
    private View mBindView;
    private TextView mDeviceName;
    private TextView mVersionTxt;
    private View mLimitView;
    private TextView mLimitValueTxt;
    /**
     * Set by the getBindDevice success callback before message 3 is sent; message 3 and baoxiu
     * read its device name.
     */
    private Device mBindDevice;
    /**
     * Created during construction with the no-argument Handler constructor, so it is bound to the
     * looper of the thread building the activity, the main thread, and view changes run there.
     * Codes: 1 logout done, 2 unbind done, 3 bind state with obj 0 or 1, 4 a DeviceLimit to show.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what== 1){
                // Clears the stored session before finishing, so reopening the screen takes the
                // not-logged-in branch of onCreate.
                logoutLocalData();
                Utils.showToast(UserActivity.this,"退出成功");
                finish();
            }else if (msg.what== 2){
                Utils.showToast(UserActivity.this,"解绑成功");
                finish();
            }
            else if (msg.what== 3){
                    // obj 0 means nothing is bound, so the unbind button, baoxiu button and bind
                    // view are all hidden.
                    if ((int)msg.obj==0){
                        mUnBindBtn.setVisibility(View.GONE);
                        mBaoxiuBtn.setVisibility(View.GONE);
                        mBindView.setVisibility(View.GONE);
                    }else {
                        mBindView.setVisibility(View.VISIBLE);
                        mBaoxiuBtn.setVisibility(View.GONE);
                        mUnBindBtn.setVisibility(View.VISIBLE);
                        // Only the last three characters are displayed, so a name such as DEV123
                        // shows 123. The name needs at least three characters, since substring
                        // starts at length minus 3.
                        String deviceName=mBindDevice.getDevice_name();
                        mDeviceName.setText(deviceName.substring(deviceName.length()-3));

                        // The limit request starts only once a bound device name is known.
                        handlerDeviceLimit(deviceName);
                    }
            }
            else if (msg.what== 4) {
                DeviceLimit limitDeviceInfo = (DeviceLimit) msg.obj;
                // A _switch of "1" shows the lock notice with electricity in A and voltage in V.
                // Any other value, including "0", hides the notice.
                if (limitDeviceInfo.get_switch().equals("1")) {
                    //限位，需要显示提示信息
                    mLimitView.setVisibility(View.VISIBLE);
                    mLimitValueTxt.setText("(设备已被锁定 " + limitDeviceInfo.getElectricity() + "A  " + limitDeviceInfo.getVoltage() + "V)");

                }
                else {
                    mLimitView.setVisibility(View.GONE);
                }
            }

        }
    };


    public UserActivity(){

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_user;
    }

    @Override
    public String getActionTitle() {

        return "用户";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys fall back to an empty string when absent, and the screen loads only when
        // Utils.isEmpty reports both as non-empty.
        String sessionId= PreferencesManager.getString("db_session_id","");
        String userJson=PreferencesManager.getString("db_user","");
        if (!Utils.isEmpty(sessionId)&&!Utils.isEmpty(userJson)){
            Gson gson=new Gson();
            mUser=gson.fromJson(userJson,User.class);
            // initViews has to follow the parse because it fills its text from mUser.
            initViews();
            // Only non-managers look up a bound device; the baoxiu list button is hidden for both
            // roles.
            if (!getLoginUser().isManager()){
                getBindDevice();
                mBaoxiuListBtn.setVisibility(View.GONE);
            }else {
                mBaoxiuListBtn.setVisibility(View.GONE);
            }
        }
        else {
            Utils.showToast(this, "用户未登录");
            finish();
        }

    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        mSettingIcon = findViewById(R.id.set_img);
        mLimitView = findViewById(R.id.limit_view);
        mBindView = findViewById(R.id.bind_view);
        mDeviceName = findViewById(R.id.user_bind_device);
        mLimitValueTxt = findViewById(R.id.limitdevicetxt);
        mBaoxiuListBtn = findViewById(R.id.baoxiulist);
        mBaoxiuListBtn.setOnClickListener(baoxiuListListener);
        mBaoxiuBtn = findViewById(R.id.baoxiu);
        mBaoxiuBtn.setOnClickListener(baoxiuListener);
        mVersionTxt = findViewById(R.id.versiontxt);
        mLogoutBtn = findViewById(R.id.logout);
        mNameTxt = findViewById(R.id.user_name);
        mRoleTxt = findViewById(R.id.user_role);
        mCompanyTxt = findViewById(R.id.user_company);
        mLogoutBtn.setOnClickListener(LogoutListener);
        mUnBindBtn = findViewById(R.id.unbind);
        mUnBindBtn.setOnClickListener(UnbindListener);
        mSettingIcon.setOnClickListener(SettingListener);
        // Name, company and role come from the cached user rather than a network call. The role
        // label depends only on isManager.
        mNameTxt.setText(mUser.getUsername());
        mCompanyTxt.setText(mUser.getCompany_name());
        mRoleTxt.setText(mUser.isManager() ? "管理员" : "操作员");
        // For a version name of 1.2 and code 3, this reads Version1.2(3), with no space after
        // Version.
        mVersionTxt.setText("Version" + Utils.getVersionName(this) + "(" + Utils.getVersionCode(this) + ")");
    }
    /**
     * These listeners are field initializers, so they already exist when onCreate calls initViews
     * to attach them.
     */
    View.OnClickListener baoxiuListListener=view -> baoxiuList();
    View.OnClickListener baoxiuListener=view -> baoxiu();
    View.OnClickListener LogoutListener=view ->logout();
    View.OnClickListener UnbindListener=view ->unbind();
    View.OnClickListener SettingListener=view -> startActivity(new Intent(UserActivity.this, SettingActivity.class));

    private void baoxiuList() {
        startActivity(new Intent(UserActivity.this, BaoxiuListActivity.class));
    }

    private void getBindDevice(){

        HttpHelper helper=new HttpHelper(UserActivity.this);
        HashMap<String,String> params=new HashMap<>();
        helper.callNet(UserActivity.this, "https://api.example/things/user/get_device_with_bind", "GET", params, true, new IHttpCallBack() {
            @Override
            public void onSuccess(ASResponse response) {
                Message msg=new Message();
                msg.what=3;
                Gson gson=new Gson();
                // response.getData() is serialized back to JSON and parsed into BindDeviceResponse
                // to obtain a Device object.
                BindDeviceResponse bindDeviceResponse = gson.fromJson(gson.toJson(response.getData()),
                        BindDeviceResponse.class);
                mBindDevice=bindDeviceResponse.device;
                // A null device name maps to obj 0 (nothing bound); any non-null name maps to obj
                // 1.
                if (mBindDevice.getDevice_name()==null){
                    msg.obj=0;
                }
                else {
                    msg.obj=1;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorCode) {
                // AS0401 and AS0236 are treated as a lost session: local login data is cleared and
                // the login screen replaces this one. Other codes leave the screen as it is.
                if (errorCode.equals("AS0401") || errorCode.equals("AS0236")) {
                    logoutLocalData();
                    startActivity(new Intent(UserActivity.this, LoginFragmentActivity.class));
                    finish();
                }
            }
        });
    }

    private void unbind() {
        HttpHelper helper =new HttpHelper(UserActivity.this);
        HashMap<String,String> params=new HashMap<>();
        // The server identifies the user by the mobile number from the cached user.
        params.put("mobile",mUser.getMobile());
        helper.callNet(UserActivity.this, "https://api.example/things/user/unbind", "POST", params, true, new IHttpCallBack() {
            @Override
            public void onSuccess(ASResponse response) {
                Message msg=new Message();
                msg.what=2;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorCode) {

            }
        });
    }

    /**
     * Removes exactly the two keys onCreate checks, which makes the user count as logged out
     * locally.
     */
    private void logoutLocalData(){
        PreferencesManager.remove("db_session_id");
        PreferencesManager.remove("db_user");
    }
    /**
     * Gson target for the bound-device response; the field name device must match the key in the
     * response data.
     */
    public class BindDeviceResponse{

        public Device device;
    }

    private void baoxiu() {
        Intent intent=new Intent(UserActivity.this,BaoxiuActivity.class);
        Bundle bundle=new Bundle();
        // Relies on mBindDevice having been loaded by getBindDevice before this click.
        bundle.putString(BaoxiuActivity.EXTRA_DEVICE_NAME,mBindDevice.getDevice_name());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void logout(){
       HttpHelper helper=new HttpHelper(UserActivity.this);
       HashMap<String,String > params=new HashMap<String,String >();
       params.put("mobile",mUser.getMobile());
       helper.callNet(UserActivity.this, "https://api.example/things/user/logout", "POST", params, true, new IHttpCallBack() {
           @Override
           public void onSuccess(ASResponse response) {
               Message msg=new Message();
               msg.what=1;
               handler.sendMessage(msg);
           }

           @Override
           public void onFailure(String errorCode) {
               // AS0401 on logout is handled like success: message 1 clears local data and closes
               // the screen. Other failures leave the user logged in.
               if(errorCode.equals("AS0401")){
                   Message msg=new Message();
                   msg.what=1;
                   handler.sendMessage(msg);
               }
           }
       });
    }

    private void handlerDeviceLimit(final String deviceName) {
        HttpHelper helper = new HttpHelper(getApplicationContext());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_name", deviceName);
        helper.callNet(getApplicationContext(), "https://api.example/things/device/get_device_limit_single", "GET", params, false, new IHttpCallBack() {

            @Override
            public void onSuccess(ASResponse response) {
                Message msg = new Message();
                Gson gson = new Gson();

                // Uses the same re-serialize step as getBindDevice to turn the response data into
                // a typed object.
                GetDeviceLimitResponse  getDeviceLimit = gson.fromJson(gson.toJson(response.getData()),
                        GetDeviceLimitResponse.class);
                DeviceLimit limitDeviceInfo = getDeviceLimit.device_info;
                // Message 4 is sent only when device_info is present. Without it, the limit notice
                // keeps whatever visibility it already had.
                if (limitDeviceInfo != null) {
                    msg.obj = limitDeviceInfo;
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(String errorCode) {
            }
        });
    }
    /**
     * Gson target whose device_info field must match the key in the limit response data.
     */
    class GetDeviceLimitResponse {
        public  DeviceLimit device_info;
    }


}
