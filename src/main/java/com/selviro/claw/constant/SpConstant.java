/*
 * Names the SharedPreferences file and the keys stored in it: settings, per-feature caches,
 * language pairs and play types, Claw appearance and license data. Per-account entries are built
 * by appending to a fixed prefix, mostly the String.hashCode() of the account or token, so each
 * account gets its own key in the one shared file. getUsageReportTokenKey instead appends the
 * account text itself. The hash-based helpers throw NullPointerException on a null argument.
 */
package com.selviro.claw.constant;

/**
 * @desc : SharePreferences字段
 */
public class SpConstant {

    /**
     * SharedPreferences 配置文件
     */
    public static final String SHARED_PREFERENCES_NAME = "shared_preferences_ai";

    /**
     * 设置
     */
    // pay user account for micro-consumption usage records
    public static final String USAGE_REPORT_ACCOUNT = "payment_user_account";

    // 是否+Talk默认开启唤醒词
    public static final String VOICE_WAKE_UP = "voice_wake_up";

    // 是否开启语聊助手
    public static final String VOICE_ASSISTANT_SHOW = "voice_assistant_show";

    // 翻译播放方式偏好（跟随最后活跃设备/默认优先手机扬声器/默认优先耳机）
    public static final String BROADCAST_PREFERENCE = "broadcast_preference";

    // 猫窝无限滚动开关
    public static final String INFINITE_SCROLL = "infinite_scroll";

    // 猫窝无限滚动默认值迁移标记
    public static final String INFINITE_SCROLL_DEFAULT_MIGRATED = "infinite_scroll_default_migrated";

    // 主题模式：跟随系统 / 明亮 / 暗
    public static final String THEME_MODE = "theme_mode";

    // 服务器类型
    public static final String SERVER_TYPE = "server_type";

    // 微软节点
    public static final String SERVER_NODE_MICROSOFT = "server_node_microsoft";

    // 会议、计算用户计算能力使用记录
    private static final String USAGE_REPORT_TOKEN_PREFIX = "payment_user_token_";

    // 上一次获取的用户折扣
    private static final String USER_DISCOUNT_SP_KEY = "user_discount";

    // seed list for secret key generation
    public static final String SECRET_KEY_SALT = "secret_key_salt";

    // key list for each service provider
    public static final String SECRET_KEY_LIST = "secret_key_list";

    // 语音合成播报语速
    public static final String TTS_VOICE_SPEED = "tts_voice_speed";

    // 用户信息
    public static final String USER_INFO = "user_info";
    // 用户token
    public static final String USER_TOKEN = "user_token";
    // 对话翻译内容
    public static final String CONV_TRANS_CACHE = "conv_trans_cache";
    // 语音翻译内容
    public static final String VOICE_TRANS_CACHE = "voice_trans_cache";
    // 同声传译内容
    public static final String SIMUL_INTERP_CACHE = "simul_interp_cache";
    // 自由对话内容
    public static final String FREE_TALK_CACHE = "free_talk_cache";
    // AI对话内容
    public static final String AI_CHAT_CACHE = "ai_chat_cache";
    // AI绘图内容
    public static final String AI_DRAW_CACHE = "ai_draw_cache";

    // 对话语言1
    public static final String CAT_LANG_IN = "cat_lang_in";
    // 对话语言2
    public static final String CAT_LANG_OUT = "cat_lang_out";
    // 语音翻译语言1
    public static final String VT_LANG_IN = "vt_lang_in";
    // 语音翻译语言2
    public static final String VT_LANG_OUT = "vt_lang_out";
    // 同声传译源语言
    public static final String SI_LANG_IN = "si_lang_in";
    // 同声传译目标语言
    public static final String SI_LANG_OUT = "si_lang_out";
    // 文字翻译语言1
    public static final String MT_LANG_IN = "mt_lang_in";
    // 文字翻译语言2
    public static final String MT_LANG_OUT = "mt_lang_out";
    // 自由对话语言1
    public static final String FT_LANG_IN = "ft_lang_in";
    // 自由对话语言2
    public static final String FT_LANG_OUT = "ft_lang_out";
    // 通话翻译语言1
    public static final String CT_LANG_IN = "ct_lang_in";
    // 通话翻译语言2
    public static final String CT_LANG_OUT = "ct_lang_out";
    // 记录同声传译的持续时长
    public static final String SI_RECORD_TIME = "si_record_time";
    // 文字翻译播放方式
    public static final String MT_PLAY_TYPE = "mt_play_type";
    // 语音翻译播放方式
    public static final String VT_PLAY_TYPE = "vt_play_type";
    // 通话翻译播放方式
    public static final String CT_PLAY_TYPE = "ct_play_type";
    // AI对话播放方式
    public static final String AI_CHAT_PLAY_TYPE = "ai_chat_play_type";
    // 记录Claw是否完成开场引导
    public static final String CLAW_ONBOARDING_COMPLETED = "claw_onboarding_completed";
    // 记录claw的唯一值
    public static final String CLAW_PLUGIN_TOKEN = "claw_plugin_token";
    // Claw Home 虾视觉字段
    public static final String CLAW_COLOR = "claw_color";
    /**
     * These names match the six CLAW_DEFAULT_* values in Constant: color, badge, name,
     * personality, speech style and user call name.
     */
    public static final String CLAW_BADGE = "claw_badge";
    public static final String CLAW_NAME = "claw_name";
    public static final String CLAW_PERSONALITY = "claw_personality";
    public static final String CLAW_SPEECH_STYLE = "claw_speech_style";
    public static final String CLAW_USER_CALL_NAME = "claw_user_call_name";
    // Claw 人声 id
    public static final String CLAW_PERSONA_VOICE = "claw_persona_voice";


    // 本地写入license数据Key前缀
    public static final String LICENSE_SP_ACTIVE_TIME = "license_active_time";
    /**
     * These are prefixes for the getLicenseSp* helpers below, each of which appends an account
     * hash.
     */
    public static final String LICENSE_SP_KEY = "license_validate";
    public static final String LICENSE_SP_TYPE = "license_type";
    public static final String LICENSE_SP_CALLTRANS_TYPE = "license_calltrans_type";
    public static final String LICENSE_SP_AI_PLATFORM = "license_ai_platform";
    public static final String LICENSE_SP_EXPIRES = "license_expires";

    public static String getLicenseSpKey(String account) {
        // For account "ab", hashCode is 97*31+98 = 3105, giving "license_validate3105". A negative
        // hash keeps its minus sign, as in "license_validate-42".
        return LICENSE_SP_KEY + account.hashCode();
    }

    /**
     * This uses the same scheme as getLicenseSpKey, so all six license fields for one account
     * share the same numeric suffix.
     */
    public static String getLicenseSpType(String account) {
        return LICENSE_SP_TYPE + account.hashCode();
    }

    public static String getLicenseSpActiveTime(String account) {
        return LICENSE_SP_ACTIVE_TIME + account.hashCode();
    }
    public static String getLicenseSpCallTransType(String account) {
        return LICENSE_SP_CALLTRANS_TYPE + account.hashCode();
    }

    public static String getLicenseSpAiPlatform(String account) {
        return LICENSE_SP_AI_PLATFORM + account.hashCode();
    }

    public static String getLicenseSpExpires(String account) {
        return LICENSE_SP_EXPIRES + account.hashCode();
    }


    /**
     * The key uses the token's hash, not an account, on the private user_discount prefix. A new
     * token gives a new key, so a discount stored under the old token is not found.
     */
    public static String getUserDiscount(String token) {
        return USER_DISCOUNT_SP_KEY + token.hashCode();
    }

    // get key to put/get usage report token sp
    public static String getUsageReportTokenKey(String account) {
        // Appends the account text itself, not its hash, to the private payment_user_token_
        // prefix. "ab" gives "payment_user_token_ab", and a null account gives
        // "payment_user_token_null" rather than an exception.
        return USAGE_REPORT_TOKEN_PREFIX + account;
    }

    // key prefix to put/get Mind Map task id
    public static final String MIND_MAP_TASK_ID_PREFIX = "mind_map_task_id_";

    // key prefix to put/get Summary task id
    public static final String SUMMARY_TASK_ID_PREFIX = "summary_task_id_";

    // key prefix to put/get grant trial quota state sp
    public static final String GRANT_TRIAL_QUOTA_PREFIX = "grant_trial_quota_";

    /**
     * This uses the same hash scheme as the license keys: account "ab" gives
     * "grant_trial_quota_3105".
     */
    public static String getGrantTrialQuotaKey(String account) {
        return GRANT_TRIAL_QUOTA_PREFIX + account.hashCode();
    }
}
