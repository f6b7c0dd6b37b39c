/*
 * Scans a device QR code with the ZBar camera view or from a gallery image, then binds that device
 * to the logged-in user on the server. The camera starts in onStart, stops in onStop and is
 * released in onDestroy, and the view must be found in onCreate before onStart runs. Decoded
 * results from either source reach onScanQRCodeSuccess, which saves the text, vibrates, sends the
 * bind request and closes the screen; the success toast goes through the handler.
 */
package com.ixlelio.hjk.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.shawnlin.preferencesmanager.PreferencesManager;
import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.util.Utils;

import java.util.HashMap;

public class ScanActivity extends BaseFragmentActivity implements QRCodeView.Delegate {
    private static final String TAG = ScanActivity.class.getSimpleName();
    private ZBarView mZBarView;
    private TextView mPickPicTxt;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        // initViews and started both run in onCreate, so mZBarView exists before onStart uses it.
        started();
    }

    /**
     * Matched in onActivityResult to recognize the gallery pick.
     */
    private int pickRequestCode = 1000;

    private void initViews() {
        mPickPicTxt = findViewById(R.id.pickpictxt);

        mPickPicTxt.setOnClickListener((v) -> {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, pickRequestCode);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result is used only when data came back, the user confirmed, and the request code is
        // the gallery one.
        if (null != intent) {
            if (resultCode == RESULT_OK) {
                if (pickRequestCode == requestCode) { //相册
                    Uri uri = intent.getData();

                    // The picked image's file path is decoded by the same view, so its result
                    // comes back through the delegate like a camera scan.
                    mZBarView.decodeQRCode(getImagePath(uri));
                }
            }
        }
    }

    /**
     * A URI with no scheme or a file scheme gives its path. A content URI gives the DATA column of
     * the first row, or null when it has none. Any other scheme returns null.
     */
    private String getImagePath(Uri uri) {
        if (uri == null) return null;

        String path = null;
        String scheme = uri.getScheme();
        if (scheme == null)
            path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Only the DATA column is queried; the cursor is closed whether or not a first row
            // exists.
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            if (null != cursor) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
                cursor.close();
            }
        }
        return path;
    }

    private void started() {
        // 初始化扫描二维码视图
        mZBarView = findViewById(R.id.zbarview);
        // Makes this activity receive scan results, camera errors and brightness changes.
        mZBarView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 打开后置摄像头开始预览，但是并未开始识别
        mZBarView.startCamera();
        // 显示扫描框
        mZBarView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // 关闭摄像头预览，并且隐藏扫描框
        mZBarView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZBarView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {


        // Saved for every result, including an empty one, before the empty check.
        PreferencesManager.putString("sp_device_name", result);

        if (Utils.isEmpty(result)) {
            Utils.showToast(this, "未检测到二维码");
        } else {
            vibrate();
            // The request is only started here; the activity finishes at once, and the request's
            // success still posts to the handler.
            processCode(result);
            finish();
        }


    }

    private void processCode(String result) {

        // 扫描后绑定设备


        HttpHelper httpHelper = new HttpHelper(this);

        String push_id = PreferencesManager.getString("sp_cid", "");
        // Without a stored push id the bind is skipped with a "please wait" toast, though the
        // caller still finishes the screen.
        if (Utils.isEmpty(push_id)) {
            Utils.showToast(this, "初始化中,请稍后重新扫码...");
            return;
        }


        HashMap<String, String> map = new HashMap<>();
        map.put("device_name", result);
        // The mobile comes from the logged-in user supplied by the base class.
        map.put("mobile", getLoginUser().getMobile());
        map.put("push_id", push_id);
        httpHelper.callNet(this, "https://app.example/things/user/scan", "POST", map, false, new IHttpCallBack() {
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
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态，接入方也可以根据 isDark 的值来实现其他交互效果
        String tipText = mZBarView.getScanBoxView().getTipText();
        // Added once when it is dark and cut off when it is light, e.g. "扫码" becomes
        // "扫码\n环境过暗，请打开闪光灯" and back to "扫码".
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZBarView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZBarView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public String getActionTitle() {
        return null;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {

            // Only the bind success posts here, so no what check is needed.
            Utils.showToast(ScanActivity.this, "绑定成功");

        }

    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }
}
