/*
 * Stand-in for the face SDK, which no registry serves: only the members that this project calls.
 * The camera and the licensed detection engine are not here.
 */
package com.baidu.idl.face.platform.model;

/**
 * One image that a detection session took, as base64 text.
 */
public class ImageInfo {

    private final String base64;

    public ImageInfo(String base64) {
        this.base64 = base64;
    }

    public String getBase64() {
        return base64;
    }
}
