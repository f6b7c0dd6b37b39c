/*
 * Runs the sign-up screen. It loads companies from the server into a pick list, sends an SMS code
 * with a 60-second resend countdown, checks the form, posts the registration, and stores the
 * returned user and session. Network callbacks do not touch the UI directly; they post a Message
 * whose what code the handler maps to a UI step (0 show list, 2 code sent, 3 registered, 4 no
 * companies). State shared across steps: getCompanies assigns adapter before posting 0, and a list
 * click sets mSeleCompany, which reg() later reads.
 */
package com.ixlelio.hjk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.Company;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterFragmntActivity extends BaseFragmentActivity {


    // 秒表
    // 60 秒
    // 每秒回调一次
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);
    private EditText mMobileEdit;
    private EditText mNameEdit;
    private EditText mPwdEdit;
    private EditText mRePwdEdit;
    private EditText mRoleEdit;
    private EditText mVerCodeEdit;
    /**
     * Assigned only by the company list's item click, at the same time the company name text
     * changes, so passing the name check in the register button implies this is set.
     */
    private Company mSeleCompany;
    private TextView mCompanyName;
    private TextView mGetCodeTxt;
    private Button mRegBtn;
    private ListView listView;
    private Context context;
    private CompanyAdapter adapter;
    private View mSelComView;
    private TextView mPrivaceTxt;
    private CheckBox mPrivaceCkeck;
    private View mSelComContentView;
    /**
     * Static, so it outlives any single instance; it is set through setCloseInterface and called
     * when registration succeeds, before UserActivity opens.
     */
    public static ICloseRegActivity iCloseLoginActivity;

    public interface ICloseRegActivity {
        void close();
    }

    public static void setCloseInterface(ICloseRegActivity i) {
        iCloseLoginActivity = i;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the countdown so the code button reads "重新获取" and is clickable again when the
        // screen stops.
        myCountDownTimer.cancel();
        myCountDownTimer.onFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reg;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {

            // Code 0 is posted only after getCompanies stored a fresh adapter, so attaching it
            // here shows the list just fetched.
            if (msg.what == 0) {

                listView.setAdapter(adapter);
                mSelComContentView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();

            }
            if (msg.what == 2) {
                Utils.showToast(RegisterFragmntActivity.this, "成功发送,请注意查收.");
            }

            if (msg.what == 3) {
                // The registered close callback runs first, then the toast, then UserActivity
                // starts and this screen finishes so Back does not return to the form.
                iCloseLoginActivity.close();
                Utils.showToast(RegisterFragmntActivity.this, "注册成功");
                Intent intent = new Intent(RegisterFragmntActivity.this, UserActivity.class);
                startActivity(intent);
                finish();
            }

            if (msg.what == 4) {
                Utils.showToast(RegisterFragmntActivity.this, "暂无公司信息");
            }


        }

    };

    private void initViews() {
        context = this;
        mPrivaceCkeck = findViewById(R.id.privace_check);
        mPrivaceTxt = findViewById(R.id.privacetxt);
        mRePwdEdit = findViewById(R.id.repwd);
        mRoleEdit = findViewById(R.id.role_edit);
        mPwdEdit = findViewById(R.id.pwd);
        mCompanyName = findViewById(R.id.com_name_text);
        mNameEdit = findViewById(R.id.name_edit);
        mMobileEdit = findViewById(R.id.mobile_reg_edit);
        mVerCodeEdit = findViewById(R.id.vercode_reg_edit);
        mGetCodeTxt = findViewById(R.id.get_code_txt);
        mGetCodeTxt.setOnClickListener(GetCodeListener);
        mSelComContentView = findViewById(R.id.com_view_id);
        mSelComView = findViewById(R.id.sel_com_view);
        mPrivaceTxt.setOnClickListener((v) -> {
            startActivity(new Intent(RegisterFragmntActivity.this, PrivaceActivity.class));
        });
        // Every tap on the selector fetches the company list again and builds a new adapter.
        mSelComView.setOnClickListener(v -> {
             getCompanies();
        });

        // 拦截点击，避免穿透到下层视图
        findViewById(R.id.com_view_id).setOnClickListener((v) -> {
        });

        mRegBtn = findViewById(R.id.reg_btn);
        mRegBtn.setOnClickListener((v) -> {


            // The label still holding the placeholder "请选择公司名称" means no company was picked yet.
            String str = (String) mCompanyName.getText();

            // Checks run in order and only the first failure shows a toast, e.g. a filled name
            // with a blank mobile shows "请正确输入手机号" and stops; the role field is never checked.
            if (Utils.isEmpty(str) || str.equals("请选择公司名称")) {
                Utils.showToast(context, "请选择公司名称");
            } else if (!isLegalEditContent(mNameEdit)) {
                Utils.showToast(context, "请输入姓名");
            } else if (!isLegalEditContent(mMobileEdit)) {
                Utils.showToast(context, "请正确输入手机号");
            } else if (!isLegalEditContent(mVerCodeEdit)) {
                Utils.showToast(context, "请输入验证码");
            } else if (!isLegalEditContent(mPwdEdit)) {
                Utils.showToast(context, "请输入密码");
            } else if (!isLegalEditContent(mRePwdEdit)) {
                Utils.showToast(context, "请确认密码");
            } else if ((!mRePwdEdit.getText().toString().trim().equals(mPwdEdit.getText().toString().trim()))) {
                Utils.showToast(context, "两次输入密码不一致，请确认");
            } else if (!mPrivaceCkeck.isChecked()) {
                Utils.showToast(context, "请同意用户使用与隐私协议");
            } else {
                reg();
            }

        });

        listView = findViewById(R.id.com_list_id);
        // Each row's tag holds the Company set in getView; picking one hides the overlay and
        // replaces the grey placeholder with the name in black.
        listView.setOnItemClickListener((parent, view, position, id) -> {


            mSelComContentView.setVisibility(View.GONE);
            mCompanyName.setText(((Company) view.getTag()).getName());
            mSeleCompany = (Company) view.getTag();
            mCompanyName.setTextColor(getResources().getColor(R.color.black));

        });

    }

    /**
     * GET with no parameters; the response data is written back to JSON with Gson and parsed again
     * into GetCompaniesResponse, then the result goes to the handler as code 0 or 4.
     */
    private void getCompanies() {

        HttpHelper httpHelper = new HttpHelper(this);


        HashMap<String, String> map = new HashMap<>();

        httpHelper.callNet(this, "https://app.example/things/user/get_companies", "GET", map, true, new IHttpCallBack() {
            @Override
            public void onSuccess(ASResponse response) {
                Gson gson = new Gson();
                String jsondata = gson.toJson(response.getData());
                GetCompaniesResponse getCompaniesResponse = gson.fromJson(jsondata, GetCompaniesResponse.class);

                // An empty list posts code 4, which only shows "暂无公司信息" and leaves the overlay
                // hidden.
                if (getCompaniesResponse.list.size() > 0) {
                    adapter = new CompanyAdapter(getCompaniesResponse.list);
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);

                }

            }

            @Override
            public void onFailure(String res) {

            }
        });
    }

    /**
     * Requires a non-blank mobile, then starts the countdown before the request is sent, so the
     * resend control locks regardless of the request's outcome; the mobile is sent untrimmed with
     * type "register".
     */
    View.OnClickListener GetCodeListener = (v) -> {

        if (!isLegalEditContent(mMobileEdit)) {
            Utils.showToast(this, "请输入手机号");
            return;
        }
        myCountDownTimer.start();

        HttpHelper httpHelper = new HttpHelper(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mMobileEdit.getText().toString());
        map.put("type", "register");
        httpHelper.callNet(this, "https://app.example/things/user/get_code", "POST", map, false, new IHttpCallBack() {
            @Override
            public void onSuccess(ASResponse response) {

                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String res) {

            }
        });


    };

    /**
     * True only when the trimmed text is non-empty, so input of only spaces counts as empty.
     */
    private boolean isLegalEditContent(EditText editText) {
        if (Utils.isEmpty(editText.getText().toString().trim())) {
            return false;
        }
        return true;
    }

    /**
     * Precondition is a selected company, since company_tag comes from mSeleCompany; all spaces
     * are stripped from the name, the role is trimmed, and push_id falls back to "" when "sp_cid"
     * was never stored.
     */
    private void reg() {


        HttpHelper httpHelper = new HttpHelper(this);

        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mMobileEdit.getText().toString());
        map.put("ver_code", mVerCodeEdit.getText().toString());
        map.put("company_tag", mSeleCompany.getCompany_tag());
        map.put("pwd", mPwdEdit.getText().toString());
        map.put("name", mNameEdit.getText().toString().replace(" ", ""));
        map.put("push_id", PreferencesManager.getString("sp_cid", ""));
        map.put("role_key", mRoleEdit.getText().toString().trim());


        httpHelper.callNet(this, "https://app.example/things/user/register", "POST", map, true, new IHttpCallBack() {
            @Override
            public void onSuccess(ASResponse response) {
                // User and session are saved before code 3 is posted, so they are already stored
                // when UserActivity starts.
                loginSuccess(response);


                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);


            }

            @Override
            public void onFailure(String res) {

            }
        });
    }

    /**
     * Expects the data as a map with "user" and "session_id"; both are stored as Gson JSON text,
     * so a string session id abc is saved with its quotes as "abc".
     */
    private void loginSuccess(ASResponse response) {
        LinkedTreeMap map = (LinkedTreeMap<String, LinkedTreeMap>) response.getData();
        Gson gson = new Gson();
        String dataStr = gson.toJson(map.get("user"));
        String session_id = gson.toJson(map.get("session_id"));
        PreferencesManager.putString("db_user", dataStr);
        PreferencesManager.putString("db_session_id", session_id);


    }

    @Override
    public String getActionTitle() {
        return "注册";
    }

    /**
     * Gson fills list and total by matching field names in the response data.
     */
    class GetCompaniesResponse {
        ArrayList<Company> list;
        String total;
    }

    class CompanyAdapter extends BaseAdapter {

        private ArrayList<Company> lists;

        public CompanyAdapter(ArrayList<Company> lists) {
            this.lists = lists;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for each call and tags it with its Company, which the list's item
            // click reads back.
            View view = LayoutInflater.from(RegisterFragmntActivity.this).inflate(R.layout.item_reg_company, null);
            TextView tv = view.findViewById(R.id.company_name);
            tv.setText(lists.get(position).getName());
            view.setTag(lists.get(position));
            return view;
        }
    }

    /**
     * Locks the code control while counting and unlocks it with "重新获取" at the end; seconds use
     * integer division, so 1500 ms shows "1秒".
     */
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    多少秒ms
         * @param countDownInterval 每隔多少ms会回调
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 完成
        @Override
        public void onFinish() {
            mGetCodeTxt.setText("重新获取");
            mGetCodeTxt.setClickable(true);
        }

        // 在倒计时过程中调用
        @Override
        public void onTick(long millisUntilFinished) {
            mGetCodeTxt.setClickable(false); // 不能点击
            mGetCodeTxt.setText(millisUntilFinished / 1000 + "秒");

        }

    }
}
