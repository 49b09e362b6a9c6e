/*
 * Stand-in for the face SDK, which no registry serves: only the members that this project calls.
 * The camera and the licensed detection engine are not here.
 */
package com.baidu.idl.face.platform.ui.widget;

/**
 * Only the background colour of the detection screen's mask.
 */
public class FaceDetectRoundView {

    public static final int COLOR_BG_DEFAULT = 0xFFFFFFFF;
    public static int COLOR_BG = COLOR_BG_DEFAULT;
}
