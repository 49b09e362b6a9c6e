package com.lt.plugin;

/**
 * 插件标记: PluginActivity 按类名创建实现它的类，并按方法名调用其公开方法
 */
public interface Plugin {
}
