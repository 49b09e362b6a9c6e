/*
 * Options for a face-detection request, filled from the request JSON; fields that are left out
 * stay 0, false or null.
 */
package com.lt.plugin.bdface.model;

import com.lt.plugin.IPluginModel;

/**
 * 人脸检测参数
 */
public class DetectOptions implements IPluginModel {

    /**
     * Seconds; under 5 means 15.
     */
    public int timeout;
    public boolean sound;
    /**
     * The mask colour, in a form Color.parseColor takes.
     */
    public String bgColor;

}
