package com.lt.plugin;

/**
 * 宿主传入的回调，接收插件的每一次应答
 */
public interface PluginCallback {

    /**
     * @param code         0 means success, any other value is the plugin's error code
     * @param data         the reply text
     * @param keepCallback true when more replies follow on this callback
     */
    void onResult(int code, String data, boolean keepCallback);
}
