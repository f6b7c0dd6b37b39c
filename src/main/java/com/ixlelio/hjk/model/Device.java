/*
 * Plain serializable holder for a device's listing fields: its name, product, device and company
 * tags, working and power state, IMEI and remark. Every field is a String with no checks and stays
 * null until its setter runs.
 */
package com.ixlelio.hjk.model;

import java.io.Serializable;

/**
 * With no serialVersionUID, Java derives one from the class shape. Adding, removing or renaming a
 * field therefore stops copies serialized before the change from reading back.
 */
public class Device implements Serializable{
    private String device_name;
    private String product_tag;
    private String device_tag;
    private String company_tag;
    private String working;
    private String power;
    private String imei;
    private String remark;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getProduct_tag() {
        return product_tag;
    }

    public void setProduct_tag(String product_tag) {
        this.product_tag = product_tag;
    }

    public String getDevice_tag() {
        return device_tag;
    }

    public void setDevice_tag(String device_tag) {
        this.device_tag = device_tag;
    }

    public String getCompany_tag() {
        return company_tag;
    }

    public void setCompany_tag(String company_tag) {
        this.company_tag = company_tag;
    }

    public String getWorking() {
        return working;
    }

    public void setWorking(String working) {
        this.working = working;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
