/*
 * Collects app-wide constants: storage paths and names, web page addresses, integer codes for
 * server type, playback, license, AI platform, device, auth type, MS server node, broadcast
 * preference and theme mode, plus wake-word, speech-rate, prompt and Claw default values. Each
 * group is a set of plain int codes rather than an enum, so values are unique only within their
 * group. Several groups reuse 0, 1 and 2, so a code means nothing without knowing which group it
 * came from.
 */
package com.selviro.claw.constant;

import java.io.File;

/**
 * desc   : 静态常量
 */
public class Constant {

    /**
     * With File.separator on both sides this gives "/record_audio/" on Unix-style systems, so it
     * can sit between a base directory and a file name without adding another separator.
     */
    public static final String RECORD_AUDIO_PATH = File.separator + "record_audio" + File.separator;

    // 数据库名称
    public static final String DATABASE_NAME = "feature_claw_database";

    // AI图片缓存目录
    public static final String IMAGE_FILE_CACHE = "/images/ai/";

    // 信息清单页面
    public static final String INFO_LIST_EN = "https://app.example/index.php/home/web/inventory?lang=en";
    /**
     * The EN and ZH addresses differ only in the lang query parameter; the SDK pair below follows
     * the same pattern.
     */
    public static final String INFO_LIST_ZH = "https://app.example/index.php/home/web/inventory?lang=zh";

    // 第三方SDK清单页面
    public static final String SDK_LIST_EN = "https://app.example/index.php/home/web/information?lang=en";
    public static final String SDK_LIST_ZH = "https://app.example/index.php/home/web/information?lang=zh";

    //客户端类型
    public static int SERVER_TYPE_AUTO = 0;
    /**
     * The fixed server regions are numbered from 1, after AUTO at 0.
     */
    public static int SERVER_TYPE_CHINA = 1;
    public static int SERVER_TYPE_EU    = 2;
    public static int SERVER_TYPE_SG    = 3;

    //播放类型
    public static int PLAY_TYPE_SPEAKER = 1;
    public static int PLAY_TYPE_BT = 2;

    //license Type
    public static int LICENSE_TYPE_CHINA = 0;
    public static int LICENSE_TYPE_ALL = 1;
    public static int LICENSE_TYPE_OVERSEA = 2;
    /**
     * The call-translation flag uses 1 for supported and 0 for not supported. It shares these
     * numbers with LICENSE_TYPE_ALL and LICENSE_TYPE_CHINA but is a separate setting.
     */
    public static int LICENSE_CALLTRANS_TYPE_SUPPORT = 1;
    public static int LICENSE_CALLTRANS_TYPE_NOT_SUPPORT = 0;
    /**
     * An expiry of 0 marks a license that never expires, not one that expired at time zero.
     */
    public static final int LICENSE_EXPIRES_FOREVER = 0;
    /**
     * -1 marks a value not yet read or stored. It differs from every license code above, which are
     * all 0 or greater.
     */
    public static int SP_NOT_GET = -1;

    /**
     * This has the same number as LICENSE_AI_PLATFORM_INDEX_IFLY (1).
     */
    public static final int LICENSE_AI_PLATFORM_IFLY_ONLY = 1;

    // AI平台索引
    public static final int LICENSE_AI_PLATFORM_INDEX_IFLY  = 1;  // 科大讯飞
    public static final int LICENSE_AI_PLATFORM_INDEX_MS    = 2;  // 微软
    public static final int LICENSE_AI_PLATFORM_INDEX_CMCC  = 3;  // 中移云
    public static final int LICENSE_AI_PLATFORM_INDEX_MUSIC = 4;  // 魔音

    // AI角色
    public static final int ROLE_USER = 0;
    public static final int ROLE_SYSTEM = 1;

    // AI对话类型
    public static final int AI_CHAT_TYPE_TEXT = 0;//文字
    public static final int AI_CHAT_TYPE_IMAGE = 1;//图像

    // 助手Mac转license
    public static final String MAC_TO_LICENSE_BID = "39";
    public static final String MAC_TO_LICENSE_PID = "1";

    // 设备类型
    public static int DEVICE_TYPE_EARPHONE = 0;
    public static int DEVICE_TYPE_SPEAKER = 1;
    public static int DEVICE_TYPE_RECORD_CARD = 2;

    /**
     * The auth type codes run from 0 to 4 with no gaps.
     */
    public static final int AUTH_TYPE_CODE = 0;
    public static final int AUTH_TYPE_DEVICE = 1;
    public static final int AUTH_TYPE_PAY_IFY = 2;
    public static final int AUTH_TYPE_DEVICE_PAY_MS = 3;
    public static final int AUTH_TYPE_CODE_PAY_MS = 4;

    // 唤醒词
    public static final String IVW_KEY_WORD = "小星小星";
    public static final String IVW_KEY_WORD_LOCAL = "XiaoXing XiaoXing";
    public static final String IVW_ABILITY_ID = "e867a88f2";

    // 语音合成语速
    public static final int TTS_VOICE_SPEED_FAST = 70;
    /**
     * The speech rates are slow 30, default 50 and fast 70, so the default sits midway, 20 from
     * each end.
     */
    public static final int TTS_VOICE_SPEED_DEFAULT = 50;
    public static final int TTS_VOICE_SPEED_SLOW = 30;
    // 语聊助手提示语
    public static final String VOICE_ASSISTANT_PROMPT_TIP_CN = "以下是回答的要求和额外信息:" + "1.100字以内;" + "2.回答文字要用提问文字的语言;(回答中不要提及本句)";
    public static final String VOICE_ASSISTANT_PROMPT_TIP_EN = "Please provide a normal answer to the following content, within 100 words (do not mention this sentence in your answer; use the language of the question):";

    // Microsoft自动节点
    public static final int SERVER_NODE_MS_AUTO = 0;
    // Microsoft美国东部2节点
    public static final int SERVER_NODE_MS_EAST_US = 1;
    // Microsoft西欧节点
    public static final int SERVER_NODE_MS_WEST_EU = 2;
    // Microsoft亚洲东部节点
    public static final int SERVER_NODE_MS_EAST_ASIA = 3;
    // Microsoft东南亚节点
    public static final int SERVER_NODE_MS_SOUTHEAST_ASIA = 4;
    // Microsoft巴西南部节点
    public static final int SERVER_NODE_MS_BRAZIL_SOUTH = 5;
    // Microsoft英国南部节点
    public static final int SERVER_NODE_MS_UK_SOUTH = 6;

    // 播放偏好 跟随最后活跃设备
    public static final int BROADCAST_PREFERENCE_FOLLOW = 0;
    // 播放偏好 默认优先手机扬声器
    public static final int BROADCAST_PREFERENCE_SPEAKER = 1;
    // 播放偏好 默认优先耳机
    public static final int BROADCAST_PREFERENCE_EARPHONE = 2;

    // 主题模式：跟随系统（动态切换）
    public static final int THEME_MODE_FOLLOW_SYSTEM = 0;
    // 主题模式：明亮
    public static final int THEME_MODE_LIGHT = 1;
    // 主题模式：暗
    public static final int THEME_MODE_DARK = 2;

    // Claw 默认配置
    public static final String CLAW_DEFAULT_COLOR          = "#5D5FEF";
    /**
     * The default badge is a single emoji character.
     */
    public static final String CLAW_DEFAULT_BADGE          = "⚡";
    public static final String CLAW_DEFAULT_PERSONALITY    = "硬核激励";
    public static final String CLAW_DEFAULT_SPEECH_STYLE   = "简洁不寒暄";
    public static final String CLAW_DEFAULT_NAME           = "小原";
    public static final String CLAW_DEFAULT_USER_CALL_NAME = "主人";

    /**
     * Returns the Chinese tip in every case.
     */
    public static String getVoiceAssistantPromptTip(){
        return VOICE_ASSISTANT_PROMPT_TIP_CN;
    }
}
