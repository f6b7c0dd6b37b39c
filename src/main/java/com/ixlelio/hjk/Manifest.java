/*
 * Holds the custom Getui permission string for this package, built by joining two literals.
 */
package com.ixlelio.hjk;

public final class Manifest {
    public static final class permission {
        /**
         * 自定义权限用于鉴权
         */
        public static final String hjk = "getui.permission.GetuiService" + ".com.ixlelio.hjk";
    }
}
