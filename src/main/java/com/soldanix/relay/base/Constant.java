/*
 * Shared paths, keys and settings. The DOCUMENT_* defaults are built from
 * Environment.getDataDirectory(), and ApplicationUtil.onCreate replaces them with the app files
 * directory. It also sets pickerWH from a resource, capped at 48.
 */
package com.soldanix.relay.base;

import android.os.Environment;

public class Constant {
    public static final String DOCUMENT_NAME = "Android";
    public static String DOCUMENT_ROOT = Environment
            .getDataDirectory().getAbsolutePath() + "/" + DOCUMENT_NAME;
    /**
     * Computed once when the class loads, so later changes to DOCUMENT_ROOT do not reach it;
     * ApplicationUtil therefore sets both.
     */
    public static String DOCUMENT_IMAGE = Constant.DOCUMENT_ROOT + "/";
    public static String DOCUMENT_ERROR = Environment
            .getDataDirectory().getAbsolutePath() + "/" + DOCUMENT_NAME;
    public static String DOCUMENT_CORP_NAME =Constant.DOCUMENT_IMAGE + "corp.png";

    public static String sceneKey = "sceneKey";

    public static String actToFraKey = "actToFraKey";

    public static int signature;
    public static boolean isHome;
    public static boolean on;
    public static int mode;
    public static int close = 1;
    public static int sceneCode = 101;
    public static String sceneCodeKeyName = "code";
    /**
     * 图片选择框大小
     */
    public static int pickerWH = 48;
}
