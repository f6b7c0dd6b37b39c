/*
 * Lists the devices of a MainFragment.GetLimitDeviceResponse, one row per DeviceLimit, showing
 * name, limits, and, when a limit is set, the manager and update time. Each row's switch carries
 * its DeviceLimit as a tag; turning it on calls the static IShowSetDialog.show, and turning it off
 * calls closeDeviceLimit. The layout is set in the constructor, and the adapter is attached only
 * in setData, so setData must be called before the list draws rows.
 */
package com.ixlelio.hjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlelio.hjk.R;
import com.ixlelio.hjk.fragment.MainFragment;
import com.ixlelio.hjk.model.DeviceLimit;

/**
 * 设备参数设置Dialog
 */

public class ParamSetDeviceDialog extends Dialog {
    private Context context;
    private ListView mListView;
    private MainFragment.GetLimitDeviceResponse deviceLimitResponse;
    /**
     * Static, so setShowSetDialog applies to every instance and must be called before any switch
     * is toggled.
     */
    private static IShowSetDialog showSetDialog;

    public interface IShowSetDialog {
        void show(DeviceLimit deviceLimit);
        void closeDeviceLimit(DeviceLimit deviceLimit);
    }

    public static void setShowSetDialog(IShowSetDialog showSetDialog) {
        ParamSetDeviceDialog.showSetDialog = showSetDialog;
    }

    public ParamSetDeviceDialog(@NonNull Context context) {
        super(context, R.style.common_dialog);
        this.context = context;
        setCancelable(true);
        setContentView(R.layout.dialog_paramdevice);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setData(MainFragment.GetLimitDeviceResponse deviceList) {
        deviceLimitResponse = deviceList;
        // The adapter is attached here rather than in initViews, so getCount is never asked while
        // deviceLimitResponse is null.
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        mListView = findViewById(R.id.devicelist);
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return deviceLimitResponse.list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every row; the row's DeviceLimit travels on the switch tag instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a fresh row is inflated each time, so each switch gets
            // its tag and listener anew.
            View layoutView = LayoutInflater.from(context).inflate(R.layout.item_paramdevice, null);
            DeviceLimit deviceLimit = deviceLimitResponse.list.get(position);
            TextView textView = layoutView.findViewById(R.id.device_name);
            TextView xd_people = layoutView.findViewById(R.id.xd_people);
            TextView xd_time = layoutView.findViewById(R.id.xd_time);
            TextView xd_ele = layoutView.findViewById(R.id.xd_ele);
            TextView xd_vol = layoutView.findViewById(R.id.xd_vol);
            final SwitchCompat currSwitch = layoutView.findViewById(R.id.limit_switch);
            boolean noLimit = true;
            // A row counts as limited if either value is not "0"; voltage "0" with electricity "5"
            // shows the manager, "5" for current and "-" for voltage.
            if(!deviceLimit.getVoltage().equals("0") || !deviceLimit.getElectricity().equals("0")){
                noLimit = false;
            }

            if(noLimit){
                xd_people.setText("-");
                xd_time.setText("-");
            }else{
                xd_people.setText(deviceLimit.getManager_name() + "(" + deviceLimit.getManager_mobile() + ")");
                xd_time.setText(deviceLimit.getUpdate_time());
            }

            xd_ele.setText(deviceLimit.getElectricity().equals("0")?"-":deviceLimit.getElectricity());
            xd_vol.setText(deviceLimit.getVoltage().equals("0")?"-":deviceLimit.getVoltage());
            // The check state is set before the listener is attached below, so filling a row does
            // not fire show or closeDeviceLimit.
            currSwitch.setChecked(deviceLimit.get_switch().equals("1"));

            String deviceName = deviceLimit.getDevice_name();
            // Needs a device name of at least three characters; remark "Pump" with name "AB12345"
            // shows "Pump(345)".
            textView.setText(deviceLimit.getRemark() + "(" + deviceName.substring(deviceName.length() - 3) + ")");
            currSwitch.setTag(deviceLimitResponse.list.get(position));

            currSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
            return layoutView;
        }

        // One listener serves every row and finds its DeviceLimit through the tag.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceLimit limit = (DeviceLimit) buttonView.getTag();
                // The switch keeps its new state whatever the callback does.
                if (isChecked) {
                    showSetDialog.show(limit);
                } else {
                    showSetDialog.closeDeviceLimit(limit);
                }
            }
        };
    };
}
