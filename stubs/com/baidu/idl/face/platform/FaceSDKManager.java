/*
 * Stand-in for the face SDK, which no registry serves: only the members that this project calls.
 * The camera and the licensed detection engine are not here.
 */
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {

    /**
     * The licence check's refusal: this stand-in holds no licensed engine.
     */
    public static final int ERROR_LICENSE = -1;

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Always refuses, whatever the licence id.
     */
    public void initialize(Context context, String licenseId, String licenseFileName,
                           IInitCallback callback) {
        callback.initFailure(ERROR_LICENSE, "licence " + licenseFileName + " refused for id '"
                + licenseId + "'");
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
