/*
 * Five plain constants carrying nothing beyond their name and ordinal.
 */
package com.selviro.elephantnose.constant;

public enum UpgradeError {
    UPGRADE_ERROR,
    UPGRADE_INFO_ERROR,
    DOWNLOAD_FILE_ERROR,
    LOW_BATTERY,
    IS_PLAYING
}
