/*
 * Record of one device reading with its device_id, user_id and create_time strings. It extends
 * BaseModel and declares Serializable itself.
 */
package com.ixlelio.hjk.model;

import com.ixlelio.hjk.model.base.BaseModel;

import java.io.Serializable;

/**
 * If BaseModel is not Serializable, deserialization runs its accessible no-argument constructor to
 * rebuild the inherited part, and fields of that part are not restored from the stream.
 */
public class TcpBaseData extends BaseModel implements Serializable{
    private String ele ;//电池电量
    /**
     * No format check is applied, so any String, null included, is stored as given.
     */
    private String device_id;
    private String vol;//电池电压
    private String user_id ;//用户tag
    private String create_time ;//创建时间

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getEle() {
        return ele;
    }

    public void setEle(String ele) {
        this.ele = ele;
    }

    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
