/*
 * Holds the app name, app version and session id that callers set before the object is sent. It
 * has setters only, so nothing in it is read back here.
 */
package com.ixlelio.hjk.model.base;

/**
 * Request metadata sent as the X-BaseRequest header.
 */
public class BaseRequest extends BaseModel {
    private String app_name;
    private String app_version;
    private String session_id;

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
