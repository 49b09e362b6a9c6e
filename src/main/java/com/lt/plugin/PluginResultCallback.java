package com.lt.plugin;

/**
 * 插件结果对象的类型; PluginResult.send(Object, PluginCallback) 把它转为 JSON
 */
public interface PluginResultCallback {
}
