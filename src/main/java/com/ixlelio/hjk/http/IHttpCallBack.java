/*
 * Receives the outcome of HttpHelper.callNet: a parsed ASResponse on success, or an error string.
 */
package com.ixlelio.hjk.http;

import com.ixlelio.hjk.model.base.ASResponse;

public interface IHttpCallBack {
    void onSuccess(ASResponse response);
    void onFailure(String errorMsg);
}
