/*
 * Runs Baidu face SDK detection or liveness screens and returns the captured face images as base64
 * strings. detect and liveness parse options, initialize the SDK once, and ask for the camera.
 * They then apply settings to the SDK's shared FaceConfig and start a capture activity for result.
 * storeImages fills a static list, which onActivityResult sends to the pending callback and then
 * clears. Only one request is tracked at a time, through pluginContext and pendingCallback.
 */
package com.lt.plugin.bdface;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView;
import com.lt.plugin.PluginActivity;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PluginResult;
import com.lt.plugin.PluginResultCallback;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.Plugin;
import com.lt.plugin.R;
import com.lt.plugin.bdface.model.DetectOptions;
import com.lt.plugin.bdface.model.LivenessOptions;
import com.lt.plugin.bdface.ui.FaceDetectExpActivity;
import com.lt.plugin.bdface.ui.FaceLivenessExpActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 百度人脸识别，人脸检测和活体检测
 */
public class BdFace implements Plugin, PluginActivity.ActivityResultListener {

    /**
     * Request code that lets onActivityResult ignore results meant for other screens.
     */
    private static final int REQUEST_FACE_ACTIVITY = 8011;
    /**
     * The full set of six motions is the default when a liveness request gives no usable motion
     * codes.
     */
    private static final List<LivenessTypeEnum> livenessTypes;
    /**
     * Static list of the latest images. It stays null until storeImages first runs, so a result
     * may carry null.
     */
    private static List<String> faceImageBase64s = null;

    static {
        livenessTypes = new ArrayList<>(6);
        livenessTypes.add(LivenessTypeEnum.Eye);
        livenessTypes.add(LivenessTypeEnum.Mouth);
        livenessTypes.add(LivenessTypeEnum.HeadLeft);
        livenessTypes.add(LivenessTypeEnum.HeadRight);
        livenessTypes.add(LivenessTypeEnum.HeadUp);
        livenessTypes.add(LivenessTypeEnum.HeadDown);
    }

    /**
     * Set as soon as initialize has been invoked, not in initSuccess, so later calls skip
     * initialization either way.
     */
    private boolean initialized = false;
    /**
     * Records the activity and callback of the request in flight. Starting another request
     * replaces them.
     */
    private PluginActivity pluginContext = null;
    private PluginCallback pendingCallback = null;

    /**
     * Initializes the SDK only; the callback receives no result.
     */
    public void config(JSONObject reqJson, final PluginActivity pluginActivity,
                       final PluginCallback callback) {
        initSdk(pluginActivity);
    }

    public void detect(JSONObject reqJson, final PluginActivity pluginActivity,
                       final PluginCallback callback) {
        final DetectOptions options = PluginUtils.fromJson(reqJson.toString(), DetectOptions.class);
        if (options == null) {
            return;
        }
        initSdk(pluginActivity);
        //请求权限
        pluginActivity.requestPermission(new PluginActivity.PermissionListener() {
            @Override
            public void onResult(boolean allow) {
                if (allow) {
                    //应用配置
                    applyDetectConfig(options);
                    //开启activity
                    startFaceActivity(pluginActivity, callback, options);
                } else {
                    PluginResult.send((PluginResultCallback) null, callback);
                }
            }
        }, R.string.plugin_bdface_camera, Manifest.permission.CAMERA);
    }

    public void liveness(JSONObject reqJson, final PluginActivity pluginActivity,
                         final PluginCallback callback) {
        final LivenessOptions options = PluginUtils.fromJson(reqJson.toString(),
                LivenessOptions.class);
        if (options == null) {
            return;
        }
        initSdk(pluginActivity);
        //请求权限
        pluginActivity.requestPermission(new PluginActivity.PermissionListener() {
            @Override
            public void onResult(boolean allow) {
                if (allow) {
                    //应用配置
                    applyDetectConfig(options);
                    //应用活体设置
                    List<LivenessTypeEnum> livenessList = null;

                    // Maps motion codes 0, 1, 2, 3, 5 and 6 to motions and ignores any other code.
                    // For example, [0, 5, 9] gives Eye and HeadUp.
                    if (options.motion != null && options.motion.length > 0) {
                        livenessList = new ArrayList<>(6);
                        for (int i = 0, len = options.motion.length; i < len; i++) {
                            switch (options.motion[i]) {
                                case 0:
                                    livenessList.add(LivenessTypeEnum.Eye);
                                    break;
                                case 1:
                                    livenessList.add(LivenessTypeEnum.Mouth);
                                    break;
                                case 2:
                                    livenessList.add(LivenessTypeEnum.HeadLeft);
                                    break;
                                case 3:
                                    livenessList.add(LivenessTypeEnum.HeadRight);
                                    break;
                                case 5:
                                    livenessList.add(LivenessTypeEnum.HeadUp);
                                    break;
                                case 6:
                                    livenessList.add(LivenessTypeEnum.HeadDown);
                                    break;
                            }
                        }
                    }

                    // If no code matched, it falls back to all six motions.
                    if (livenessList == null || livenessList.size() < 1) {
                        livenessList = livenessTypes;
                    }

                    // The config is fetched, changed and set back, so settings from initSdk and
                    // applyDetectConfig persist.
                    FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
                    config.setLivenessTypeList(livenessList);
                    config.setLivenessRandom(options.random);
                    FaceSDKManager.getInstance().setFaceConfig(config);
                    //开启activity
                    startFaceActivity(pluginActivity, callback, options);
                } else {
                    PluginResult.send((PluginResultCallback) null, callback);
                }
            }
        }, R.string.plugin_bdface_camera, Manifest.permission.CAMERA);
    }

    /**
     * Initializes the SDK with the license id from resources and applies default thresholds. This
     * runs once per instance.
     */
    private void initSdk(final PluginActivity pluginActivity) {
        if (initialized) {
            return;
        }
        //百度face识别sdk初始化
        String bdfaceKey = pluginActivity.getString(R.string.p_bdface_licenseid);
        FaceSDKManager.getInstance().initialize(pluginActivity.getApplicationContext(),
                bdfaceKey, "idl-license.face-android", new IInitCallback() {
                    @Override
                    public void initSuccess() {
                    }

                    @Override
                    public void initFailure(int errCode, String errMsg) {
                        PluginUtils.reportError(pluginActivity, "人脸识别初始化失败: "
                                + errCode + " " + errMsg);
                    }
                });
        //进行一下配置
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(livenessTypes);
        config.setLivenessRandom(false);
        config.setBlurnessValue(0.7f);
        config.setBrightnessValue(82f);
        config.setHeadPitchValue(8);
        config.setHeadRollValue(8);
        config.setHeadYawValue(8);
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
        config.setOcclusionValue(0.5f);
        FaceSDKManager.getInstance().setFaceConfig(config);
        initialized = true;
    }


    /**
     * Replaces the stored images with the base64 of each entry. Null or empty input leaves the
     * list empty, and entries follow HashMap iteration order.
     */
    public static synchronized void storeImages(HashMap<String, ImageInfo> imageInfo) {
        if (faceImageBase64s == null) {
            faceImageBase64s = new ArrayList<>(6);
        }
        faceImageBase64s.clear();
        if (imageInfo == null || imageInfo.size() == 0) {
            return;
        }
        for (ImageInfo image : imageInfo.values()) {
            faceImageBase64s.add(image.getBase64());
        }
    }

    /**
     * Applies the timeout and sound to the shared config and sets the animation background color.
     */
    private void applyDetectConfig(DetectOptions options) {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        //超时
        int timeoutSeconds = options.timeout;
        // Timeouts under 5 s become 15 s. For example, 3 gives 15000 ms and 20 gives 20000 ms.
        if (timeoutSeconds < 5) {
            timeoutSeconds = 15;
        }
        config.setTimeDetectModule(timeoutSeconds * 1000L);
        //声音
        config.setSound(options.sound);
        FaceSDKManager.getInstance().setFaceConfig(config);
        //动画界面
        if (!TextUtils.isEmpty(options.bgColor)) {
            try {
                // COLOR_BG is a static field, so the color applies to every later screen. An
                // unparseable color throws and falls back to the default.
                FaceDetectRoundView.COLOR_BG = Color.parseColor(options.bgColor);
            } catch (Exception e) {
                FaceDetectRoundView.COLOR_BG = FaceDetectRoundView.COLOR_BG_DEFAULT;
            }
        } else {
            FaceDetectRoundView.COLOR_BG = FaceDetectRoundView.COLOR_BG_DEFAULT;
        }
    }

    /**
     * Saves the request state and registers as the result listener before starting the activity,
     * so its result reaches onActivityResult.
     */
    private void startFaceActivity(PluginActivity pluginActivity, PluginCallback callback,
                                   DetectOptions options) {
        pluginContext = pluginActivity;
        pendingCallback = callback;
        pluginActivity.setActivityResultListener(this);
        //开启activity
        Intent it = new Intent(pluginActivity, options instanceof LivenessOptions
                ? FaceLivenessExpActivity.class : FaceDetectExpActivity.class);
        pluginActivity.startActivityForResult(it, REQUEST_FACE_ACTIVITY);
    }

    /**
     * Unregisters itself and sends whatever storeImages left, without reading resultCode or data.
     * It then clears the list, so the next request starts with no images.
     */
    @Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FACE_ACTIVITY) {
            return;
        }
        pluginContext.setActivityResultListener(null);
        pluginContext = null;
        PluginResult.send(faceImageBase64s, pendingCallback);
        pendingCallback = null;
        if (faceImageBase64s != null) {
            faceImageBase64s.clear();
        }
    }
}
