/*
 * Keeps the usage account and its per-account token in SpUtil preferences, registers the account
 * with the usage service when no token is stored, and holds the latest usage figures in memory.
 * setAccount stores the account and, if that account has no token, calls registerIfNeeded; on
 * success that saves the token and then calls fetchAndCacheUsage to fill the cache.
 * checkUsageBeforeFeature maps a feature id to a usage type and compares the cached figures, while
 * updateUsageFromReportingResponse patches the cache from usage reports. The cache lives only in
 * the singleton's memory, so it stays empty until one of these paths fills it.
 */
package com.selviro.ai.manager;

import com.selviro.ai.api.UsageReportApi;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.response.UserRegisteredResponse;
import com.selviro.ai.data.response.UserUsageResponse;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用量上报共用信息管理器（账号/token/用量信息）
 */
public class UserUsageManager {
    private static final String TAG = "UserUsageManager";

    /**
     * Null until the first successful fetch or report update; while it is null, checks let every
     * feature through.
     */
    private UserUsageResponse.Data cachedUsageData; // 缓存的用量数据（内存）

    private UserUsageManager() {}

    /**
     * Holder class: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static final class SingleTon {
        private static final UserUsageManager instance = new UserUsageManager();
    }

    public static UserUsageManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * 获取当前使用的账号（邮箱或手机号）
     */
    public String getAccount() {
        // Returns an empty string, not null, when no account was stored, so callers test it with
        // isNullOrEmpty.
        return SpUtil.getInstance().getString("payment_user_account", "");
    }

    /**
     * 获取当前账号的 token
     */
    public String getToken(String account) {
        if (StringUtil.isNullOrEmpty(account)) {
            return "";
        }
        // Tokens are keyed per account, so switching accounts keeps each account's token, and
        // returning to an earlier account reuses it.
        return SpUtil.getInstance().getString(SpConstant.getUsageReportTokenKey(account), "");
    }

    /**
     * 获取缓存的 token（基于当前账号）
     */
    public String getToken() {
        return getToken(getAccount());
    }

    /**
     * 设置账号（邮箱或手机号）
     */
    public void setAccount(String account) {
        if (StringUtil.isNullOrEmpty(account)) {
            return;
        }
        // Writes when the account changed or when the same account still lacks a token; an
        // unchanged account that already has a token is a no-op.
        if (!StringUtil.isEqual(getAccount(), account) || StringUtil.isNullOrEmpty(getToken(account))) {
            SpUtil.getInstance().putString("payment_user_account", account);
            // registerIfNeeded reads the account back from preferences, so the write above must
            // come first.
            if (StringUtil.isNullOrEmpty(getToken(account))) {
                registerIfNeeded();
            }
        }
    }

    /**
     * 注册用户（如果 token 不存在）
     * 同时获取用量信息
     */
    public void registerIfNeeded() {
        String account = getAccount();
        if (StringUtil.isNullOrEmpty(account)) {
            LogUtil.warn(TAG, "registerIfNeeded skipped: account empty");
            return;
        }

        if (!StringUtil.isNullOrEmpty(getToken(account))) {
            LogUtil.debug(TAG, "registerIfNeeded skipped: token already exists for account=" + account);
            return;
        }

        // The account format picks the request. With a dash, the part after the first dash is the
        // phone number, so "x-123" gives "123". Exactly eleven digits are used whole. Anything
        // else, such as an email, sends the account alone.
        String phoneNumber = null;
        if (account.contains("-")) {
            phoneNumber = account.substring(account.indexOf("-") + 1);
        } else if (StringUtil.isMatch(account, "^\\d{11}$")) {
            phoneNumber = account;
        }

        Call<UserRegisteredResponse> call = StringUtil.isNullOrEmpty(phoneNumber)
                ? UsageReportApi.create().isUserRegistered(account)
                : UsageReportApi.create().isUserRegistered(phoneNumber, account);

        // Runs asynchronously: the method returns before the token exists, so a caller cannot read
        // getToken right after calling it.
        call.enqueue(new Callback<UserRegisteredResponse>() {
            @Override
            public void onResponse(Call<UserRegisteredResponse> call, Response<UserRegisteredResponse> response) {
                // An HTTP failure, an empty body or a body code other than 200 only logs, with no
                // retry; the next setAccount or registerIfNeeded call tries again while the token
                // is still empty.
                if (!response.isSuccessful() || response.body() == null) {
                    LogUtil.error(TAG, "isUserRegistered failed: " + response);
                    return;
                }

                UserRegisteredResponse body = response.body();
                if (body.getCode() != 200) {
                    LogUtil.error(TAG, "isUserRegistered code=" + body.getCode() + ", msg=" + body.getMsg());
                    return;
                }

                // Saves the token under the account captured when the request started, even if the
                // stored account changed in the meantime.
                if (body.getData() != null && !StringUtil.isNullOrEmpty(body.getData().getToken())) {
                    SpUtil.getInstance().putString(SpConstant.getUsageReportTokenKey(account), body.getData().getToken());
                    LogUtil.info(TAG, "isUserRegistered ok, account=" + account + ", token saved");

                    // 注册成功后获取用量信息
                    fetchAndCacheUsage();
                }
            }

            @Override
            public void onFailure(Call<UserRegisteredResponse> call, Throwable t) {
                LogUtil.error(TAG, "isUserRegistered onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * 获取用户用量
     */
    public void getUserUsage(Callback<UserUsageResponse> callback) {
        // Creates a fresh API instance per call and hands the result straight to the caller's
        // callback, without touching the cache.
        UsageReportApi.create().getUserUsage().enqueue(callback);
    }

    /**
     * 获取并缓存用量数据
     */
    private void fetchAndCacheUsage() {
        getUserUsage(new Callback<UserUsageResponse>() {
            @Override
            public void onResponse(Call<UserUsageResponse> call, Response<UserUsageResponse> response) {
                // Only a successful response with code 200 and data replaces the cache; anything
                // else keeps the old figures.
                if (response.isSuccessful() && response.body() != null) {
                    UserUsageResponse body = response.body();
                    if (body.getCode() == 200 && body.getData() != null) {
                        updateUsageFromResponse(body);
                        LogUtil.info(TAG, "User usage fetched and cached");
                    }
                }
            }

            @Override
            public void onFailure(Call<UserUsageResponse> call, Throwable t) {
                LogUtil.error(TAG, "getUserUsage failed: " + t.getMessage());
            }
        });
    }

    /**
     * 从用量查询的响应更新缓存
     */
    public void updateUsageFromResponse(UserUsageResponse response) {
        // Null input keeps the existing cache rather than clearing it.
        if (response == null || response.getData() == null) {
            return;
        }
        // 缓存到内存中
        cachedUsageData = response.getData();
        LogUtil.debug(TAG, "Usage cache updated in memory");
    }

    /**
     * 获取缓存的用量数据
     */
    private UserUsageResponse.Data getCachedUsage() {
        return cachedUsageData;
    }

    /**
     * 根据功能ID获取usage_type
     * @param featureId 功能ID
     * @return usage_type (duration/token/photo)
     */
    public String getUsageTypeForFeature(String featureId) {
        // Uses a fixed mapping: page and use ids of speech features count time, image chat counts
        // photos, and text and chat features count tokens; unknown ids return null and are not
        // metered.
        if (StringUtil.isNullOrEmpty(featureId)) {
            return null;
        }
        if (featureId.equals("voice_translation_page")
                || featureId.equals("voice_translation_use")
                || featureId.equals("conv_trans_page")
                || featureId.equals("conv_trans_use")
                || featureId.equals("simul_interp_page")
                || featureId.equals("simul_interp_use")
                || featureId.equals("free_talk_page")
                || featureId.equals("free_talk_use")
                || featureId.equals("call_trans_page")
                || featureId.equals("call_trans_use")
                || featureId.equals("record_summary_page")
                || featureId.equals("record_summary_use_local")
                || featureId.equals("record_summary_use_realtime")) {
            return "duration";
        } else if (featureId.equals("ai_chat_image_page")
                || featureId.equals("ai_chat_image_use")) {
            return "photo";
        } else if (featureId.equals("machine_translation_page")
                || featureId.equals("machine_translation_use")
                || featureId.equals("ai_chat_page")
                || featureId.equals("ai_chat_use")
                || featureId.equals("deepseek_page")
                || featureId.equals("deepseek_use")
                || featureId.equals("voice_assistant_use")) {
            return "token";
        }
        return null;
    }

    /**
     * 检查用量余额是否足够
     * @param featureId 功能ID
     * @return ErrorMsg 如果用量不足则返回错误信息，否则返回 null
     */
    public ErrorMsg checkUsageBeforeFeature(String featureId) {
        String usageType = getUsageTypeForFeature(featureId);
        if (StringUtil.isNullOrEmpty(usageType)) {
            // 不需要检查用量的功能
            return null;
        }

        // A missing cache fails open, so no feature is blocked before the first usage fetch or
        // report.
        UserUsageResponse.Data usageData = getCachedUsage();
        if (usageData == null) {
            // 没有缓存数据，返回 null 允许调用
            LogUtil.warn(TAG, "Usage cache is empty, allowing feature usage");
            return null;
        }

        // With zero defaults, an unmatched type would fall to the threshold check and pass, but
        // getUsageTypeForFeature only yields the three handled types.
        long usedAmount = 0;
        long thresholdAmount = 0;
        int errorCode = 0;

        switch (usageType) {
            case "duration":
                // The error codes tell the type apart: 1001 for duration, 1002 for token, 1003 for
                // photo.
                usedAmount = usageData.getDuration_usage();
                thresholdAmount = usageData.getDuration_threshold();
                errorCode = 1001;
                break;
            case "token":
                usedAmount = usageData.getToken_usage();
                thresholdAmount = usageData.getToken_threshold();
                errorCode = 1002;
                break;
            case "photo":
                usedAmount = usageData.getPhoto_usage();
                thresholdAmount = usageData.getPhoto_threshold();
                errorCode = 1003;
                break;
        }

        // 阈值不大于0时不做检查
        if (thresholdAmount <= 0) {
            return null;
        }

        // 检查是否低于阈值
        if (usedAmount < thresholdAmount) {
            // Example: duration usage 30 with threshold 60 gives code 1001 and a message saying 30
            // remain and 60 are needed; usage of 60 or more passes.
            String errorMsg = "用量不足，剩余" + usedAmount + "，需要" + thresholdAmount;
            LogUtil.warn(TAG, "Usage insufficient: " + errorMsg);
            return new ErrorMsg(TAG, errorCode, errorMsg);
        }

        return null;
    }

    /**
     * 根据用量上报的响应更新缓存
     * @param usageType usage_type类型（"duration"/"token"/"photo"）
     * @param remain 剩余用量
     * @param threshold 阈值
     */
    public void updateUsageFromReportingResponse(String usageType, long remain, long threshold) {
        // Fields not touched by this update keep their cached values, and a newly created Data
        // object starts from its own defaults.
        UserUsageResponse.Data usageData = getCachedUsage();
        if (usageData == null) {
            // 创建新的 Data 对象
            usageData = new UserUsageResponse.Data();
        }

        // 根据用量上报的 usage_type 和 remain 更新对应的缓存字段
        switch (usageType) {
            // Accepts both the type names and numeric report codes: 1 to 4 update duration, 5 and
            // 6 update tokens, and 7 updates photos. Other values change nothing, and a null
            // usageType makes the string switch throw NullPointerException.
            case "duration":
            case "1":
            case "2":
            case "3":
            case "4":
                // 时长用量
                usageData.setDuration_usage(remain);
                usageData.setDuration_threshold(threshold);
                break;
            case "token":
            case "5":
            case "6":
                // Token用量
                usageData.setToken_usage(remain);
                usageData.setToken_threshold(threshold);
                break;
            case "photo":
            case "7":
                // 照片用量
                usageData.setPhoto_usage(remain);
                usageData.setPhoto_threshold(threshold);
                break;
        }

        // Assigned even when nothing changed, so after any call that returns, the cache is
        // non-null and checkUsageBeforeFeature starts enforcing thresholds.
        cachedUsageData = usageData;
        LogUtil.debug(TAG, "Usage updated from reporting response: " + usageType + ", remain=" + remain);
    }
}
