/*
 * Edits the current and voltage limits of one DeviceLimit. setData fills the fields. On confirm
 * the input is checked, then a GET to set_device_limit sends switch=1 with both values. On success
 * a message goes to the handler, which sends the "tcp.order.limit.av.flask" order to the device,
 * shows a success toast and dismisses. The layout is set in the constructor, so setData may be
 * called before show, and it must be called before confirm because deviceLimit is used there.
 */
package com.ixlelio.hjk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.ixlelio.hjk.R;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.DeviceLimit;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.util.Utils;

import java.util.HashMap;

public class ParamSetDevice2Dialog extends Dialog {



  private Context context;
  private EditText mEditEle;
  private EditText mEditVol;
  private Button mSureBtn;
  private Button mCancelBtn;
  private DeviceLimit deviceLimit;


  public ParamSetDevice2Dialog(@NonNull Context context) {
    super(context, R.style.common_dialog);
    this.context = context;
    setCancelable(true);
    setContentView(R.layout.dialog_paramdevice2);
    initViews();
  }

  /**
   * The no-argument Handler binds to the Looper of the creating thread, so the success steps run
   * there whatever thread the HTTP callback uses.
   */
  @SuppressLint("HandlerLeak")
  Handler handler = new Handler() {
    @Override
    public void handleMessage(android.os.Message msg) {
      // The order request goes out before the toast and dismiss; its own result is ignored.
      setDeviceLimitOrder(deviceLimit.getDevice_name());
      Utils.showToast(context, "设置成功");
      dismiss();
    }
  };

  public void setData(DeviceLimit limit) {
    deviceLimit = limit;
    // Fields are filled unless both values are "0"; voltage "0" with electricity "10" fills both,
    // the voltage field showing "0".
    if(!limit.getVoltage().equals("0") || !limit.getElectricity().equals("0")){
      mEditEle.setText(deviceLimit.getElectricity());
      mEditVol.setText(deviceLimit.getVoltage());
    }
  }

  private void initViews() {
    mEditEle = findViewById(R.id.setfazhiele);
    mEditVol = findViewById(R.id.setfazhivol);

    mSureBtn = findViewById(R.id.setfazhisure);
    mCancelBtn = findViewById(R.id.setfazhicancel);

    mSureBtn.setOnClickListener(clickListener);
    mCancelBtn.setOnClickListener(view -> dismiss());

  }

  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      String ele = mEditEle.getText().toString().trim();
      String vol = mEditVol.getText().toString().trim();
      if (Utils.isEmpty(ele) || Utils.isEmpty(vol)) {
        Utils.showToast(context, "请输入正确的值");
        return;
      }
      // Current must be a positive integer and voltage a positive decimal. For example, "10" and
      // "220.5" pass, while "0", "-1", "10.5" or "." get the toast.
      try {
        if (Integer.parseInt(ele) <= 0 ||  Float.parseFloat(vol) <= 0) {
          Utils.showToast(context, "请输入正确的值");
          return;
        }
      } catch (NumberFormatException e) {
        // A current beyond int range, such as 3000000000, also lands here.
        Utils.showToast(context, "请输入正确的值");
        return;
      }
      // setDeviceLimitData re-reads the fields, getting the same trimmed text validated above.
      setDeviceLimitData(deviceLimit);

    }
  };

  private void setDeviceLimitData(DeviceLimit limitData) {
    HttpHelper helper = new HttpHelper(context);
    HashMap<String, String> map = new HashMap<>();
    map.put("device_name", limitData.getDevice_name());
    // "1" is sent as the switch value, turning the limit on along with the new values.
    map.put("switch", "1");
    map.put("ele", mEditEle.getText().toString().trim());
    map.put("vol", mEditVol.getText().toString().trim());

    // onFailure is empty, so on error the dialog stays open with no message.
    helper.callNet(context, "https://cloud.example/things/device/set_device_limit", "GET", map, true, new IHttpCallBack() {
      @Override
      public void onSuccess(ASResponse response) {
        android.os.Message message = new android.os.Message();
        handler.sendMessage(message);
      }

      @Override
      public void onFailure(String str) {

      }
    });
  }


  /**
   * Sends the order with the literal content "empty" for the named device.
   */
  private void setDeviceLimitOrder(String deviceName) {
    HttpHelper helper = new HttpHelper(context);
    HashMap<String, String> map = new HashMap<>();
    map.put("type", "tcp.order.limit.av.flask");
    map.put("content", "empty");
    map.put("device_name", deviceName);

    helper.callNet(context, "https://cloud.example/things/client/send_msg_to_device", "POST", map, true, new IHttpCallBack() {
      @Override
      public void onFailure(String str) {

      }

      @Override
      public void onSuccess(ASResponse response) {

      }
    });
  }
}
