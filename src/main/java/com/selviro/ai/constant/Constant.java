/*
 * Holds shared constants: the recording-folder fragment, the database name, and integer codes for
 * server region, playback route, license scope, call-translation support and device type.
 */
package com.selviro.ai.constant;

import java.io.File;

/**
 * desc   : 静态常量
 */
public class Constant {

    // 录音文件目录（拼在 getFilesDir() 与文件名之间）
    public static final String RECORD_AUDIO_PATH = File.separator + "record_audio" + File.separator;

    // 数据库名称
    public static final String DATABASE_NAME = "feature_ai_database";

    //客户端类型
    public static final int SERVER_TYPE_AUTO = 0;
    public static final int SERVER_TYPE_CHINA = 1;
    public static final int SERVER_TYPE_EU = 2;
    public static final int SERVER_TYPE_SG = 3;

    //播放类型
    public static final int PLAY_TYPE_SPEAKER = 1;
    public static final int PLAY_TYPE_BT = 2;

    //license Type
    public static final int LICENSE_TYPE_CHINA = 0;
    /**
     * LICENSE_TYPE_ALL and LICENSE_CALLTRANS_TYPE_SUPPORT both equal 1, so a bare 1 means nothing
     * until you know which group it belongs to.
     */
    public static final int LICENSE_TYPE_ALL = 1;
    public static final int LICENSE_TYPE_OVERSEA = 2;
    public static final int LICENSE_CALLTRANS_TYPE_SUPPORT = 1;
    public static final int LICENSE_CALLTRANS_TYPE_NOT_SUPPORT = 0;

    // 设备类型
    public static final int DEVICE_TYPE_EARPHONE = 0;
    public static final int DEVICE_TYPE_SPEAKER = 1;
    public static final int DEVICE_TYPE_RECORD_CARD = 2;
}
