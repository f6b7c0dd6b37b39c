/*
 * Names of server interfaces, each with a comment giving its operation: company lookup, login,
 * scan-and-bind, unbinding, registration and fetching a verification code.
 */
package com.ixlelio.hjk.config;

public class UrlConstant {

    public static final String INTERFACE_GET_COMPANIES = "get_companies";        //查询注册的企业

    public static final String INTERFACE_LOGIN = "";            // 用户登录

    public static final String INTERFACE_SCAN = "";          // 扫码以及绑定的合并

    public static final String INTERFACE_RELIEVE_BIND = "";  // 解除绑定

    public static final String INTERFACE_REGISTER = "";          // 注册

    public static final String INTERFACE_GET_CODE = "";     //获取验证码
}
