/*
 * Receives callbacks from the Getui push SDK. A new client id is stored under "sp_cid", and a
 * pass-through message is decoded from UTF-8, rebroadcast as text under MainFragment's TCP data
 * action, then reported to the cloud callback endpoint. The report reads "sp_cid" back, so the
 * client id callback must have run first for the report to carry it. The remaining callbacks do
 * nothing.
 */
package com.ixlelio.hjk.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.ixlelio.hjk.fragment.MainFragment;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.util.Utils;

import java.util.HashMap;

/**
 * 个推Service
 */

public class IotService extends GTIntentService {


    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Read back by pushReceiveDataError as the "cid" field of each report.
        PreferencesManager.putString("sp_cid", clientid);
    }

    /**
     * Receivers of ACTION_COMMON_BASE_TCP_DATA get a String here but a Serializable TcpBaseData
     * from HandlerMsgService under the same key, so they must handle both types.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // str stays empty when the payload is null, and the report below is still sent with it.
        String str = "";
        // 透传消息的处理，详看SDK demo
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            str = Utils.getUtf8String(payload);
            Intent baseTcpIntent = new Intent(MainFragment.ACTION_COMMON_BASE_TCP_DATA);
            Bundle bundle = new Bundle();
            bundle.putString(MainFragment.EXTRA_BASE_TCP_DATA, str);
            baseTcpIntent.putExtras(bundle);
            sendBroadcast(baseTcpIntent);
        }

        // Sent for every transmit message, after the broadcast, with the payload id as
        // push_taskid.
        pushReceiveDataError(str, gtTransmitMessage.getPayloadId());
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    /**
     * Replaces content with the "msg" entry of the parsed response's data map, spaces removed; for
     * example a msg text "on 1" is sent as "on1". Gson maps a JSON object in an Object field to
     * LinkedTreeMap, which the cast relies on.
     */
    private void pushReceiveDataError(String content, String pushTaskid){
        if(!Utils.isEmpty(content)){
            ASResponse asResponse = new Gson().fromJson(content, ASResponse.class);
            content = ((LinkedTreeMap)asResponse.getData()).get("msg").toString().replace(" ", "");
        }
        HttpHelper helper = new HttpHelper(this);
        HashMap<String, String> map = new HashMap<>();
        // "sp_device_name" is written elsewhere; here it is only read.
        map.put("device_name", PreferencesManager.getString("sp_device_name"));
        map.put("cid", PreferencesManager.getString("sp_cid"));
        map.put("push_taskid", pushTaskid);
        map.put("content", content);

        // Both callbacks are empty, so the outcome of the report is ignored.
        helper.callNet(this, "https://cloud.example/things/client/client_callback", "POST", map, false, new IHttpCallBack() {
            @Override
            public void onFailure(String str) {

            }

            @Override
            public void onSuccess(ASResponse response) {

            }
        });
    }
}
