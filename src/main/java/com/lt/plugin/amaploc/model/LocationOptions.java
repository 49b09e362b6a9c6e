/*
 * Holds the parsed request fields that AmapLoc reads: watch mode and interval, location mode,
 * timeout, address, notification text.
 */
package com.lt.plugin.amaploc.model;

import com.lt.plugin.IPluginModel;

/**
 * 定位参数
 */
public class LocationOptions implements IPluginModel {

    public boolean watch;
    public int watchInterval;
    public int locationMode;
    public int timeOut;
    public boolean notAddress;
    public String notifyTitle;
    public String notifyContent;

}
