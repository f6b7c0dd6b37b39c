/*
 * Writes the package name and installed versionName into a caller-supplied BaseRequest and returns
 * that same object. Subclasses reach it through the protected method.
 */
package com.ixlelio.hjk.http;

import android.content.Context;

import com.ixlelio.hjk.model.base.BaseRequest;
import com.ixlelio.hjk.util.Utils;

/**
 * 消息体
 */

public class MessageFacy {
    protected BaseRequest initBaseRequest(Context mContext,BaseRequest baseRequest) {

        baseRequest.setApp_name(mContext.getPackageName());
        baseRequest.setApp_version(Utils.getPackageInfo(mContext).versionName);

        return baseRequest;

    }
}
