/*
 * Stand-in for the face SDK, which no registry serves: only the members that this project calls.
 * The camera and the licensed detection engine are not here.
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

/**
 * The SDK's detection screen. Unlicensed, it reports completion without images as soon as it
 * opens.
 */
public class FaceDetectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDetectCompletion("unlicensed", null);
    }

    /**
     * Called once a session ends, with the images it took (null when none).
     */
    public void onDetectCompletion(String message, HashMap<String, ImageInfo> images) {
    }
}
