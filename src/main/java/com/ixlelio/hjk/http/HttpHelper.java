/*
 * Sends signed form or query requests through OkHttp and turns the replies into callbacks and
 * toasts. callNet builds the request, can show the shared loading dialog, and enqueues the call.
 * OkHttp then calls back on its own worker thread, which dismisses the dialog, checks the JSON
 * body for a resp_code and reports the outcome to IHttpCallBack. Toast texts are posted through
 * handler to the thread that created this helper. The stored session id goes out both in the
 * Cookie header and inside the X-BaseRequest JSON.
 */
package com.ixlelio.hjk.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.util.Utils;
import com.ixlelio.hjk.view.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {
    private Context mContext;
    private OkHttpClient mHttpClient;
    private LoadingDialog mDialog;
    /**
     * Ten seconds in milliseconds, used as both the connect timeout and the read timeout.
     */
    private final static int HTTP_TIME_OUT = 10 * 1000;
    /**
     * Each helper owns one OkHttpClient and one LoadingDialog. Every callNet on this instance
     * shares that dialog, so the first reply to arrive dismisses it.
     */
    public HttpHelper(Context context){
        mContext = context;
        mHttpClient = new OkHttpClient.Builder()
                .readTimeout(HTTP_TIME_OUT, TimeUnit.MILLISECONDS).connectTimeout(HTTP_TIME_OUT, TimeUnit.MILLISECONDS)
                .build();
        mDialog = new LoadingDialog(mContext);
    }

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that constructs
     * HttpHelper, so that thread must have one. OkHttp's threads send their toast texts here
     * instead of showing them directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            Utils.showToast(mContext,(String)message.obj);
        }
    };

    /**
     * method is compared exactly with "GET", and any other value, "get" included, builds a POST.
     * parmas must not be null. Its entries go out in HashMap iteration order, and the signed JSON
     * uses that same order. callBack runs on OkHttp's worker thread.
     */
    public void callNet(final Context context, String url, String method, HashMap<String, String> parmas, boolean isShowDialog, final IHttpCallBack callBack){
        if(isShowDialog){
            mDialog.show();
        }

        // The hjk.server setting sends every request to that server, keeping the URL's path.
        if (System.getProperty("hjk.server") != null) {
            url = url.replaceFirst("^https?://[^/]+", System.getProperty("hjk.server"));
        }
        Request request ;
        String timestamp = Utils.getTimeStamp();
        if(method.equals("GET")){
            // 拼接URL
            String urlCon = url + "?";
            for (String key : parmas.keySet()) {
                // Only values are percent-encoded. Keys are appended as they are.
                urlCon+= key + "=" + Uri.encode(parmas.get(key)) + "&";
            }
            // Drops the trailing '&', or the lone '?' when parmas is empty. For example, {a:"x y"}
            // gives url?a=x%20y, while {} leaves url unchanged.
            url = urlCon.substring(0,urlCon.length()-1);

            // 生成MD5
            String params = parmas.size() > 0 ? (timestamp + new Gson().toJson(parmas) + "YOUR_SIGN_SECRET") : timestamp + "YOUR_SIGN_SECRET";
            request = new Request.Builder().url(url)
                    .addHeader("Cookie","session=" + PreferencesManager.getString("db_session_id",""))
                    .addHeader("X-BaseRequest",new Gson().toJson(BaseRequestFactory.getBaseRequest(context)))
                    .addHeader("X-TimeStamp",timestamp)
                    .addHeader("X-Sign",Utils.getMD5(params))
                    .build();

        }else{
            // Form fields are added in the same HashMap order that the signed JSON uses.
            FormBody.Builder formbody = new FormBody.Builder();
            for (String key : parmas.keySet()) {
                formbody.add(key,parmas.get(key));
            }
            FormBody formBody = formbody.build();
            // 生成MD5
            String params = timestamp + new GsonBuilder()
                    .disableHtmlEscaping()
                    .create().toJson(parmas) + "YOUR_SIGN_SECRET";
            // Here the JSON is always included, so an empty map signs timestamp + "{}" + suffix.
            // HTML escaping is off, so values are hashed as written.
            request = new Request.Builder().url(url)
                    .addHeader("Cookie","session=" + PreferencesManager.getString("db_session_id",""))
                    .addHeader("X-BaseRequest",new Gson().toJson(BaseRequestFactory.getBaseRequest(context)))
                    .addHeader("X-TimeStamp",timestamp)
                    .addHeader("X-Sign",Utils.getMD5(params))
                    .post(formBody)
                    .build();

        }

        // enqueue returns at once. The result arrives only through the callbacks below, and the
        // request is not retried.
        Call call = mHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mDialog.dismiss();
                Message message = new Message();
                message.obj="网络错误";
                handler.sendMessage(message);
                // onFailure gets a message text here, the server resp_code on business errors, and
                // an empty string on non-200 responses or a body that is no answer.
                callBack.onFailure("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mDialog.dismiss();
                // Only status 200 is read. Other 2xx codes such as 201 or 204 take the else
                // branch.
                if(response.code() == 200){

                    // string() reads the whole body and closes it, so it cannot be read again. The
                    // success branch therefore reparses this string.
                    String strResponse = response.body().string();
                    ASResponse temp;
                    try {
                        // Gson returns null for an empty body, and the check below treats that
                        // like a parse error.
                        temp = new Gson().fromJson(strResponse, ASResponse.class);
                    } catch (JsonParseException e) {
                        temp = null;
                    }
                    // A body that is not an answer with a resp_code fails like a non-200 one. Only
                    // resp_code "AS0100" reaches onSuccess. Any other code toasts resp_msg instead.
                    if(temp == null || temp.getResp() == null || temp.getResp().getResp_code() == null){
                        Message message = new Message();
                        message.obj="服务器网络错误";
                        handler.sendMessage(message);
                        callBack.onFailure("");
                    }else if(temp.getResp().getResp_code().equals("AS0100")){
                        // Parses the body a second time, so the callback gets a new object, not
                        // temp.
                        callBack.onSuccess(new Gson().fromJson(strResponse, ASResponse.class));
                    }else{
                        Message message = new Message();
                        message.obj=temp.getResp().getResp_msg();
                        handler.sendMessage(message);
                        callBack.onFailure(temp.getResp().getResp_code());
                    }

                }else{
                    // Closing releases the connection, since the body is not read on this path.
                    response.close();
                    Message message = new Message();
                    message.obj="服务器网络错误";
                    handler.sendMessage(message);
                    callBack.onFailure("");
                }

            }
        });
    }
}
