package com.selviro.ai.constant;

/**
 * 通话翻译模式：高 4 位为我方播放模式，低 4 位为对方播放模式
 */
public class CallTransModeConstant {

    /**
     * 合成设备模式
     *
     * @param highMode 我方模式（2 译文，1 原文）
     * @param lowMode  对方模式（2 双设备原文，1 原文，0 无）
     */
    public static int combineMode(int highMode, int lowMode) {
        return ((highMode & 0x0F) << 4) | (lowMode & 0x0F);
    }

    public static int getHighBitMode(int mode) {
        return (mode >> 4) & 0x0F;
    }

    public static int getLowBitMode(int mode) {
        return mode & 0x0F;
    }
}
