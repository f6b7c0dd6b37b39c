/*
 * Pull-to-refresh list of working-device rows built like the online list but from
 * fragment_detail_list_work. newInstance puts its string into the arguments under "content".
 * onCreateView wires the refresh listener and attaches an adapter that always reports 30 rows,
 * each a newly inflated item_device_detail view without data.
 */
package com.ixlelio.hjk.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixlelio.hjk.R;

public class DeviceDetailWorkingFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {

    };
    /**
     * Passing the string through setArguments keeps it across fragment re-creation, which calls
     * the no-argument constructor.
     */
    public static DeviceDetailWorkingFragment newInstance(String s){
        Bundle bundle = new Bundle();
        bundle.putString("content",s);
        DeviceDetailWorkingFragment fragment = new DeviceDetailWorkingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Row count is constant, independent of any data.
            return 30;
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
            // Each call inflates a new row and ignores convertView, so no view recycling happens.
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.item_device_detail,null);
            return view;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater l = LayoutInflater.from(getActivity());
        View view = l.inflate(R.layout.fragment_detail_list_work,null);
        // refreshlayout and listview must be present in fragment_detail_list_work; a missing id
        // gives null and an exception on the next line.
        refreshLayout = view.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        return view;
    }
}
