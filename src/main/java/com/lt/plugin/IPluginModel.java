package com.lt.plugin;

/**
 * 插件参数模型标记: 由 PluginUtils.fromJson 从请求 JSON 填充
 */
public interface IPluginModel {
}
