/*
 * Static helpers that turn a plug-in's answer into a single PluginCallback.onResult call, plus a
 * check of the host's privacy-consent flag. The overloads all chain down to the four-argument
 * send, so a string, or an object turned into JSON, becomes code 0 with keepCallback false.
 */
package com.lt.plugin;

import android.content.Context;

/**
 * 插件应答
 */
public final class PluginResult {

    /**
     * The SharedPreferences file in which the host records the user's consent.
     */
    public static final String PREFS = "plugin";
    /**
     * Set to true by the host once the user has accepted the app's privacy policy.
     */
    public static final String KEY_PRIVACY_AGREED = "privacy_agreed";

    private PluginResult() {
    }

    public static void send(int code, String data, PluginCallback callback, boolean keepCallback) {
        callback.onResult(code, data, keepCallback);
    }

    public static void send(int code, String data, PluginCallback callback) {
        // keepCallback false tells the host that this is the last reply on the callback.
        send(code, data, callback, false);
    }

    public static void send(String data, PluginCallback callback) {
        send(0, data, callback);
    }

    /**
     * Replies with code 0 and the JSON of the object, "null" for null.
     */
    public static void send(Object data, PluginCallback callback) {
        send(PluginUtils.toJson(data), callback);
    }

    /**
     * The general gate: true once the user has accepted the privacy policy.
     */
    public static boolean hasPermission(PluginActivity pluginActivity) {
        // A missing file or a missing key reads as false, so the gate stays closed until the host
        // writes true.
        return pluginActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_PRIVACY_AGREED, false);
    }
}
