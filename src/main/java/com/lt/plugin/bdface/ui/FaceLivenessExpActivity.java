/*
 * A liveness screen that, when the SDK reports completion, hands the captured images to
 * BdFace.storeImages and then finishes, so the result goes back to the starting activity.
 */
package com.lt.plugin.bdface.ui;

import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.lt.plugin.bdface.BdFace;

import java.util.HashMap;

/**
 * 活体检测页面: 把采集的图片交给 BdFace 后关闭
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity {

    @Override
    public void onDetectCompletion(String message, HashMap<String, ImageInfo> images) {
        BdFace.storeImages(images);
        finish();
    }
}
