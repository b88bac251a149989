/*
 * Keeps a per-account usage-report token and a cache of per-device usage and billing data, and
 * uses that cache to decide whether a metered feature may run or needs payment. An account string
 * derived from the user profile is saved in shared preferences; when it has no token,
 * registerIfNeeded first has KeyManager initialize the signing key and then asks the server
 * whether the account is registered, storing the returned token. With a token, fetchDeviceUsage
 * pulls usage, thresholds and billing model into deviceUsageInfoMap, which checkDeviceUsageSafe
 * reads synchronously. checkAndGrantTrialQuota requests a trial grant per license and records
 * success in preferences so it is not asked again.
 */
package com.selviro.claw.manager;

import com.selviro.claw.api.UsageReportApi;
import com.selviro.claw.constant.SpConstant;
import com.selviro.claw.data.DeviceUsageInfo;
import com.selviro.claw.data.response.GrantTrialQuotaResponse;
import com.selviro.claw.data.response.UsageInfoResponse;
import com.selviro.claw.data.response.UserInfo;
import com.selviro.claw.data.response.UserRegisteredResponse;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.SpUtil;
import com.selviro.claw.utils.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDeviceUsageManager {

    private static final String TAG = "UserUsageManager";

    // Map<MAC, DeviceUsageInfo>
    private final Map<String, DeviceUsageInfo> deviceUsageInfoMap = new HashMap<>();

    private long lastFetchTime = 0; // 上次获取设备使用信息时间
    /**
     * Accounts whose registration is in flight; a false return from add in registerIfNeeded stops
     * a second concurrent attempt. It is only touched while holding this instance's monitor, and
     * an entry is removed when key setup fails, when the post-key recheck aborts, or when the
     * registration request completes either way.
     */
    private final Set<String> pendingRegistrations = new HashSet<>();

    UserDeviceUsageManager() {
    }

    /**
     * Holder class: the JVM creates the single instance lazily, on the first getInstance call.
     */
    private static final class SingleTon {
        private static final UserDeviceUsageManager instance
                = new UserDeviceUsageManager();
    }

    public static UserDeviceUsageManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * Returns the empty string when no account has been saved, which the callers here treat as no
     * account.
     */
    public String getAccount() {
        return SpUtil.getInstance().getString("payment_user_account", "");
    }

    /**
     * The token is stored under a key derived from the account, so each account keeps its own
     * token across switches; an empty account returns an empty token without reading preferences.
     */
    public String getToken(String account) {
        if (StringUtil.isNullOrEmpty(account)) {
            return "";
        }
        return SpUtil.getInstance().getString(SpConstant.getUsageReportTokenKey(account), "");
    }

    public String getToken() {
        return getToken(getAccount());
    }

    /**
     * Builds the account from the first non-empty of user name (prefixed with area code and a
     * hyphen), email, open id and uuid, always followed by '#' and the uid; e.g. area code 1, user
     * name 5550100 and uid 7 give 1-5550100#7. If all four are empty nothing is saved.
     */
    public void setUserInfo(UserInfo userInfo) {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }
        if (userInfo == null) return;
        String uid = userInfo.getUid();

        if (!StringUtil.isNullOrEmpty(userInfo.getUserName())) {
            setAccount(userInfo.getAreaCode() + "-" + userInfo.getUserName() + "#" + uid);
        } else if (!StringUtil.isNullOrEmpty(userInfo.getEmail())) {
            setAccount(userInfo.getEmail() + "#" + uid);
        } else if (!StringUtil.isNullOrEmpty(userInfo.getOpenId())) {
            setAccount(userInfo.getOpenId() + "#" + uid);
        } else if (!StringUtil.isNullOrEmpty(userInfo.getUuid())) {
            setAccount(userInfo.getUuid() + "#" + uid);
        }
    }

    /**
     * Writes the account when it differs from the stored one or has no token yet, and starts
     * registration only when the token is missing; a changed account that already has a token is
     * saved without registering, and an unchanged one with a token is a no-op.
     */
    public void setAccount(String account) {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }
        if (StringUtil.isNullOrEmpty(account)) return;

        // 账号变化或尚无 token 时保存账号，并在缺少 token 时注册
        if (!StringUtil.isEqual(getAccount(), account) || StringUtil.isNullOrEmpty(getToken(account))) {
            SpUtil.getInstance().putString("payment_user_account", account);
            if (StringUtil.isNullOrEmpty(getToken(account))) {
                registerIfNeeded();
            }
        }
    }

    /**
     * Synchronized so the checks and the pending-set insertion happen atomically. The rest is
     * asynchronous: the signing key must be initialized before the registration request is sent,
     * and the pending entry is held until one of the callbacks releases it.
     */
    public synchronized void registerIfNeeded() {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }

        String account = getAccount();
        if (StringUtil.isNullOrEmpty(account)) {
            LogUtil.warn(TAG, "registerIfNeeded skipped: account empty");
            return;
        }

        if (!StringUtil.isNullOrEmpty(getToken(account))) {
            LogUtil.debug(TAG, "registerIfNeeded skipped: token already exists");
            return;
        }

        // A repeat call for the same account while its registration is pending returns here
        // without starting another.
        if (!pendingRegistrations.add(account)) {
            return;
        }

        KeyManager keys = KeyManager.getInstance();

        // Initialize the signing key first; the pending entry is released on every failure path.
        keys.checkInit(new KeyManager.IKeyCallback() {
            @Override
            public void onSuccess() {
                // Re-takes the same monitor and re-validates, since while the key was initializing
                // reporting may have been disabled, the saved account may have changed, or another
                // path may already have stored a token.
                synchronized (UserDeviceUsageManager.this) {
                    // Only the presence of a non-blank decrypted key is checked here; the key
                    // itself is not passed to registerAccount.
                    String decryptedKey = keys.getDecryptedKey("usage_pay_api_key");
                    if (!UsageReportingConfig.isEnabled()
                            || !account.equals(getAccount())
                            || !StringUtil.isNullOrEmpty(getToken(account))) {
                        pendingRegistrations.remove(account);
                        return;
                    }
                    if (decryptedKey == null || decryptedKey.trim().isEmpty()) {
                        pendingRegistrations.remove(account);
                        LogUtil.warn(TAG, "registerIfNeeded deferred: usage signing key unavailable");
                        return;
                    }
                    // The pending entry stays set after this call; registerAccount's network
                    // callbacks release it.
                    registerAccount(account);
                }
            }

            @Override
            public void onFail() {
                // Releasing the entry lets a later registerIfNeeded call retry this account.
                registrationFinished(account);
                LogUtil.warn(TAG, "registerIfNeeded deferred: key initialization failed");
            }
        });

    }

    /**
     * Synchronized so removal uses the same monitor as the add in registerIfNeeded.
     */
    private synchronized void registrationFinished(String account) {
        pendingRegistrations.remove(account);
    }

    private void registerAccount(String account) {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }
        // Only the part before the first '#' is examined; e.g. 1-5550100#7 gives 1-5550100, which
        // has a hyphen and at most 16 characters, so that whole string is sent as the area-code
        // argument. A prefix without a hyphen, or longer than 16, uses the single-argument
        // request.
        String tmp = account.split("#")[0];
        String areaCode = null;
        // 形如 "区号-号码" 的手机号账号
        if (tmp.contains("-") && tmp.length() <= 16) {
            areaCode = tmp;
        }

        LogUtil.debug(TAG, "registerIfNeeded: signing key ready");
        Call<UserRegisteredResponse> call = StringUtil.isNullOrEmpty(areaCode) ?
                UsageReportApi.create().isUserRegistered(account) :
                UsageReportApi.create().isUserRegistered(account, areaCode);

        // Both outcomes release the pending entry first, so a failed or rejected request leaves
        // the account free for another attempt on the next registerIfNeeded call.
        call.enqueue(new Callback<UserRegisteredResponse>() {
            @Override
            public void onResponse(Call<UserRegisteredResponse> call,
                                   Response<UserRegisteredResponse> response) {
                registrationFinished(account);
                if (!response.isSuccessful() || response.body() == null) {
                    LogUtil.error(TAG, "isUserRegistered failed: " + response);
                    return;
                }

                UserRegisteredResponse body = response.body();
                if (body.getCode() != 200) {
                    LogUtil.error(TAG, "isUserRegistered code=" + body.getCode() + ", msg=" + body.getMsg());
                    return;
                }

                // A code-200 reply without a token stores nothing, so the next registerIfNeeded
                // call will try to register again.
                if (body.getData() != null && !StringUtil.isNullOrEmpty(body.getData().getToken())) {
                    SpUtil.getInstance().putString(SpConstant.getUsageReportTokenKey(account), body.getData().getToken());
                    LogUtil.info(TAG, "isUserRegistered ok, token saved");
                }
            }

            @Override
            public void onFailure(Call<UserRegisteredResponse> call, Throwable t) {
                registrationFinished(account);
                LogUtil.error(TAG, "isUserRegistered onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Outcome of a usage check; checkDeviceUsage calls exactly one of these per check,
     * synchronously.
     */
    public interface IDeviceUsageCallback {
        void onPass();
        void onNeedPay();
        void onFail(int code, String msg);
    }

    public interface IBindResultCallback {
        void onSuccess();
        void onFail(int code, String msg);
    }

    /**
     * Turns every failure into onPass, so a missing cache entry still lets the feature run unless
     * a subclass overrides onFail.
     */
    public abstract static class SafeDeviceUsageCallback implements IDeviceUsageCallback {
        @Override
        public void onFail(int code, String msg) {
            onPass();
        }
    }

    /**
     * Runs on the caller's thread and makes no network call; it reads only what fetchDeviceUsage
     * last cached.
     */
    public void checkDeviceUsageSafe(int featureId, SafeDeviceUsageCallback callback) {
        checkDeviceUsage(featureId, callback);
    }

    private void checkDeviceUsage(int featureId, IDeviceUsageCallback callback) {
        if (!UsageReportingConfig.isEnabled()) {
            callback.onPass();
            return;
        }

        // Only auth types 3 and 4 are metered; every other type passes without consulting the
        // cache.
        int authType = AuthManager.getInstance().getAuthType();
        if (authType != 3 && authType != 4) {
            callback.onPass();
            return;
        }

        String macAddress = AuthManager.getInstance().getDeviceId();
        if (StringUtil.isNullOrEmpty(macAddress)) {
            callback.onPass();
            return;
        }

        DeviceUsageInfo deviceUsageInfo = deviceUsageInfoMap.get(macAddress);

        // Nothing cached for this device yet is reported as a failure, which
        // SafeDeviceUsageCallback turns into a pass.
        if (deviceUsageInfo == null) {
            callback.onFail(-1, "deviceUsageInfo empty");
            return;
        }

        // 按计费模式判定
        if (deviceUsageInfo.getBillingModel() == 0) {
            // Billing model 0 passes whatever the usage figures; the warning only records the
            // stored expiry value.
            LogUtil.warn(TAG, "checkDeviceUsage: license expired, expiresAt=" + deviceUsageInfo.getLicenseExpiresAt());
            callback.onPass();
            return;
        }

        // Groups are tested in the order duration, token, photo and their id sets are disjoint; an
        // id in none of them leaves needPay false and passes. In each group a negative threshold
        // also leaves needPay false.
        boolean needPay = false;
        if (isDurationFeature(featureId)) {
            needPay = deviceUsageInfo.getDurationThreshold() >= 0
                    && deviceUsageInfo.getDurationUsage() <= deviceUsageInfo.getDurationThreshold();
        } else if (isTokenFeature(featureId)) {
            needPay = deviceUsageInfo.getTokenThreshold() >= 0
                    && deviceUsageInfo.getTokenUsage() <= deviceUsageInfo.getTokenThreshold();
        } else if (isPhotoFeature(featureId)) {
            needPay = deviceUsageInfo.getPhotoThreshold() >= 0
                    && deviceUsageInfo.getPhotoUsage() <= deviceUsageInfo.getPhotoThreshold();
        }

        if (needPay) {
            LogUtil.warn(TAG, "checkDeviceUsage: usage exceeded, featureId=" + featureId + ", info=" + deviceUsageInfo);
            callback.onNeedPay();
        } else {
            callback.onPass();
        }

    }

    /**
     * Allows at most one fetch per 10 seconds: with lastFetchTime at 0 the first call fetches, a
     * call 4 s after a fetch logs skip, and one 10 s or more later fetches again. The timestamp is
     * set whenever fetchDeviceUsage is invoked, even if it returns early for a missing token;
     * while isUseMsTranslation is false, calls do nothing and leave it unchanged.
     */
    public void fetchDeviceUsageLimit() {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }

        if (lastFetchTime <= 0
                || System.currentTimeMillis() - lastFetchTime >= 10 * 1000) {
            if (SettingsManager.getInstance().isUseMsTranslation()) {
                fetchDeviceUsage();
                lastFetchTime = System.currentTimeMillis();
            }
        } else {
            LogUtil.debug(TAG, "fetchDeviceUsageLimit: skip");
        }
    }

    /**
     * Bypasses the throttle; used by fetchDeviceUsageLimit and after a trial grant, gathering
     * device identifiers from SettingsManager and AuthManager at call time.
     */
    public void fetchDeviceUsage() {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }

        String cid = SettingsManager.getInstance().getDeviceCid();
        String bid = SettingsManager.getInstance().getDeviceBid();
        String pid = SettingsManager.getInstance().getDevicePid();
        String mac = AuthManager.getInstance().getDeviceId();

        fetchDeviceUsage(cid, bid, pid, mac);
    }

    private void fetchDeviceUsage(String cid, String bid, String pid, String mac) {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }

        // Requests need the current account's token; without one nothing is sent and the cache
        // keeps its previous contents.
        if (StringUtil.isNullOrEmpty(getToken())) {
            LogUtil.warn(TAG, "fetchDeviceUsage: token empty");
            return;
        }

        UsageReportApi.create().getDeviceUsage(cid, bid, pid, mac).enqueue(new Callback<UsageInfoResponse>() {
            @Override
            public void onResponse(Call<UsageInfoResponse> call, Response<UsageInfoResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    LogUtil.error(TAG, "getDeviceUsage response not successful");
                    return;
                }

                UsageInfoResponse body = response.body();
                UsageInfoResponse.Data data = body.getData();

                // The response code is not checked on this path; any body carrying device data
                // updates the cache.
                if (data != null && data.getDevice() != null) {
                    LogUtil.info(TAG, "User usage fetched " + data);
                    updateDeviceUsageInfo(data.getDevice().getDeviceId(),
                            data.getDevice().getMac(),
                            data.getDevice().getDeviceName(),
                            data.getUsage().getDurationUsage(),
                            data.getUsage().getTokenUsage(),
                            data.getUsage().getPhotoUsage(),
                            data.getThreshold().getDurationThreshold(),
                            data.getThreshold().getTokenThreshold(),
                            data.getThreshold().getPhotoThreshold(),
                            data.getBilling().getBillingModel(),
                            data.getBilling().getLicenseExpiresAt());

                } else {
                    LogUtil.error(TAG, "getDeviceUsage code=" + body.getCode() + ", msg=" + body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<UsageInfoResponse> call, Throwable t) {
                LogUtil.error(TAG, "getDeviceUsage onFailure: " + t.getMessage());
            }
        });


    }


    /**
     * Builds a new DeviceUsageInfo on each call.
     */
    public void updateDeviceUsageInfo(int deviceId,
                               String deviceMac,
                               String deviceName,
                               int durationUsage,
                               int tokenUsage,
                               int photoUsage,
                               int durationThreshold,
                               int tokenThreshold,
                               int photoThreshold,
                               int billingModel,
                               long licenseExpiresAt) {
        DeviceUsageInfo deviceUsageInfo = new DeviceUsageInfo(deviceId, deviceMac, deviceName, durationUsage, tokenUsage, photoUsage, durationThreshold,
                tokenThreshold, photoThreshold, billingModel, licenseExpiresAt);
        // Keyed by the mac reported by the server and replacing any earlier entry;
        // checkDeviceUsage looks up by AuthManager's device id, so the entry is used only when the
        // two strings match.
        deviceUsageInfoMap.put(deviceMac, deviceUsageInfo);
    }

    /**
     * Each early exit and each network outcome invokes the callback exactly once; with reporting
     * disabled it reports success without contacting the server.
     */
    public void checkAndGrantTrialQuota(IBindResultCallback callback) {
        if (!UsageReportingConfig.isEnabled()) {
            callback.onSuccess();
            return;
        }

        if (StringUtil.isNullOrEmpty(getToken())) {
            LogUtil.warn(TAG, "Grant trial quota skipped: token is empty");
            callback.onFail(-1, "token is empty");
            return;
        }

        if (!AuthManager.getInstance().isAuth()) {
            LogUtil.warn(TAG, "Grant trial quota skipped: device not authenticated");
            callback.onFail(-1, "device not authenticated");
            return;
        }

        String license = AuthManager.getInstance().getLicense();
        if (StringUtil.isNullOrEmpty(license)) {
            LogUtil.warn(TAG, "Grant trial quota skipped: license is empty");
            callback.onFail(-1, "license is empty");
            return;
        }

        // 检查 SP 中是否已成功赠送过试用名额
        String trialQuotaKey = SpConstant.getGrantTrialQuotaKey(license);
        // The flag is per license, so a different license triggers a new request, and
        // clearLicenseCache removes it to force one.
        boolean alreadyGranted = SpUtil.getInstance().getBoolean(trialQuotaKey, false);
        if (alreadyGranted) {
            LogUtil.debug(TAG, "Trial quota already granted for license");
            callback.onSuccess();
            return;
        }

        // 收集参数
        String cid = SettingsManager.getInstance().getDeviceCid();
        String bid = SettingsManager.getInstance().getDeviceBid();
        String pid = SettingsManager.getInstance().getDevicePid();
        String mac = AuthManager.getInstance().getDeviceId();
        String deviceName = SettingsManager.getInstance().getDeviceName();
        String authBid = AuthManager.getInstance().getAuthBid();
        String authPid = AuthManager.getInstance().getAuthPid();
        int authExpires = AuthManager.getInstance().getLicenseExpires();

        LogUtil.debug(TAG, "Attempting to grant trial quota...");

        // All device and auth values are read when this method runs, so the request reflects the
        // state at that moment.
        UsageReportApi.create()
                .grantTrialQuota("1", cid, bid, pid, mac, license, authBid, authPid, deviceName, authExpires)
                .enqueue(new Callback<GrantTrialQuotaResponse>() {
                    @Override
                    public void onResponse(Call<GrantTrialQuotaResponse> call,
                                           Response<GrantTrialQuotaResponse> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            LogUtil.error(TAG, "Grant trial quota failed: " + response);
                            callback.onFail(-1, "request fail");
                            return;
                        }

                        GrantTrialQuotaResponse body = response.body();

                        LogUtil.info(TAG, "Grant trial quota response: code=" + body.getCode() + ", msg=" + body.getMsg());

                        // 已发放，或返回码 104004 / 104002 时都记为已处理
                        GrantTrialQuotaResponse.Data data = body.getData();
                        if ((data != null && data.isIs_delivered()) || body.getCode() == 104004 || body.getCode() == 104002) {
                            // 保存到 SP，表示赠送成功
                            SpUtil.getInstance().putBoolean(trialQuotaKey, true);
                            LogUtil.info(TAG, "Trial quota granted successfully, saved to SP");
                            // onSuccess runs before the usage refresh starts; the refresh is
                            // asynchronous and not awaited.
                            callback.onSuccess();
                            // 赠送成功后刷新用量
                            fetchDeviceUsage();
                        } else {
                            // Any other outcome leaves the flag unset, so the next call sends the
                            // request again.
                            LogUtil.warn(TAG, "Grant trial quota failed: " + body.getMsg());
                            callback.onFail(body.getCode(), body.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<GrantTrialQuotaResponse> call, Throwable t) {
                        LogUtil.error(TAG, "Grant trial quota onFailure: " + t.getMessage());
                        callback.onFail(-1, "request fail");
                    }
                });
    }

    /**
     * After removal, the next checkAndGrantTrialQuota call for this license sends the grant
     * request again.
     */
    public void clearLicenseCache(String license) {
        String trialQuotaKey = SpConstant.getGrantTrialQuotaKey(license);
        SpUtil.getInstance().remove(trialQuotaKey);
    }

    /**
     * Ids 1, 2, 3, 4, 8, 9 and 10; none overlaps the token ids 5 and 6 or the photo id 7.
     */
    private static boolean isDurationFeature(int featureId) {
        // 时长相关
        return featureId == 1
                || featureId == 2
                || featureId == 3
                || featureId == 4
                || featureId == 9
                || featureId == 10
                || featureId == 8;
    }

    private static boolean isPhotoFeature(int featureId) {
        // 拍照
        return featureId == 7;
    }

    private static boolean isTokenFeature(int featureId) {
        return featureId == 6
                || featureId == 5;
    }
}
