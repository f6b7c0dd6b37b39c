/*
 * Two string keys, for stored user and session data.
 */
package com.ixlelio.hjk.config;

public class DBConfig {

    // 数据库用户信息
    public static final String SP_DB_USER = "db_user";
    // 数据库会话信息
    public static final String SP_DB_SESSION_ID = "db_session_id";
}
