/*
 * Holds plain integer constants: recording strategies numbered 0 to 3 and device types numbered 0
 * to 2. It has no behaviour of its own.
 */
package com.selviro.claw.audio.record;

public final class AudioRecordConfig {


    public static final int RECORDING_STRATEGY_DEFAULT = 0;

    /** 手机麦克风 */
    public static final int RECORDING_STRATEGY_PHONE = 1;

    /** 蓝牙耳机 SCO */
    public static final int RECORDING_STRATEGY_SCO = 2;

    public static final int RECORDING_STRATEGY_OPUS = 3;

    public static int DEVICE_TYPE_EARPHONE = 0;

    public static int DEVICE_TYPE_SPEAKER = 1;

    /** 录音卡 */
    public static int DEVICE_TYPE_RECORD_CARD = 2;


}
