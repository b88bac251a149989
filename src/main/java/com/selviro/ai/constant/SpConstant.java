/*
 * Holds the SharedPreferences file name and the key strings under which the app stores settings,
 * caches and license data. Most entries are fixed strings. The static methods build per-device,
 * per-user or per-account keys by appending either a String hashCode or the raw value to a fixed
 * prefix, so each value gets its own entry in the same preferences file.
 */
package com.selviro.ai.constant;

/**
 * 项目全局SharedPreferences key管理
 */
public class SpConstant {
    // 共享首选项名称
    public static final String SHARED_PREFERENCES_NAME = "shared_preferences_ai";
    public static final String SECRET_KEY_LIST = "secret_key_list";
    public static final String SECRET_KEY_SALT = "secret_key_salt";
    public static final String THEME_MODE = "theme_mode";
    public static final String SERVER_TYPE = "server_type";
    public static final String VOICE_WAKE_UP = "voice_wake_up";
    public static final String SERVER_NODE_MICROSOFT = "server_node_microsoft";
    public static final String AUTO_BROADCAST = "auto_broadcast";
    public static final String BROADCAST_PREFERENCE = "broadcast_preference";
    public static final String USER_TOKEN = "user_token";
    public static final String USER_INFO = "user_info";
    public static final String VOICE_ASSISTANT_SHOW = "voice_assistant_show";
    /**
     * Used as the prefix in getLicenseSpKey; the other LICENSE_SP_ constants are likewise prefixes
     * for their matching get methods, not complete keys on their own.
     */
    public static final String LICENSE_SP_KEY = "license_validate";
    public static final String LICENSE_SP_LIST = "license_list";
    public static final String LICENSE_SP_TYPE = "license_type";
    public static final String LICENSE_SP_ACTIVE_TIME = "license_active_time";
    public static final String LICENSE_SP_CALLTRANS_TYPE = "license_calltrans_type";
    public static final String LICENSE_SP_AI_PLATFORM = "license_ai_platform";
    public static final String LICENSE_SP_EXPIRES = "license_expires";

    // AI 聊天缓存
    public static final String AI_CHAT_PLAY_TYPE = "ai_chat_play_type";
    public static final String AI_CHAT_CACHE = "ai_chat_cache";
    public static final String AI_CHAT_CACHE_DEEPSEEK = "ai_chat_cache_deepseek";
    /**
     * Ends in an underscore, as does MIND_MAP_TASK_ID_PREFIX, so any suffix appended to either is
     * separated from the prefix by it.
     */
    public static final String SUMMARY_TASK_ID_PREFIX = "summary_task_id_";

    // 思维导图任务id
    public static final String MIND_MAP_TASK_ID_PREFIX = "mind_map_task_id_";


    // AI 绘图缓存
    public static final String AI_DRAW_CACHE = "ai_draw_cache";


    // TTS
    public static final String TTS_VOICE_SPEED = "tts_voice_speed";


    public static final String CT_LANG_IN = "ct_lang_in";
    public static final String CT_LANG_OUT = "ct_lang_out";
    public static final String CT_PLAY_TYPE = "ct_play_type";

    public static final String CAT_LANG_IN = "cat_lang_in";
    public static final String CAT_LANG_OUT = "cat_lang_out";

    public static final String VT_LANG_IN = "vt_lang_in";
    public static final String VT_LANG_OUT = "vt_lang_out";

    public static final String VT_PLAY_TYPE = "vt_play_type";
    public static final String VIDEOT_CACHE = "videot_cache";

    /**
     * The stored strings are "video_lang_in" and "video_lang_out", distinct from VT_LANG_IN's
     * "vt_lang_in" and VT_LANG_OUT's "vt_lang_out", so the two pairs keep separate settings.
     */
    public final static String VIDEOT_LANG_IN = "video_lang_in";
    public final static String VIDEOT_LANG_OUT = "video_lang_out";

    public static final String CONV_TRANS_CACHE = "conv_trans_cache";


    public static final String MT_LANG_IN = "mt_lang_in";
    public static final String MT_LANG_OUT = "mt_lang_out";

    public static final String MT_PLAY_TYPE = "mt_play_type";

    // 同声传译
    public static final String SI_LANG_IN = "si_lang_in";
    public static final String SI_LANG_OUT = "si_lang_out";

    public static final String SI_RECORD_TIME = "si_record_time";

    public static final String SIMUL_INTERP_CACHE = "simul_interp_cache";

    public final static String FT_LANG_IN = "ft_lang_in";
    public final static String FT_LANG_OUT = "ft_lang_out";
    public final static String FREE_TALK_CACHE = "free_talk_cache";
    public final static String VOICE_TRANS_CACHE = "voice_trans_cache";

    public final static String CURRENT_AI_DEEPSEEK_ROLE = "current_ai_deepseek_role";
    public final static String AI_DEEPSEEK_USER_DESC = "ai_deepseek_user_desc";

    // 是否是联网搜索
    public static final String IS_DEEPSEEK_NET_SEARCH = "is_deepseek_net_search";

    // 联网搜索默认值
    public static final boolean DEEPSEEK_NET_SEARCH_DEFAULT = false;

    // 默认角色
    public static final int AI_DEEPSEEK_ROLE_DEFAULT = DeepSeekRolePreset.FOREST_MEOW.getId();

    /**
     * 获取授权校验SP Key
     */
    public static String getLicenseSpKey(String macCode) {
        // Appends macCode.hashCode() in decimal; for example, "a" hashes to 97, giving the key
        // "license_validate97". Hashes can be negative, which puts a minus sign in the key. Two
        // mac codes with equal hashes share one entry, and a null macCode throws
        // NullPointerException.
        return LICENSE_SP_KEY + macCode.hashCode();
    }

    /**
     * 获取授权列表SP Key
     */
    public static String getLicenseSpList(String macCode) {
        // Same scheme as getLicenseSpKey with the license_list prefix, so for one macCode every
        // license key ends in the same number.
        return LICENSE_SP_LIST + macCode.hashCode();
    }

    public static String getLicenseSpType(String macCode) {
        return LICENSE_SP_TYPE + macCode.hashCode();
    }

    public static String getLicenseSpActiveTime(String macCode) {
        return LICENSE_SP_ACTIVE_TIME + macCode.hashCode();
    }

    public static String getLicenseSpCallTransType(String macCode) {
        return LICENSE_SP_CALLTRANS_TYPE + macCode.hashCode();
    }

    public static String getLicenseSpAiPlatform(String macCode) {
        return LICENSE_SP_AI_PLATFORM + macCode.hashCode();
    }

    public static String getLicenseSpExpires(String macCode) {
        return LICENSE_SP_EXPIRES + macCode.hashCode();
    }

    private static final String USER_DISCOUNT_SP_KEY = "user_discount";
    public static String getUserDiscount(String uid) {
        // USER_DISCOUNT_SP_KEY is private, so this method is the only way to form the key; a null
        // uid throws NullPointerException.
        return USER_DISCOUNT_SP_KEY + uid.hashCode();
    }


    // 用量上报相关
    public static final String USAGE_REPORT_ACCOUNT = "payment_user_account";
    private static final String USAGE_REPORT_TOKEN_PREFIX = "payment_user_token_";

    /**
     * 获取用量上报Token的SP Key
     */
    public static String getUsageReportTokenKey(String account) {
        // Unlike the hashed keys, the account is appended as is; for example, "abc" gives
        // "payment_user_token_abc", and a null account gives "payment_user_token_null" through
        // string concatenation rather than an exception.
        return USAGE_REPORT_TOKEN_PREFIX + account;
    }

    // 试用额度相关
    public static final String GRANT_TRIAL_QUOTA_PREFIX = "grant_trial_quota_";

    /**
     * 获取试用额度发放标记的SP Key
     */
    public static String getGrantTrialQuotaKey(String licenseData) {
        // Hashes the whole license string, so a change to the license text, even one character,
        // usually gives a different key and therefore a fresh, unset trial-grant flag.
        return GRANT_TRIAL_QUOTA_PREFIX + licenseData.hashCode();
    }
}
