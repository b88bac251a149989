package com.selviro.ai.constant;

/**
 * BLE 扫描状态
 */
public enum BleScanState {
    BLE_SCAN_START
}
