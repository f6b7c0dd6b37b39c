/*
 * Shows the splash layout and, after AppConstant.SPLASH_TIME, requests permissions through
 * XXPermissions. The permission result is posted to the handler: code 1 opens MainTabActivity, and
 * any other code closes the splash. onDestroy cancels the timer and its task so a pending request
 * does not fire after the screen is gone.
 */
package com.ixlelio.hjk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.ixlelio.hjk.BaseFragmentActivity;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.config.AppConstant;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseFragmentActivity {

    Timer timer;
    TimerTask task;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                //申请权限
                requestPermission();
            }
        };

        // The task runs on the Timer's own thread; navigation happens later in the handler, not in
        // the task.
        timer.schedule(task, AppConstant.SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Both are canceled and cleared, so leaving before the delay ends stops the permission
        // request.
        if (timer != null) {
            timer.cancel();
            timer = null;

        }

        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void requestPermission() {

        XXPermissions.with(this).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {

                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        });

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                next();
            } else {
                // A denial posts 2, which closes the splash without opening the main screen.
                finish();

            }

        }

    };


    private void next() {

        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        // Finishing keeps Back from returning to the splash.
        finish();
    }

    @Override
    public String getActionTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash;
    }
}
