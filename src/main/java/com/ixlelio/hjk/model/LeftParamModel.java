/*
 * Holds three boolean flags (zisuo, yiyuanhua and chuqi) and three String values (HSLX, HSZJ and
 * HJLX) on top of whatever BaseModel carries. The flags start false and the Strings start null.
 */
package com.ixlelio.hjk.model;

import com.ixlelio.hjk.model.base.BaseModel;

public class LeftParamModel extends BaseModel{
    private boolean zisuo;
    private boolean yiyuanhua;
    private boolean chuqi;
    private String HSLX;
    private String HSZJ;

    public String getHSLX() {
        return HSLX;
    }

    public void setHSLX(String HSLX) {
        this.HSLX = HSLX;
    }

    public String getHSZJ() {
        return HSZJ;
    }

    public void setHSZJ(String HSZJ) {
        this.HSZJ = HSZJ;
    }

    public String getHJLX() {
        return HJLX;
    }

    public void setHJLX(String HJLX) {
        this.HJLX = HJLX;
    }

    /**
     * Declared after its accessors. Java field order does not affect them, so this field behaves
     * like the other String fields.
     */
    private String HJLX;

    public boolean isZisuo() {
        return zisuo;
    }

    public void setZisuo(boolean zisuo) {
        this.zisuo = zisuo;
    }

    public boolean isYiyuanhua() {
        return yiyuanhua;
    }

    public void setYiyuanhua(boolean yiyuanhua) {
        this.yiyuanhua = yiyuanhua;
    }

    public boolean isChuqi() {
        return chuqi;
    }

    public void setChuqi(boolean chuqi) {
        this.chuqi = chuqi;
    }
}
