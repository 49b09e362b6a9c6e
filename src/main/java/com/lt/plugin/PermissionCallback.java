/*
 * Two-value callback; PluginActivity answers permission requests through it with whether all were
 * granted and whether Android was asked.
 */
package com.lt.plugin;

/**
 * 权限请求结果
 */
public interface PermissionCallback<T, U> {

    void onResult(T t, U u);
}
