/*
 * Lists repair records. onCreate and every pull-to-refresh call getBaoxiuList, which fetches one
 * page of up to 1000 records. It reports the result to the handler as message 1 (data) or 2 (empty
 * or failed). The handler stops the spinner and switches between the list and the empty view. Each
 * row's view carries its BaoxiuContent as a tag, and the click listener passes that record on to
 * BaoxiuDetailActivity.
 */
package com.ixlelio.hjk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.view.VerticalSwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class BaoxiuListActivity extends BaseFragmentActivity {
    private ListView mListView;
    private VerticalSwipeRefreshLayout swipeRefreshLayout;
    private View mEmptyView;

    /**
     * This is set only by a response whose total is above zero, so it stays null until the first
     * non-empty result.
     */
    private GetBaoxiuListResponse mBaoxiuListData;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This runs for both outcomes, so the spinner stops after success, an empty result or
            // a failure.
            swipeRefreshLayout.setRefreshing(false);
            if (msg.what==1){
                mListView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                // The adapter is attached only after data arrives, because getCount reads
                // mBaoxiuListData.list.
                mListView.setAdapter(baoxiuListAdapter);
                baoxiuListAdapter.notifyDataSetChanged();
            }else {
                // An empty or failed reload hides the list but leaves the earlier adapter and data
                // in place.
                mListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        getBaoxiuList();
    }

    private void initViews(){
        mListView = findViewById(R.id.listview1);
        swipeRefreshLayout = findViewById(R.id.refreshlayout);
        swipeRefreshLayout.setScrollUpChild(mListView);
        mEmptyView = findViewById(R.id.empty_view);
        mListView.setOnItemClickListener(itemClickListener);
        swipeRefreshLayout.setOnRefreshListener(() -> getBaoxiuList());
    }

    private void getBaoxiuList() {
        HttpHelper helper = new HttpHelper(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", "");
        params.put("content", "");
        // Only page 1 is ever requested, so at most 1000 records are shown.
        params.put("page_size", "1000");
        params.put("page_index", "1");

        helper.callNet(this, "https://api.example/things/user/get_repair_info", "GET", params, true, new IHttpCallBack() {
            @Override
            public void onSuccess(ASResponse response) {
                Gson gson = new Gson();
                // The untyped data is written back to JSON and parsed again to get the typed
                // fields of GetBaoxiuListResponse.
                String data = gson.toJson(response.getData());
                // If total is missing or not numeric, the parseInt below throws
                // NumberFormatException inside this callback.
                GetBaoxiuListResponse bean = gson.fromJson(data, GetBaoxiuListResponse.class);
                Message message = new Message();
                // total arrives as a string. A count of 0 leaves mBaoxiuListData unchanged and
                // shows the empty view.
                if (Integer.parseInt(bean.total) > 0) {
                    mBaoxiuListData=bean;
                    message.what = 1;
                } else {
                    message.what = 2;
                }
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String errStr) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(BaoxiuListActivity.this, BaoxiuDetailActivity.class);
            Bundle bundle = new Bundle();
            // The record comes from the row's tag set in getView, because getItem always returns
            // null.
            BaoxiuContent content = (BaoxiuContent) view.getTag();
            bundle.putSerializable(BaoxiuDetailActivity.EXTRA_BAOXIU_CONTENT, content);

            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    BaseAdapter baoxiuListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The rows are the list's items; total may count more than one page holds.
            return mBaoxiuListData.list.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and any recycled convertView is discarded.
            convertView = LayoutInflater.from(BaoxiuListActivity.this).inflate(R.layout.item_baoxiu_list, null);
            TextView name = convertView.findViewById(R.id.devicename);
            name.setText(mBaoxiuListData.list.get(position).username);
            convertView.setTag(mBaoxiuListData.list.get(position));
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    };

    @Override
    public String getActionTitle() {
        return "报修列表";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_baoxiulist;
    }

    /**
     * Gson target for the response data: the total as a string plus the records.
     */
    class GetBaoxiuListResponse {
        public String total;
        public ArrayList<BaoxiuContent> list;
    }

    /**
     * Serializable so it can travel in the Bundle to BaoxiuDetailActivity. Gson fills these fields
     * from JSON keys of the same names.
     */
    class BaoxiuContent implements Serializable {
        public String username;
        public String device_name;
        public String content;
        public String mobile;
        public String create_time;
    }
}
