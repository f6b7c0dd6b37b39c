package com.ixlelio.hjk.model;

import com.ixlelio.hjk.model.base.BaseModel;

/**
 * A company from get_companies; field names follow the JSON keys.
 */
public class Company extends BaseModel {
    private String name;
    private String company_tag;

    public String getName() {
        return name;
    }

    public String getCompany_tag() {
        return company_tag;
    }
}
