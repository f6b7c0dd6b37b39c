/*
 * Serializable bean for a product record: name, key, secret, tag, company tag and remark. All are
 * plain Strings with no validation or defaults.
 */
package com.ixlelio.hjk.model;

import java.io.Serializable;

/**
 * None of the fields is transient, so serializing an instance writes every one of them,
 * product_secret included. With no serialVersionUID, changing the fields also changes the derived
 * stream id.
 */
public class Product implements Serializable{
    private String product_name;
    private String product_key;
    private String remark;
    private String product_tag;
    private String product_secret;
    private String company_tag;

    public String getProduct_tag() {
        return product_tag;
    }

    public void setProduct_tag(String product_tag) {
        this.product_tag = product_tag;
    }

    public String getProduct_secret() {
        return product_secret;
    }

    public void setProduct_secret(String product_secret) {
        this.product_secret = product_secret;
    }

    public String getCompany_tag() {
        return company_tag;
    }

    public void setCompany_tag(String company_tag) {
        this.company_tag = company_tag;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_key() {
        return product_key;
    }

    public void setProduct_key(String product_key) {
        this.product_key = product_key;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
