/*
 * Holds one device type value; its setter returns this, so calls can be chained.
 */
package com.selviro.ai.data;

/**
 * 通话翻译设备配置（deviceType 1 为杰理方案，其余为蓝讯方案）
 */
public class TransDeviceConfig {

    private int deviceType;

    public int getDeviceType() {
        return deviceType;
    }

    public TransDeviceConfig setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }
}
