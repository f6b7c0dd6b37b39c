/*
 * Serializable bean for a device's limit record: name, company tag, a switch value, voltage and
 * electricity, the update time, the manager's mobile number and name, and a remark. Every field is
 * an unchecked String that starts as null.
 */
package com.ixlelio.hjk.model;

import java.io.Serializable;

public class DeviceLimit implements Serializable{
    private String device_name;
    private String company_tag;
    /**
     * Named _switch because switch is a Java keyword, which also gives the accessors the names
     * get_switch and set_switch. If the object is read with Gson, as HttpHelper reads its
     * responses, the default JSON key is _switch.
     */
    private String _switch;
    private String voltage;
    private String electricity;
    /**
     * Kept as an unparsed String, so ordering or comparing these times needs parsing by the
     * caller.
     */
    private String update_time;
    private String manager_mobile;
    private String manager_name;
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getManager_name() {
        return manager_name;
    }

    public void setManager_name(String manager_name) {
        this.manager_name = manager_name;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getCompany_tag() {
        return company_tag;
    }

    public void setCompany_tag(String company_tag) {
        this.company_tag = company_tag;
    }

    public String get_switch() {
        return _switch;
    }

    public void set_switch(String _switch) {
        this._switch = _switch;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getElectricity() {
        return electricity;
    }

    public void setElectricity(String electricity) {
        this.electricity = electricity;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getManager_mobile() {
        return manager_mobile;
    }

    public void setManager_mobile(String manager_mobile) {
        this.manager_mobile = manager_mobile;
    }
}
