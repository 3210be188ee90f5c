package com.example.droidfx.miwallet.common.logger;

/**
 * The app's logger; hands on to android.util.Log.
 */
public class Log {
    /**
     * Passes the tag, message and throwable on unchanged.
     */
    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
