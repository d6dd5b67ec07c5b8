/*
 * Sends each log message either to the file-writing LogHelper, when isSaveLogcat is set, or to
 * Android logcat, when only mDebuggable is set. With neither flag set, messages are dropped.
 * Overloads without a tag use mTag. Warnings and errors go to LogHelper's box variants, while
 * other levels use its plain methods.
 */
package com.alvetec.control.utils;

import log.writer.LogHelper;

import android.util.Log;

public class LogUtils {
    private static final Object mLogLock = new Object();
    private static long mTimestamp = 0;
    /**
     * The public flags are read on every call, so changing them switches output immediately for
     * all later messages.
     */
    public static boolean mDebuggable;
    public static String mTag = "AppLogUtils";
    /**
     * Takes precedence over mDebuggable: when true, messages never go to logcat.
     */
    public static boolean isSaveLogcat;

    public static void v(String msg) {
        if (isSaveLogcat) {
            LogHelper.verbose(mTag, msg);
        } else if (mDebuggable) {
            Log.v(mTag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isSaveLogcat) {
            LogHelper.verbose(tag, msg);
        } else if (mDebuggable) {
            Log.v(tag, msg);
        }
    }

    public static void d(String msg) {
        if (isSaveLogcat) {
            LogHelper.debug(mTag, msg);
        } else if (mDebuggable) {
            Log.d(mTag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isSaveLogcat) {
            LogHelper.debug(tag, msg);
        } else if (mDebuggable) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        if (isSaveLogcat) {
            LogHelper.info(mTag, msg);
        } else if (mDebuggable) {
            Log.i(mTag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isSaveLogcat) {
            LogHelper.info(tag, msg);
        } else if (mDebuggable) {
            Log.i(tag, msg);
        }
    }

    /**
     * Warning has only a tagged form, unlike the other levels.
     */
    public static void w(String tag, String msg) {
        if (isSaveLogcat) {
            LogHelper.warnBox(tag, msg);
        } else if (mDebuggable) {
            Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
        if (isSaveLogcat) {
            LogHelper.errorBox(mTag, msg);
        } else if (mDebuggable) {
            Log.e(mTag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isSaveLogcat) {
            LogHelper.errorBox(tag, msg);
        } else if (mDebuggable) {
            Log.e(tag, msg);
        }
    }

    /**
     * Logs the throwable with an empty message under mTag.
     */
    public static void e(Throwable e) {
        if (isSaveLogcat) {
            LogHelper.errorBox(mTag, "", e);
        } else if (mDebuggable) {
            Log.e(mTag, "", e);
        }
    }

    /**
     * A null msg still reaches LogHelper when saving, but on the logcat path it drops the whole
     * entry, throwable included.
     */
    public static void e(String msg, Throwable e) {
        if (isSaveLogcat) {
            LogHelper.errorBox(mTag, msg, e);
        } else if (mDebuggable && msg != null) {
            Log.e(mTag, msg, e);
        }
    }
}
