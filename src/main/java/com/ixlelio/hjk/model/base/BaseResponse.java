package com.ixlelio.hjk.model.base;

/**
 * The "resp" part of every answer: resp_code "AS0100" is success.
 */
public class BaseResponse extends BaseModel {
    private String resp_code;
    private String resp_msg;

    public String getResp_code() {
        return resp_code;
    }

    public String getResp_msg() {
        return resp_msg;
    }
}
