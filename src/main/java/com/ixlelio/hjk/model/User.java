package com.ixlelio.hjk.model;

import com.ixlelio.hjk.model.base.BaseModel;

/**
 * The logged-in user, filled by Gson from the "user" object of login and register. role "1" is a
 * manager, any other value an operator.
 */
public class User extends BaseModel {
    private String username;
    private String mobile;
    private String company_name;
    private String role;

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCompany_name() {
        return company_name;
    }

    public boolean isManager() {
        return "1".equals(role);
    }
}
