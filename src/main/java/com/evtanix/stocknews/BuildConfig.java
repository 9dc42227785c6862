package com.evtanix.stocknews;

/** 应用配置类 */
public final class BuildConfig {

    /** 是否是DEBUG版本 */
    public static final boolean DEBUG = true;

}
