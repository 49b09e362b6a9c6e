/*
 * Stand-in for the face SDK, which no registry serves: only the members that this project calls.
 * The camera and the licensed detection engine are not here.
 */
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {

    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
