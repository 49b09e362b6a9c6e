/*
 * The detection options, plus the liveness motions to check and whether they are asked in random
 * order.
 */
package com.lt.plugin.bdface.model;

/**
 * 活体检测参数
 */
public class LivenessOptions extends DetectOptions {

    /**
     * Motion codes: 0 eye, 1 mouth, 2 left, 3 right, 5 up, 6 down.
     */
    public int[] motion;
    public boolean random;

}
