/*
 * Serializable bean for a device's status view: its name, power and working state, vol and ele
 * readings, the user's name and mobile number, and a remark. All of these are Strings that start
 * as null.
 */
package com.ixlelio.hjk.model;

import java.io.Serializable;

/**
 * vol and ele are kept as text, so arithmetic on them must parse them first and handle null or
 * non-numeric values. The default serialVersionUID changes whenever the fields change.
 */
public class Device2 implements Serializable{
    private String device_name;
    private String power;
    private String working;
    private String vol;
    private String ele;
    private String device_user_name;
    private String device_user_mobile;
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDevice_user_name() {
        return device_user_name;
    }

    public void setDevice_user_name(String device_user_name) {
        this.device_user_name = device_user_name;
    }

    public String getDevice_user_mobile() {
        return device_user_mobile;
    }

    public void setDevice_user_mobile(String device_user_mobile) {
        this.device_user_mobile = device_user_mobile;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getWorking() {
        return working;
    }

    public void setWorking(String working) {
        this.working = working;
    }

    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    public String getEle() {
        return ele;
    }

    public void setEle(String ele) {
        this.ele = ele;
    }
}
