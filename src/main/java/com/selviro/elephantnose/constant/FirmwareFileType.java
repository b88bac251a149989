package com.selviro.elephantnose.constant;

/**
 * The images of a split firmware: left earbud, right earbud, file system.
 */
public enum FirmwareFileType {
    LEFT_BIN,
    RIGHT_BIN,
    FILE_SYSTEM_BIN
}
