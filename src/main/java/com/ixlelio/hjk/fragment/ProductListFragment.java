/*
 * Lists the products of the logged-in user's company and opens the device list for a tapped
 * product. Loading runs from onCreateView, again on every onResume, and on pull-to-refresh; only a
 * logged-in manager reaches the HTTP request, other paths post a message the handler merely uses
 * to stop the spinner. The network callback replaces mProductResponse and posts what=1 to the
 * handler, which picks the list or the empty view by total. When the tab becomes visible it
 * broadcasts a title change to MainTabActivity.
 */
package com.ixlelio.hjk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.ixlelio.hjk.BaseFragment;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.activity.DeviceListActivity;
import com.ixlelio.hjk.activity.MainTabActivity;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.Product;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.util.Utils;
import com.ixlelio.hjk.view.ListSelDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListFragment extends BaseFragment implements ListSelDialog.IChangeTab {
    private SwipeRefreshLayout refreshLayout;

    /**
     * Sent as page_index and page_size; with 1 and 100 a single call requests at most the first
     * 100 products.
     */
    private int mPageIndex = 1;
    private int mPageSize = 100;

    /**
     * Set to an empty response in initViews, replaced on each successful load; the adapter and the
     * handler read it.
     */
    private GetProductResponse mProductResponse;

    private View mMainView;
    private View mEmptyView;
    private ListView list;
    private ListSelDialog selDialog;


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message stops the spinner, including what=2 from initData and the what=0
            // failure message, which match no case.
            refreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 1:
                    // total is a String; parseInt throws NumberFormatException when it is null or
                    // not a number. For total "0" the empty view shows; for "12" the list shows.
                    if (mProductResponse != null && Integer.parseInt(mProductResponse.total) > 0) {
                        mMainView.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        // total picks the list or the empty view; the rows are the list's items.
                        list.setAdapter(adapter);
                        // getCount reads list.size(), so list must be non-null whenever total is
                        // above zero.
                        adapter.notifyDataSetChanged();
                    } else {
                        mMainView.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    /**
     * The clicked row's tag holds the product name set in getView.
     */
    AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        Intent intent = new Intent(getActivity(), DeviceListActivity.class);
        Bundle bundle = new Bundle();
        // The tag is the product name set in getView, passed on under EXTRA_PRODUCT_DATA.
        bundle.putString(DeviceListActivity.EXTRA_PRODUCT_DATA, (String) view.getTag());
        intent.putExtras(bundle);
        startActivity(intent);
    };

    /**
     * Pull-to-refresh goes straight to getProducts, skipping the manager check in initData.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        getProducts();
    };

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Throws if list is null, as it is in the empty response created by initViews.
            return mProductResponse.list.size();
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
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.item_product, null);
            ((TextView) view.findViewById(R.id.product_name)).setText(mProductResponse.list.get(position).getProduct_name());
            // Tag lets itemClickListener read the name without looking up the list again.
            view.setTag(mProductResponse.list.get(position).getProduct_name());
            return view;
        }
    };

    /**
     * Callback to the host, reached through changeTab when ListSelDialog calls this fragment.
     */
    public interface IChangeTabOnMainTab {

        void changeTab();
    }

    private IChangeTabOnMainTab changeTabOnMainTab;

    public void setIChangeTab(IChangeTabOnMainTab changeTabOnMainTab) {
        this.changeTabOnMainTab = changeTabOnMainTab;
    }


    /**
     * The callback is kept only in a field, not in the arguments, so a fragment re-created by the
     * system has no callback.
     */
    public static ProductListFragment newInstance(String s, IChangeTabOnMainTab changeTabOnMainTab) {
        Bundle bundle = new Bundle();
        bundle.putString("content", s);
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(bundle);
        fragment.setIChangeTab(changeTabOnMainTab);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater l = LayoutInflater.from(getActivity());
        View view = l.inflate(R.layout.fragment_second, null);
        initViews(view);
        initData();
        return view;
    }
    /**
     * On first display both onCreateView and onResume call initData, so products are requested
     * twice.
     */
    @Override
    public void onResume() {
       super.onResume();
       initData();
    }

    private void initData() {
        // Only a logged-in manager loads products; everyone else gets what=2, which leaves the
        // views as they are.
        if (islogin() && getUser().isManager()) {
            getProducts();
        } else {
            Message m = new Message();
            m.what = 2;
            handler.sendMessage(m);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) { // 显示
            // Broadcast carries EXTRA_MAIN_TITLE_PRODUCT under EXTRA_CHANGE_TITLE_TAG so the host
            // activity can switch its title.
            Intent intent = new Intent(MainTabActivity.ACTION_CHANGE_MAIN_TITLE);
            Bundle b = new Bundle();
            b.putString(MainTabActivity.EXTRA_CHANGE_TITLE_TAG, MainTabActivity.EXTRA_MAIN_TITLE_PRODUCT);
            intent.putExtras(b);
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void changeTab() {
        // Throws NullPointerException if no callback was set through newInstance or setIChangeTab.
        changeTabOnMainTab.changeTab();
    }

    private void initViews(View view) {
        mMainView = view.findViewById(R.id.listview);
        mEmptyView = view.findViewById(R.id.empty_view);
        // Starts as an empty response; total and list stay null until a successful load replaces
        // it.
        mProductResponse = new GetProductResponse();
        refreshLayout = view.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        list = view.findViewById(R.id.listview);
        list.setOnItemClickListener(itemClickListener);
        selDialog = new ListSelDialog(getActivity());
        // The dialog reports tab changes back to this fragment, which forwards them to the host.
        selDialog.setIChangeTab(this);
    }

    private void getProducts() {
        // Checked again here because the refresh path does not go through initData.
        if (!islogin()) {
            Utils.showToast(getActivity(), "请先登录");
            refreshLayout.setRefreshing(false);
            return;
        }
        HttpHelper httpHelper = new HttpHelper(getActivity());
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("company_name", getUser().getCompany_name());
        hashMap.put("product_tag", "");
        hashMap.put("page_index", mPageIndex + "");
        hashMap.put("page_size", mPageSize + "");
        httpHelper.callNet(getActivity(), "https://api.example/things/user/get_products",
                "GET", hashMap, true, new IHttpCallBack() {
                    @Override
                    public void onSuccess(ASResponse response) {
                        Message message = new Message();
                        message.what = 1;
                        // The untyped data is written to JSON and parsed again so its keys map by
                        // name onto total and list; the field is set before the message is sent,
                        // so the handler sees the new value.
                        mProductResponse = new Gson().fromJson(new Gson().toJson(response.getData()), GetProductResponse.class);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String service_info) {
                        Message message = new Message();
                        // what stays 0, so the handler only stops the spinner and the previous
                        // data remains shown.
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Field names must match the JSON keys in the response data: total and list.
     */
    class GetProductResponse {
        String total;
        ArrayList<Product> list;
    }
}
