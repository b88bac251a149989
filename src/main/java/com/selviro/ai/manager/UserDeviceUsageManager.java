/*
 * Keeps per-account registration state and per-device quota data for metered features. An account
 * string built from user info is stored through SpUtil. While that account has no token, it is
 * registered with the usage service, and the returned token is saved under a key specific to the
 * account. Quota data (usage, thresholds, billing model) comes either from fetchDeviceUsage or
 * from UsageStatisticsManager after an accepted upload, and is cached in memory by device MAC.
 * checkDeviceUsage reads that cache to send callers to pass, pay or fail. A separate flow asks the
 * server for a trial quota once per license and remembers a success in storage.
 */
package com.selviro.ai.manager;

import com.selviro.ai.api.UsageReportApi;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.DeviceUsageInfo;
import com.selviro.ai.data.response.GrantTrialQuotaResponse;
import com.selviro.ai.data.response.UsageInfoResponse;
import com.selviro.ai.data.response.UserInfo;
import com.selviro.ai.data.response.UserRegisteredResponse;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 用户账号设备使用信息管理器
 */
public class UserDeviceUsageManager {

    private static final String TAG = "UserUsageManager";

    /**
     * Held in memory only, so it is empty after the process starts until a fetch or an upload
     * response fills it.
     */
    private final Map<String, DeviceUsageInfo> deviceUsageInfoMap = new HashMap<>();
    /**
     * Time of the last fetch in milliseconds, or 0 before the first one; fetchDeviceUsageLimit
     * uses it to debounce calls.
     */
    private long lastFetchTime = 0;

    private UserDeviceUsageManager() {
    }

    /**
     * Holder idiom: JVM class initialization creates the single instance lazily and only once.
     */
    private static final class SingleTon {
        private static final UserDeviceUsageManager instance = new UserDeviceUsageManager();
    }

    public static UserDeviceUsageManager getInstance() {
        return UserDeviceUsageManager.SingleTon.instance;
    }

    /**
     * Returns an empty string when no account has been stored yet.
     */
    public String getAccount() {
        return SpUtil.getInstance().getString("payment_user_account", "");
    }

    /**
     * Tokens are stored per account, so switching accounts picks up that account's own token. An
     * empty or null account gives "" without reading storage.
     */
    public String getToken(String account) {
        if (StringUtil.isNullOrEmpty(account)) return "";
        return SpUtil.getInstance().getString(SpConstant.getUsageReportTokenKey(account), "");
    }

    public String getToken() {
        return getToken(getAccount());
    }

    /**
     * The account format depends on which field is set, checked in this order:
     * areaCode-userName#uid, then email#uid, then openId#uid. If none is set, nothing changes. For
     * example, area code 44, user name 7000 and uid u1 give "44-7000#u1".
     */
    public void setUserInfo(UserInfo info) {
        if (info != null) {
            String uid = info.getUid();
            if (!StringUtil.isNullOrEmpty(info.getUserName())) {
                setAccount(info.getAreaCode() + "-" + info.getUserName() + "#" + uid);
            } else if (!StringUtil.isNullOrEmpty(info.getEmail())) {
                setAccount(info.getEmail() + "#" + uid);
            } else if (!StringUtil.isNullOrEmpty(info.getOpenId())) {
                setAccount(info.getOpenId() + "#" + uid);
            }
        }
    }

    public void setAccount(String account) {
        if (StringUtil.isNullOrEmpty(account)) return;
        // The account is written when it differs from the stored one or has no token yet; an
        // unchanged account that already has a token is left alone. Registration starts only when
        // the token is missing.
        if (!StringUtil.isEqual(getAccount(), account) || StringUtil.isNullOrEmpty(getToken(account))) {
            SpUtil.getInstance().putString("payment_user_account", account);
            if (StringUtil.isNullOrEmpty(getToken(account))) {
                registerIfNeeded();
            }
        }
    }

    /**
     * 注册/获取 token：用当前账号注册，成功保存 token，失败不处理
     */
    public void registerIfNeeded() {
        // The account is captured here and used as the storage key inside the callback, so the
        // token is saved for this account even if the current account changes while the request is
        // in flight.
        final String account = getAccount();
        if (StringUtil.isNullOrEmpty(account)) {
            LogUtil.warn(TAG, "registerIfNeeded skipped: account empty");
            return;
        }
        if (!StringUtil.isNullOrEmpty(getToken(account))) {
            LogUtil.debug(TAG, "registerIfNeeded skipped: token already exists for account=" + account);
            return;
        }

        // 解析mobile：account格式："areaCode-phone#uid" 或 "email#uid"
        String mobile = account.split("#")[0];
        if (!mobile.contains("-") || mobile.contains("@")) {
            mobile = null;
        }

        LogUtil.debug(TAG, "registerIfNeeded: account=" + account + ", mobile=" + mobile);

        Call<UserRegisteredResponse> call = StringUtil.isNullOrEmpty(mobile)
                ? UsageReportApi.create().isUserRegistered(account)
                : UsageReportApi.create().isUserRegistered(account, mobile);

        call.enqueue(new retrofit2.Callback<>() {
            @Override
            public void onResponse(Call<UserRegisteredResponse> call, Response<UserRegisteredResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    LogUtil.error(TAG, "isUserRegistered failed: " + response);
                    return;
                }
                UserRegisteredResponse data = response.body();
                // Only code 200 with a non-empty token stores anything. Every other outcome leaves
                // the account without a token, so a later setAccount or registerIfNeeded call
                // tries again.
                if (data.getCode() != 200) {
                    LogUtil.error(TAG, "isUserRegistered code=" + data.getCode() + ", msg=" + data.getMsg());
                    return;
                }
                if (data.getData() != null && !StringUtil.isNullOrEmpty(data.getData().getToken())) {
                    SpUtil.getInstance().putString(SpConstant.getUsageReportTokenKey(account), data.getData().getToken());
                    LogUtil.info(TAG, "isUserRegistered ok, account=" + account + ", token saved");
                }
            }

            @Override
            public void onFailure(Call<UserRegisteredResponse> call, Throwable t) {
                LogUtil.error(TAG, "isUserRegistered onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * 安全版设备使用检查：检查失败时允许通过
     */
    public void checkDeviceUsageSafe(int featureId, SafeDeviceUsageCallback callback) {
        // The Safe callback turns onFail into onPass, so the one failing path here (no cached info
        // for this device) still lets the feature run.
        checkDeviceUsage(featureId, callback);
    }

    private void checkDeviceUsage(int featureId, IDeviceUsageCallback callback) {
        // Only auth type 3 is checked against the quota; any other type passes at once.
        if (AuthManager.getInstance().getAuthType() != 3) {
            callback.onPass();
            return;
        }

        // This ID is the same value sent as mac in fetchDeviceUsage and in usage uploads, and the
        // cache is keyed by the MAC the server returns.
        final String deviceId = AuthHub.getInstance().getDeviceId();
        if (StringUtil.isNullOrEmpty(deviceId)) {
            callback.onPass();
            return;
        }

        // The entry is missing until a fetch or upload response has been cached for this device.
        DeviceUsageInfo deviceUsageInfo = deviceUsageInfoMap.get(deviceId);
        if (deviceUsageInfo == null) {
            callback.onFail(1, "deviceUsageInfo empty");
            return;
        }

        // billingModel 为 0 时直接放行
        if (deviceUsageInfo.getBillingModel() == 0) {
            LogUtil.warn(TAG, "checkDeviceUsage: license expired, expiresAt=" + deviceUsageInfo.getLicenseExpiresAt());
            callback.onPass();
            return;
        }

        boolean isUsedUp;
        // The feature ID decides which usage and threshold pair is compared, with duration IDs
        // tried first; IDs in no group pass. A negative threshold always leaves isUsedUp false.
        if (isDurationFeature(featureId)) {
            isUsedUp = deviceUsageInfo.getDurationThreshold() >= 0 && deviceUsageInfo.getDurationUsage() <= deviceUsageInfo.getDurationThreshold();
        } else if (isTokenFeature(featureId)) {
            isUsedUp = deviceUsageInfo.getTokenThreshold() >= 0 && deviceUsageInfo.getTokenUsage() <= deviceUsageInfo.getTokenThreshold();
        } else if (isPhotoFeature(featureId)) {
            isUsedUp = deviceUsageInfo.getPhotoThreshold() >= 0 && deviceUsageInfo.getPhotoUsage() <= deviceUsageInfo.getPhotoThreshold();
        } else {
            callback.onPass();
            return;
        }

        if (isUsedUp) {
            LogUtil.warn(TAG, "checkDeviceUsage: usage exceeded, featureId=" + featureId + ", info=" + deviceUsageInfo);
            callback.onNeedPay();
        } else {
            callback.onPass();
        }
    }

    /**
     * 获取用户设备信息（防抖 + 功能开关控制）
     */
    public void fetchDeviceUsageLimit() {
        // Debounce: a call within 1000 ms of the last fetch is skipped. For example, with the last
        // fetch at 5000 ms, a call at 5600 ms returns here.
        if (lastFetchTime > 0 && System.currentTimeMillis() - lastFetchTime < 1000) {
            LogUtil.debug(TAG, "fetchDeviceUsageLimit: skip");
            return;
        }
        if (!SettingsManager.getInstance().isUseMsTranslation()) return;

        fetchDeviceUsage();
        // Set only after the setting check passes, so calls made while the setting is off do not
        // reset the window. It is still set when fetchDeviceUsage returns early because there is
        // no token.
        lastFetchTime = System.currentTimeMillis();
    }

    /**
     * Identifiers are read from AuthHub on every call, so the request carries the current device
     * values.
     */
    public void fetchDeviceUsage() {
        fetchDeviceUsage(
                AuthHub.getInstance().getDeviceCid(),
                AuthHub.getInstance().getDeviceBid(),
                AuthHub.getInstance().getDevicePid(),
                AuthHub.getInstance().getDeviceId()
        );
    }

    private void fetchDeviceUsage(String cid, String bid, String pid, String mac) {
        // No request is made until the current account has a token.
        if (StringUtil.isNullOrEmpty(getToken())) {
            LogUtil.warn(TAG, "fetchDeviceUsage: token empty");
            return;
        }

        UsageReportApi.create()
                .getDeviceUsage(cid, bid, pid, mac)
                .enqueue(new retrofit2.Callback<>() {
                    @Override
                    public void onResponse(Call<UsageInfoResponse> call, Response<UsageInfoResponse> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            LogUtil.error(TAG, "getDeviceUsage response not successful");
                            return;
                        }

                        UsageInfoResponse data = response.body();
                        UsageInfoResponse.Data deviceInfo = data.getData();
                        // A missing data or device block is logged with the server's code and
                        // message, and nothing is cached.
                        if (deviceInfo == null || deviceInfo.getDevice() == null) {
                            LogUtil.error(TAG, "getDeviceUsage code=" + data.getCode() + ", msg=" + data.getMsg());
                            return;
                        }

                        LogUtil.info(TAG, "User usage fetched " + deviceInfo);

                        // Replaces the cached entry for the MAC in the response; checkDeviceUsage
                        // then reads this new entry.
                        updateDeviceUsageInfo(
                                deviceInfo.getDevice().getDeviceId(),
                                deviceInfo.getDevice().getMac(),
                                deviceInfo.getDevice().getDeviceName(),
                                deviceInfo.getUsage().getDurationUsage(),
                                deviceInfo.getUsage().getTokenUsage(),
                                deviceInfo.getUsage().getPhotoUsage(),
                                deviceInfo.getThreshold().getDurationThreshold(),
                                deviceInfo.getThreshold().getTokenThreshold(),
                                deviceInfo.getThreshold().getPhotoThreshold(),
                                deviceInfo.getBilling().getBillingModel(),
                                deviceInfo.getBilling().getLicenseExpiresAt()
                        );
                    }

                    @Override
                    public void onFailure(Call<UsageInfoResponse> call, Throwable t) {
                        LogUtil.error(TAG, "getDeviceUsage onFailure: " + t.getMessage());
                    }
                });
    }

    public void updateDeviceUsageInfo(int deviceId, String deviceMac, String deviceName,
                                      int durationUsage, int tokenUsage, int photoUsage,
                                      int durationThreshold, int tokenThreshold, int photoThreshold,
                                      int billingModel, long licenseExpiresAt) {
        DeviceUsageInfo info = new DeviceUsageInfo(deviceId, deviceMac, deviceName, durationUsage, tokenUsage, photoUsage,
                durationThreshold, tokenThreshold, photoThreshold, billingModel, licenseExpiresAt);
        // Keyed by MAC, not by deviceId, so a newer response for the same MAC overwrites the older
        // entry.
        deviceUsageInfoMap.put(deviceMac, info);
    }

    public void checkAndGrantTrialQuota(IBindResultCallback callback) {
        // Checks run in this order: token, device authorization, license, then the per-license
        // granted flag. Each of the first three failures reports code 1 to the callback without a
        // request.
        if (StringUtil.isNullOrEmpty(getToken())) {
            LogUtil.warn(TAG, "Grant trial quota skipped: token is empty");
            callback.onFail(1, "token is empty");
            return;
        }

        // 检查设备是否已授权
        if (!AuthManager.getInstance().isAuth()) {
            LogUtil.warn(TAG, "Grant trial quota skipped: device not authenticated");
            callback.onFail(1, "device not authenticated");
            return;
        }

        // 获取 license，判断是否为空
        String license = AuthManager.getInstance().getLicense();
        if (StringUtil.isNullOrEmpty(license)) {
            LogUtil.warn(TAG, "Grant trial quota skipped: license is empty");
            callback.onFail(1, "license is empty");
            return;
        }

        // 避免重复授予同一个 license 的试用包
        String spKey = SpConstant.getGrantTrialQuotaKey(license);
        // A license that was already granted reports success without a request; clearLicenseCache
        // removes this flag so a new attempt can be made.
        if (SpUtil.getInstance().getBoolean(spKey, false)) {
            LogUtil.debug(TAG, "Trial quota already granted for license: " + license);
            callback.onSuccess();
            return;
        }

        final String cid = AuthHub.getInstance().getDeviceCid();
        final String bid = AuthHub.getInstance().getDeviceBid();
        final String pid = AuthHub.getInstance().getDevicePid();
        final String mac = AuthHub.getInstance().getDeviceId();
        final String deviceName = AuthHub.getInstance().getDeviceName();
        final String aesKey = AuthHub.getInstance().getAuthBid();
        final String aesIv = AuthHub.getInstance().getAuthPid();
        final int licenseExpires = AuthHub.getInstance().getLicenseExpires();

        LogUtil.debug(TAG, "Attempting to grant trial quota...");

        UsageReportApi.create()
                .grantTrialQuota("1", cid, bid, pid, mac, license, aesKey, aesIv, deviceName, licenseExpires)
                .enqueue(new retrofit2.Callback<>() {
                    @Override
                    public void onResponse(Call<GrantTrialQuotaResponse> call, Response<GrantTrialQuotaResponse> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            LogUtil.error(TAG, "Grant trial quota failed: " + response);
                            callback.onFail(1, "request fail");
                            return;
                        }

                        GrantTrialQuotaResponse data = response.body();
                        LogUtil.info(TAG, "Grant trial quota response: code=" + data.getCode() + ", msg=" + data.getMsg());

                        GrantTrialQuotaResponse.Data responseData = data.getData();
                        // The grant counts as a success when the delivered flag is set or the
                        // server returns code 104004 or 104002. In each of these cases the flag is
                        // stored for this license, the callback succeeds, and usage is fetched
                        // again to refresh the cached quota.
                        if ((responseData != null && responseData.isIs_delivered())
                                || data.getCode() == 104004 || data.getCode() == 104002) {
                            SpUtil.getInstance().putBoolean(spKey, true);
                            LogUtil.info(TAG, "Trial quota granted successfully, saved to SP");
                            callback.onSuccess();
                            fetchDeviceUsage();
                        } else {
                            LogUtil.warn(TAG, "Grant trial quota failed: " + data.getMsg());
                            // Any other response passes the server's own code and message to the
                            // caller and leaves the flag unset, so a later call sends the request
                            // again.
                            callback.onFail(data.getCode(), data.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<GrantTrialQuotaResponse> call, Throwable t) {
                        LogUtil.error(TAG, "Grant trial quota onFailure: " + t.getMessage());
                    }
                });
    }

    private static boolean isDurationFeature(int featureId) {
        return featureId == 1
                || featureId == 2
                || featureId == 3
                || featureId == 4
                || featureId == 12
                || featureId == 9
                || featureId == 10
                || featureId == 8;
    }

    private static boolean isPhotoFeature(int featureId) {
        return featureId == 7;
    }

    private static boolean isTokenFeature(int featureId) {
        return featureId == 6 || featureId == 5;
    }

    /**
     * checkDeviceUsage calls exactly one of these methods per check.
     */
    public interface IDeviceUsageCallback {
        void onNeedPay();
        void onFail(int errorCode, String msg);
        void onPass();
    }

    public interface IBindResultCallback {
        void onFail(int errorCode, String msg);
        void onSuccess();
    }

    /**
     * Maps a failed check to onPass; subclasses only need to supply onNeedPay and onPass.
     */
    public abstract static class SafeDeviceUsageCallback implements IDeviceUsageCallback {
        @Override
        public void onFail(int errorCode, String msg) {
            onPass();
        }
    }

    /**
     * Removes the per-license granted flag, so the next checkAndGrantTrialQuota call for that
     * license sends a request again.
     */
    public void clearLicenseCache(String license) {
        SpUtil.getInstance().remove(SpConstant.getGrantTrialQuotaKey(license));
    }
}
