/*
 * Shared constants for the app: preference key names, time and limit values, server response
 * codes, date patterns, HTTP method names and the runtime permissions to request.
 */
package com.ixlelio.hjk.config;

import android.Manifest;

public class AppConstant {

    public static final String SP_CHANGE_TAB_SHOW = "sp_change_tab_show";

    /**
     * Splash delay in milliseconds: 3 * 1000 gives 3000 ms, three seconds.
     */
    public static final int SPLASH_TIME = 3 * 1000;


    public static final String SP_MAIN = "YRYG";

    public static final String SP_CID = "sp_cid";

    public static final String SP_DEVICE_NAME ="sp_device_name";

    public static final String SP_ROLE_TEST = "sp_role";

    public static final String SP_LEFT_PARAM = "sp_left_param";


    public static final int MAX_V = 500;//最大电压
    public static final int MAX_A = 700;//最大电流
    public static final int MAX_RECEIVE_BASE_DATA_TIME = 3000;

    public final static String API_VERSION = "1.0";  //接口协议号
    public static final String PUSH_TYPE_MSG = "Message";


    public final static String URL = "https://api.example/things";


    /** 接口返回成功，正常 */
    public static final String RESPONSE_CODE_SUCCESS = "AS0100";
    /** 未登录 */
    public static final String RESPONSE_CODE_UNLOGIN = "AS0401";
    /** 权限不足 */
    public static final String RESPONSE_CODE_UNMSG = "AS0236";


    /**
     * 时间格式
     */
    public static final String DATE_FORMAT_WITH_YMDHMSS = "yyyy-MM-dd HH:mm:ss.SSS";       //包括年月日时分秒毫秒
    /**
     * Patterns use java.text.SimpleDateFormat letters: MM is month and mm is minutes, HH is the
     * 24-hour clock and SSS is milliseconds, so DATE_FORMAT_WITH_HM renders a quarter past two in
     * the afternoon as 14:15.
     */
    public static final String DATE_FORMAT_WITH_YMDHMS = "yyyy-MM-dd HH:mm:ss";       //包括年月日时分秒
    public static final String DATE_FORMAT_WITH_YMD = "yyyy-MM-dd";                 //包含年月日
    public static final String DATE_FORMAT_WITH_MDHMS = "MM-dd HH:mm:ss";              //包含月日时分秒
    public static final String DATE_FORMAT_WITH_HM = "HH:mm";                            //包含时分


    public final static String MD5_KEY = "MD5_KEY_PLACEHOLDER"; //MD5 key


    /** 访问方式 GET */
    public static final String METHOD_GET = "GET";

    /** 访问方式 POST*/
    public static final String METHOD_POST = "POST";


    /**
     * 运行时权限
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA
    };
}
