package com.ixlelio.hjk.model.control;

import com.ixlelio.hjk.model.base.BaseModel;

/**
 * Current (i, in A) and voltage (v, in 0.1 V) sent to the device as Gson JSON.
 */
public class IVControl extends BaseModel {
    private String i;
    private String v;

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }
}
