/*
 * Runs as a background service that listens for ACTION_COMMON_PUSH_RESULT broadcasts from this app
 * and turns "Message" pushes into TcpBaseData broadcasts for MainFragment. onCreate registers the
 * receiver and builds the MessageController, and onDestroy unregisters the receiver, so it lives
 * as long as the service. Each received ASResponse goes to handleNewPush, which reads the "type"
 * key of its data map and hands "Message" payloads to MessageController.handlerMsg.
 * MessageController also keeps a FIFO list that run drains from the head, with a flag that blocks
 * a second run while one is in progress.
 */
package com.ixlelio.hjk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.ixlelio.hjk.fragment.MainFragment;
import com.ixlelio.hjk.model.TcpBaseData;
import com.ixlelio.hjk.model.base.ASResponse;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 消息处理service
 */

public class HandlerMsgService extends Service {
    public static final String TAG = "HandlerMsgService";
    public static final String ACTION_COMMON_PUSH_RESULT = "action.common.push.result";
    public static final String EXTRA_PUSH_DATA = "extra_push_data";

    private MessageController messageController;

    private BroadcastReceiver mHandlerMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is cast straight to ASResponse, so senders must put an ASResponse under
            // EXTRA_PUSH_DATA.
            if (intent.getAction().equals(ACTION_COMMON_PUSH_RESULT)) {
                ASResponse data = (ASResponse) intent.getExtras().getSerializable(EXTRA_PUSH_DATA);
                handleNewPush(data);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the start
        // intent itself carries nothing used here.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_COMMON_PUSH_RESULT);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app's own process and UID.
        ContextCompat.registerReceiver(this, mHandlerMsgReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        messageController = new MessageController();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init; unregistering a receiver that was never registered
        // throws, and onCreate always runs before onDestroy.
        unregisterReceiver(mHandlerMsgReceiver);
    }

    class MessageController {

        private LinkedList<ASResponse> messageList = new LinkedList<>();
        private boolean isRunning = false;

        void addToList(ASResponse msg) {
            messageList.add(msg);
        }

        void run() {
            // The same log line is written whether the list is empty or a run is already in
            // progress.
            if (!isRunning() && getMsgLength() > 0) {
                isRunning = true;

                // 依次处理队首消息，直到队列为空
                while (getMsgLength() > 0) {

                    // Each payload must be a map with a "type" string. For "Message", its "msg" entry
                    // must parse as TcpBaseData.
                    String type = (String) ((LinkedHashMap) messageList.get(0).getData()).get("type");

                    if (type.equals("Message")){
                        handlerMsg(messageList.get(0), type);
                    }
                    // The head is removed only after it is handled; types other than "Message" are
                    // simply dropped.
                    messageList.remove(0);
                }
                isRunning = false;
            } else {
                Log.e(TAG, "message is Empty!");
            }
        }

        /**
         * Re-checks the type so it can be called directly, as handleNewPush does; Gson parses the
         * toString() text of the "msg" entry.
         */
        void handlerMsg(ASResponse baseData, String type){
            if (type.equals("Message")) {
                Intent baseDataIntent = new Intent(MainFragment.ACTION_COMMON_BASE_TCP_DATA);
                Bundle bundle = new Bundle();
                TcpBaseData tcpBaseData = new Gson().fromJson(((LinkedHashMap) baseData.getData()).get("msg").toString(), TcpBaseData.class);
                bundle.putSerializable(MainFragment.EXTRA_BASE_TCP_DATA, tcpBaseData);
                baseDataIntent.putExtras(bundle);
                sendBroadcast(baseDataIntent);
            }
        }
        private boolean isRunning() {
            return isRunning;
        }

        private int getMsgLength() {
            return messageList.size();
        }
    }

    /**
     * Bypasses the queue: each push is handled at once on the receiver's thread.
     */
    private void handleNewPush(ASResponse baseData) {
        String type = (String) ((LinkedHashMap) baseData.getData()).get("type");
        if (type.equals("Message")) {
            messageController.handlerMsg(baseData, type);
        }
    }
}
