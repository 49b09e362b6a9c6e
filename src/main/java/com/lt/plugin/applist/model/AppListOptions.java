/*
 * Request options for the app-list plug-in; include_system stays false when the JSON leaves it
 * out.
 */
package com.lt.plugin.applist.model;

import com.lt.plugin.IPluginModel;

/**
 * 应用列表参数
 */
public class AppListOptions implements IPluginModel {

    public boolean include_system;

}
