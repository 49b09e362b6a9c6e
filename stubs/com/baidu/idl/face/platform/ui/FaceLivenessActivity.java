/*
 * Stand-in for the face SDK, which no registry serves: only the members that this project calls.
 * The camera and the licensed detection engine are not here.
 */
package com.baidu.idl.face.platform.ui;

/**
 * The SDK's liveness screen: detection with the motions of FaceConfig, which only the licensed
 * engine checks. Unlicensed, it reports completion without images as soon as it opens.
 */
public class FaceLivenessActivity extends FaceDetectActivity {
}
