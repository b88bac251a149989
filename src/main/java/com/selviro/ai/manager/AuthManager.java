/*
 * Keeps one shared license state for the device. It builds activation requests from the configured
 * ids and sends them through an AuthValidator. It caches each returned license list per device MAC
 * as JSON, together with a save timestamp in seconds. It then copies the entry that matches the
 * current featureType into in-memory fields such as license, licenseType and aiPlatform. Callers
 * must set deviceId, the device identity fields, authType and featureType before requesting,
 * because createRequest reads them at call time. checkLicenseAndAuth chains key initialization, a
 * local cache check, a device-state query and a per-authType fallback into one flow reported
 * through IAuthFlowCallback.
 */
package com.selviro.ai.manager;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.R;
import com.selviro.ai.auth.AuthRequest;
import com.selviro.ai.auth.AuthResult;
import com.selviro.ai.auth.AuthValidator;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.AuthCodeLimit;
import com.selviro.ai.data.LicenseInfo;
import com.selviro.ai.util.AppUtil;
import com.selviro.ai.util.BluetoothUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.claw.utils.IntUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 授权管理器（单例）
 * <p>
 * 负责二维码授权、设备授权、授权状态维护与查询。
 * <p>
 * 授权结果本地缓存规则：
 * <ul>
 * <li>缓存有效期：支付类授权方式 86400 秒（1 天），其他类型 2592000 秒（30 天）。</li>
 * <li>有效期从最后一次保存授权结果的时间起算，过期后清除缓存并需重新授权。</li>
 * <li>使用 AI 功能前可调用 {@link #isAuth()} 校验本地授权。</li>
 * </ul>
 *
 * <pre> {@code
 * AuthManager.getInstance().startCodeAuth(code, new AuthManager.IAuthCallback() {
 *     @Override
 *     public void onPass() {
 *         // 授权成功
 *     }
 *
 *     @Override
 *     public void onFail(int errorCode, String msg) {
 *         // 授权失败
 *     }
 * });
 * }</pre>
 */
public class AuthManager {
    private static final String TAG = "AuthManager";

    /**
     * In seconds, 86400, because isLicenseCacheFresh compares it against timestamps stored as
     * currentTimeMillis / 1000.
     */
    private static final long PAY_EXPIRE_TIME = 24 * 60 * 60;    // 支付类授权有效期为一天

    /**
     * 30 * 24 * 60 * 60 = 2,592,000 seconds, computed in int arithmetic; it fits well below
     * Integer.MAX_VALUE before being widened to long.
     */
    private static final long COMMON_EXPIRE_TIME = 30 * 24 * 60 * 60; // 默认缓存 30 天
    /**
     * Gson needs this TypeToken because generic types are erased at runtime. The same type is used
     * both to write and to parse the cached list, so the JSON round-trips as List<LicenseInfo>.
     */
    private static final Type LICENSE_LIST_TYPE = new TypeToken<List<LicenseInfo>>() {}.getType();

    //授权方式 0:扫码激活 1:设备激活
    private int authType;

    //授权功能类型
    private int featureType = 0;

    //授权校验器 用于授权验证请求
    private AuthValidator authValidator;

    //是否允许提示续期
    private boolean allowExtendPrompt = true;

    //设备mac
    private String deviceId = "";

    //设备cid
    private String deviceCid = "";

    //设备bid
    private String deviceBid = "";

    //设备pid
    private String devicePid = "";

    /**
     * Only stored and returned by its accessors. Requests take their license from the method
     * argument or from authLicense instead.
     */
    private String deviceLicense = "";

    //设备name 蓝牙使用的设备name
    private String deviceName = "";

    /**
     * The license applied for the current featureType. It is set by applyLicenseInfo, cleared by
     * isAuth when the cache has no usable entry for the feature, and cleared by cleanAuthInfo.
     */
    private String license = "";

    /**
     * Parsed from the cached entry's string field and falls back to LICENSE_TYPE_CHINA when that
     * string is empty or not an integer.
     */
    private int licenseType = Constant.LICENSE_TYPE_CHINA;

    /**
     * Holds the cache save timestamp in seconds read from the active-time key, not a value taken
     * from the LicenseInfo itself.
     */
    private long activeTime = 0;           //激活时间

    /**
     * isSupportCallTrans treats every value except LICENSE_CALLTRANS_TYPE_NOT_SUPPORT as
     * supported, so this default means unsupported.
     */
    private int callTransType = Constant.LICENSE_CALLTRANS_TYPE_NOT_SUPPORT;

    /**
     * Read as bit flags by the isAiPlatformSupport* checks and compared as a whole by the *Only
     * checks. applyLicenseInfo and cleanAuthInfo fall back to 1.
     */
    private int aiPlatform = 1;

    /**
     * Parsed from the entry's expires-at string and set to 0 when that string is missing or not an
     * integer.
     */
    private int licenseExpires = 0;

    // 激活请求默认使用的 bid
    private String authBid = "";

    // 激活请求默认使用的 pid
    private String authPid = "";

    // 激活请求默认使用的 license
    private String authLicense = "";

    /**
     * Because this is a Set, registering the same listener object twice stores it once, and one
     * remove call unregisters it.
     */
    private final Set<IAuthEventListener> authEventListeners = new HashSet<>();

    /**
     * Private so that the only instance is the one created by SingleTon.
     */
    private AuthManager() {
    }

    /**
     * 获取授权管理器
     */
    public static AuthManager getInstance() {
        // The holder class is initialized by the JVM on first access, so the instance is created
        // lazily and exactly once without explicit locking.
        return SingleTon.instance;
    }

    /**
     * 获取设备 mac
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 设置蓝牙mac
     *
     * @param deviceId 蓝牙 mac 地址
     */
    public void setDeviceId(String deviceId) {
        LogUtil.debug(TAG, "setDeviceId " + deviceId);
        // deviceId is the cache key. Changing it switches which cached list isAuth, getLicenses
        // and checkDeviceLicense read, and it leaves the previous device's cache in storage.
        this.deviceId = deviceId;
    }

    /**
     * 获取产品设备 cid
     */
    public String getDeviceCid() {
        return deviceCid;
    }

    /**
     * 设置产品设备 cid
     *
     * @param deviceCid 产品设备 cid
     */
    public void setDeviceCid(String deviceCid) {
        this.deviceCid = deviceCid;
    }

    /**
     * 获取产品设备 bid
     */
    public String getDeviceBid() {
        return deviceBid;
    }

    /**
     * 设置产品设备 bid
     *
     * @param deviceBid 产品设备 bid
     */
    public void setDeviceBid(String deviceBid) {
        this.deviceBid = deviceBid;
    }

    /**
     * 获取产品设备 pid
     */
    public String getDevicePid() {
        return devicePid;
    }

    /**
     * 设置产品设备 pid
     *
     * @param devicePid 产品设备 pid
     */
    public void setDevicePid(String devicePid) {
        this.devicePid = devicePid;
    }

    /**
     * 获取设备 license
     */
    public String getDeviceLicense() {
        return deviceLicense;
    }

    /**
     * 设置设备 license
     *
     * @param deviceLicense 设备 license
     */
    public void setDeviceLicense(String deviceLicense) {
        this.deviceLicense = deviceLicense;
    }

    /**
     * 获取设备名称
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * 设置设备名称
     *
     * @param deviceName 设备名称
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * 获取当前已授权 license
     */
    public String getLicense() {
        return license;
    }

    /**
     * 获取当前 MAC 对应的本地授权列表。
     */
    public List<LicenseInfo> getLicenses() {
        // Empty when deviceId is empty, when nothing is cached, or when the cached JSON failed to
        // parse. The wrapper only blocks callers from modifying the list through this view.
        return Collections.unmodifiableList(getCachedLicenses(deviceId));
    }

    /**
     * 判断授权是否在授权有效期内
     */
    public boolean isAuth() {
        // Without a MAC there is no cache key, so this path can never report authorized.
        if (StringUtil.isNullOrEmpty(deviceId)) {
            return false;
        }
        // A missing or expired cache has its list and timestamp removed here, so isAuth is not a
        // pure query. The next successful write or device-state query must rebuild the cache.
        if (!isLicenseCacheFresh(deviceId)) {
            removeAuthResult(deviceId);
            return false;
        }

        // The match is per feature. A valid license for a different featureType in the same cached
        // list does not count.
        LicenseInfo licenseInfo = findCachedLicense(featureType);
        if (licenseInfo == null || StringUtil.isNullOrEmpty(licenseInfo.getLicense())) {
            // Clearing this keeps getLicense from still reporting a license applied earlier for
            // another feature or device.
            license = "";
            return false;
        }

        // Re-applies the cached entry on every successful check, so the in-memory fields follow
        // the cache even after setFeatureType or setDeviceId.
        applyLicenseInfo(
                licenseInfo, SpUtil.getInstance().getLong(SpConstant.getLicenseSpActiveTime(deviceId), 0));
        LogUtil.debug(
                TAG,
                String.format(
                        Locale.getDefault(),
                        "isAuth deviceId=%s featureType=%s license=%s cacheSize=%s",
                        deviceId,
                        featureType,
                        license,
                        getCachedLicenses(deviceId).size()));
        return true;
    }

    /**
     * 清除指定设备的本地授权缓存
     *
     * @param deviceId 设备 mac
     */
    private void removeAuthResult(String deviceId) {
        if (StringUtil.isNullOrEmpty(deviceId)) {
            return;
        }
        // Both keys are removed together. isLicenseCacheFresh needs both a list and a positive
        // timestamp, so a missing key of either kind already reads as stale.
        SpUtil.getInstance().remove(SpConstant.getLicenseSpList(deviceId));
        SpUtil.getInstance().remove(SpConstant.getLicenseSpActiveTime(deviceId));
    }

    /**
     * 保存授权列表和缓存时间
     *
     * @param deviceId       设备 mac
     * @param licenses       接口授权获取的 license 对象列表
     * @param cacheTimestamp 缓存时间
     */
    private void saveLicenseInfos(String deviceId, List<LicenseInfo> licenses, long cacheTimestamp) {
        // A null list leaves any existing cache untouched. An empty list is saved as "[]", which
        // isLicenseCacheFresh treats as fresh, while isAuth still fails because no entry matches.
        if (StringUtil.isNullOrEmpty(deviceId) || licenses == null) {
            return;
        }
        SpUtil.getInstance()
                .putString(SpConstant.getLicenseSpList(deviceId), GsonUtil.toJson(licenses, LICENSE_LIST_TYPE));
        // Each save restarts the expiry window. For example, a save at 1,000,000 with a common
        // authType stays fresh until 3,592,000.
        SpUtil.getInstance().putLong(SpConstant.getLicenseSpActiveTime(deviceId), cacheTimestamp);
    }

    /**
     * 读取当前 MAC 对应的本地授权列表。
     */
    private List<LicenseInfo> getCachedLicenses(String deviceId) {
        if (StringUtil.isNullOrEmpty(deviceId)) {
            return Collections.emptyList();
        }
        String licenseListJson = SpUtil.getInstance().getString(SpConstant.getLicenseSpList(deviceId), "");
        if (StringUtil.isNullOrEmpty(licenseListJson)) {
            return Collections.emptyList();
        }
        try {
            // If Gson throws on corrupt JSON, both cache keys are deleted, so later calls see no
            // cache instead of failing on every read.
            List<LicenseInfo> licenses = GsonUtil.fromJson(licenseListJson, LICENSE_LIST_TYPE);
            // The JSON text "null" parses to a null list, which is turned into an empty list so
            // that callers never receive null.
            return licenses == null ? Collections.emptyList() : licenses;
        } catch (RuntimeException exception) {
            LogUtil.warn(TAG, "授权缓存解析失败，清理本地缓存");
            removeAuthResult(deviceId);
            return Collections.emptyList();
        }
    }

    /**
     * 从本地授权列表中按 featureType 查找 license。
     */
    private LicenseInfo findCachedLicense(int requestedFeatureType) {
        // Wraps the cached list in an AuthResult only to reuse its findFeature lookup. The code
        // and message arguments are not read on this path.
        AuthResult authResult = new AuthResult(0, "", getCachedLicenses(deviceId));
        return authResult.findFeature(requestedFeatureType);
    }

    /**
     * 判断当前 MAC 的本地授权是否仍在有效期内。
     */
    private boolean isLicenseCacheFresh(String deviceId) {
        if (StringUtil.isNullOrEmpty(deviceId)) {
            return false;
        }
        String licenseJson = SpUtil.getInstance().getString(SpConstant.getLicenseSpList(deviceId), "");
        if (StringUtil.isNullOrEmpty(licenseJson)) {
            return false;
        }
        // A missing timestamp reads as 0 and is treated as stale, even when a list is stored.
        long activeTimestamp = SpUtil.getInstance().getLong(SpConstant.getLicenseSpActiveTime(deviceId), 0);
        if (activeTimestamp <= 0) {
            return false;
        }
        // The window follows the current authType, not the type in force when the list was saved.
        // For a save at 1,000,000, authType 2 keeps it fresh until 1,086,400, while authType 0
        // keeps it fresh until 3,592,000.
        long expireTime = isPayAuthType() ? PAY_EXPIRE_TIME : COMMON_EXPIRE_TIME;
        long now = System.currentTimeMillis() / 1000;
        // The boundary is inclusive, so the cache is still fresh in the exact second it expires.
        return now <= activeTimestamp + expireTime;
    }

    /**
     * 判断是否为支付类授权方式
     */
    private boolean isPayAuthType() {
        // Types 2, 3 and 4 use the one-day cache window; all other values use the thirty-day
        // window.
        return authType == 2
                || authType == 3
                || authType == 4;
    }

    /**
     * 应用授权结果中的关键字段。
     */
    private void applyLicenseInfo(LicenseInfo licenseInfo, long activeTimestamp) {
        // licenseInfo must be non-null; every caller checks this first. Each numeric field arrives
        // as a string and falls back to its default through parseInt, so "abc" for the platform
        // yields 1.
        license = licenseInfo.getLicense();
        licenseType = parseInt(licenseInfo.getLicenseType(), Constant.LICENSE_TYPE_CHINA);
        activeTime = activeTimestamp;
        callTransType = parseInt(licenseInfo.getIsTranslation(), Constant.LICENSE_CALLTRANS_TYPE_NOT_SUPPORT);
        aiPlatform = parseInt(licenseInfo.getLicenseAiPlatform(), 1);
        licenseExpires = parseInt(licenseInfo.getLicenseExpiresAt(), 0);
    }

    /**
     * 激活二维码
     *
     * @param qrCode   二维码源数据
     * @param callback 授权回调
     */
    public void startCodeAuth(String qrCode, IAuthCallback callback) {
        // Null means the callback was null, the code was empty, it had fewer than three fields, or
        // bid/pid failed the allow-list. In every case except the first, the callback has already
        // been told.
        CodeResult codeResult = getCodeResult(qrCode, callback);
        if (codeResult == null) {
            return;
        }
        // The third comma-separated field is used as the license, and any further fields are
        // ignored. For example, "A,B,C,D" sends bid A, pid B and license C.
        startAuth(codeResult.bid, codeResult.pid, codeResult.split[2], callback);
    }

    /**
     * 切换 license
     *
     * @param qrCode   二维码源数据
     * @param callback 授权回调
     */
    public void startSwitchLicense(String qrCode, IAuthCallback callback) {
        CodeResult codeResult = getCodeResult(qrCode, callback);
        if (codeResult == null) {
            return;
        }
        // Uses the same QR parsing as startCodeAuth but goes through the extend endpoint instead
        // of enroll.
        switchLicense(codeResult.bid, codeResult.pid, codeResult.split[2], callback);
    }

    /**
     * 别名，等同于切换 license。
     */
    public void startExtend(String qrCode, IAuthCallback callback) {
        startSwitchLicense(qrCode, callback);
    }

    /**
     * A null callback or an empty code returns null without calling anything, so the caller gets
     * no feedback at all.
     */
    private static CodeResult getCodeResult(String qrCode, IAuthCallback callback) {
        if (StringUtil.isNullOrEmpty(qrCode) || callback == null) {
            return null;
        }
        // String.split drops trailing empty strings, so "A,B," gives two fields and is rejected as
        // malformed data.
        String[] split = qrCode.split(",");
        if (split.length < 3) {
            callback.onFail(1, "二维码数据异常：" + qrCode);
            return null;
        }

        List<AuthCodeLimit> authCodeLimitList = SettingsManager.getInstance().getAuthCodeLimitList();
        String bid = split[0];
        String pid = split[1];
        // An empty allow-list accepts any bid/pid. Otherwise, the pair must exactly equal one
        // configured entry.
        if (!authCodeLimitList.isEmpty()) {
            boolean authCodeSupport = false;
            for (AuthCodeLimit authCodeLimit : authCodeLimitList) {
                if (authCodeLimit.getBid().equals(bid)
                        && authCodeLimit.getPid().equals(pid)) {
                    authCodeSupport = true;
                    break;
                }
            }
            if (!authCodeSupport) {
                callback.onFail(1, ContextUtil.getAppContext().getString(R.string.ysai_avtive_code_error));
                return null;
            }
        }
        return new CodeResult(split, bid, pid);
    }

    /**
     * Builds diagnostic text that is appended to failure messages. The DevInfo part shows the
     * current device fields, not the "-1" values createRequest may substitute.
     */
    private String getAuthInfoStr(String bid, String pid, String deviceId, String license) {
        return "BID：" + bid
                + "\nPID：" + pid
                + "\nMAC：" + deviceId
                + "\nLicense：" + license
                + "\nDevInfo：" + deviceCid + "," + deviceBid + "," + devicePid;
    }

    /**
     * This public variant shows authBid and authPid together with the applied license field,
     * rather than the values of a particular request.
     */
    public String getAuthInfoStr() {
        return "BID：" + authBid
                + "\nPID：" + authPid
                + "\nMAC：" + deviceId
                + "\nLicense：" + license
                + "\nDevInfo：" + deviceCid + "," + deviceBid + "," + devicePid;
    }

    /**
     * featureType 0 accepts authType 0 to 4. Every other feature accepts only code activation (0)
     * or device activation (1).
     */
    private boolean isAuthTypeSupportedForFeature() {
        if (featureType == 0) {
            return authType >= 0 && authType <= 4;
        }
        return authType == 0 || authType == 1;
    }

    /**
     * Empty arguments fall back to authBid, authPid and authLicense inside createRequest. The
     * request also captures featureType at this moment.
     */
    public void startAuth(String bid, String pid, String license, IAuthCallback callback) {
        if (callback == null) {
            return;
        }

        AuthRequest authRequest = createRequest(bid, pid, license);
        if (!hasRequiredWriteParams(authRequest, callback)) {
            return;
        }

        getAuthValidator().enroll(authRequest, new AuthValidator.Callback() {
            @Override
            public void onResult(AuthResult result) {
                // Uses the feature type stored in the request, so a setFeatureType call made while
                // the request is in flight does not change which entry is applied.
                handleWriteResult(authRequest, result, callback, authRequest.getFeatureType());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // The appended diagnostics show the arguments as passed, which may be empty even
                // when createRequest filled in defaults.
                callback.onFail(errorCode, errorMessage + "\n" + getAuthInfoStr(bid, pid, deviceId, license));
            }
        });
    }

    /**
     * 激活 license 写入接口，参数由 {@link AuthRequest} 提供。
     *
     * @param authRequest 激活 license 写入请求参数
     * @param callback    授权回调
     */
    public void enroll(AuthRequest authRequest, IAuthCallback callback) {
        // A null callback returns silently; nothing is sent.
        if (callback == null) {
            return;
        }
        if (authRequest == null) {
            callback.onFail(1, "激活参数为空");
            return;
        }
        // The request must already hold all seven write fields, because this path does no default
        // filling.
        if (!hasRequiredWriteParams(authRequest, callback)) {
            return;
        }
        getAuthValidator().enroll(authRequest, new AuthValidator.Callback() {
            @Override
            public void onResult(AuthResult result) {
                handleWriteResult(authRequest, result, callback, authRequest.getFeatureType());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Passes the validator's message through unchanged, without the diagnostic block
                // that startAuth appends.
                callback.onFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * 激活 license 写入接口
     * 别名，等同于 enroll。
     *
     * @param authRequest 激活 license 写入请求参数
     * @param callback    授权回调
     */
    public void bindLicense(AuthRequest authRequest, IAuthCallback callback) {
        enroll(authRequest, callback);
    }

    /**
     * 扩展 license 接口，参数由 {@link AuthRequest} 提供。
     *
     * @param authRequest 扩展 license 请求参数
     * @param callback    授权回调
     */
    public void extend(AuthRequest authRequest, IAuthCallback callback) {
        if (callback == null) {
            return;
        }
        if (authRequest == null) {
            callback.onFail(1, "激活参数为空");
            return;
        }
        if (!hasRequiredWriteParams(authRequest, callback)) {
            return;
        }
        // Same checks and result handling as enroll; only the validator endpoint differs.
        getAuthValidator().extend(authRequest, new AuthValidator.Callback() {
            @Override
            public void onResult(AuthResult result) {
                handleWriteResult(authRequest, result, callback, authRequest.getFeatureType());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * 别名，等同于 extend。
     *
     * @param authRequest 扩展 license 请求参数
     * @param callback    授权回调
     */
    public void extendLicense(AuthRequest authRequest, IAuthCallback callback) {
        extend(authRequest, callback);
    }

    /**
     * 设备 mac 状态查询接口，用于查询当前设备 mac 下的授权列表。
     *
     * @param authRequest 查询设备状态的请求参数
     * @param callback    授权回调
     */
    public void checkDeviceState(AuthRequest authRequest, AuthValidator.Callback callback) {
        // Passes straight through with no validation and no caching. Unlike
        // getLicenseFromDeviceId, the caller's callback receives the raw AuthResult, and nothing
        // is stored.
        getAuthValidator().deviceState(authRequest, callback);
    }

    /**
     * 别名，等同于 checkDeviceState。
     *
     * @param authRequest 查询设备状态的请求参数
     * @param callback    授权回调
     */
    public void deviceState(AuthRequest authRequest, AuthValidator.Callback callback) {
        checkDeviceState(authRequest, callback);
    }

    /**
     * 别名，等同于 checkDeviceState。
     *
     * @param authRequest 查询设备激活状态的请求参数
     * @param callback    授权回调
     */
    public void checkDeviceActivation(AuthRequest authRequest, AuthValidator.Callback callback) {
        checkDeviceState(authRequest, callback);
    }

    /**
     * 切换 license，使用 extend 接口绑定指定扫码激活 license。
     *
     * @param bid      项目 bid
     * @param pid      项目 pid
     * @param license  待绑定授权信息
     * @param callback 授权回调
     */
    public void switchLicense(String bid, String pid, String license, IAuthCallback callback) {
        // Same flow as startAuth, including default filling and diagnostics on failure, but the
        // request goes through the extend endpoint.
        if (callback == null) {
            return;
        }
        AuthRequest authRequest = createRequest(bid, pid, license);
        if (!hasRequiredWriteParams(authRequest, callback)) {
            return;
        }

        getAuthValidator().extend(authRequest, new AuthValidator.Callback() {
            @Override
            public void onResult(AuthResult result) {
                handleWriteResult(authRequest, result, callback, authRequest.getFeatureType());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onFail(errorCode, errorMessage + "\n" + getAuthInfoStr(bid, pid, deviceId, license));
            }
        });
    }

    /**
     * 根据设备 id 查询并保存本地设备授权
     * 使用当前蓝牙 mac 调用设备 mac 状态查询接口，查询成功后缓存授权列表并应用当前 featureType 的 license。
     *
     * @param callback 授权回调
     */
    public void getLicenseFromDeviceId(IAuthCallback callback) {
        if (callback == null) {
            return;
        }

        // Null arguments take the auth* defaults. Only the MAC is checked here, because the
        // device-state query is the only request on this path.
        AuthRequest authRequest = createRequest(null, null, null);
        if (StringUtil.isNullOrEmpty(authRequest.getMac())) {
            callback.onFail(1, "设备id为空");
            return;
        }
        // Captured before the asynchronous call, so the reply is matched against the feature that
        // was requested.
        int requestedFeatureType = authRequest.getFeatureType();

        getAuthValidator().deviceState(authRequest, new AuthValidator.Callback() {
            @Override
            public void onResult(AuthResult result) {
                if (result == null) {
                    callback.onFail(501, "授权响应为空");
                    return;
                }
                if (result.isSuccess()) {
                    // Pins deviceId to the MAC that was queried, so the cache is saved under the
                    // key the request actually used.
                    deviceId = authRequest.getMac();
                    // The whole list is saved, and its timestamp refreshed, even when it has no
                    // entry for the requested feature.
                    saveLicenseInfos(deviceId, result.getLicenses(), System.currentTimeMillis() / 1000);
                }

                LicenseInfo licenseInfo = result.findFeature(requestedFeatureType);
                // Success also needs a non-empty license for the requested feature. Otherwise, the
                // branches below separate "queried fine but nothing usable" from a server error.
                if (result.isSuccess() && licenseInfo != null && !StringUtil.isNullOrEmpty(licenseInfo.getLicense())) {
                    featureType = requestedFeatureType;
                    applyLicenseInfo(licenseInfo, SpUtil.getInstance().getLong(SpConstant.getLicenseSpActiveTime(deviceId), 0));
                    // The AI platform refresh is tied to feature 0 only.
                    if (requestedFeatureType == 0) {
                        SettingsManager.getInstance().refreshAiPlatform();
                    }
                    // The license type is parsed again from the entry. It gives the same value
                    // applyLicenseInfo just stored, including the same fallback.
                    notifyAuthInfoChange(authRequest.getMac(), licenseInfo.getLicense(), parseInt(licenseInfo.getLicenseType(), Constant.LICENSE_TYPE_CHINA));
                    callback.onPass();
                } else if (result.isSuccess()) {
                    // 查询成功但没有当前 featureType 的有效 license
                    callback.onFail(3121, result.getMessage());
                } else {
                    // The server's own error code and message are forwarded, which keeps them
                    // distinct from the local 3121 case above.
                    callback.onFail(result.getErrorCode(), result.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * 启动蓝牙设备标识授权
     * 使用已保存的 bid、pid、license、mac 调用激活接口再次写入授权。
     *
     * @param callback 授权回调
     */
    public void startDeviceAuth(IAuthCallback callback) {
        if (callback == null) {
            return;
        }
        // The feature check runs first, so an unsupported feature/type pair reports that reason
        // rather than the device-activation one.
        if (!isAuthTypeSupportedForFeature()) {
            callback.onFail(1, "当前 featureType 仅支持扫码激活或设备激活");
            return;
        }
        // Only authType 1 and 3 activate by device. The other supported types need a code or a
        // payment path.
        if (authType != 1
                && authType != 3) {
            callback.onFail(1, "校验方式不是设备激活");
            return;
        }
        // These are checked here because startAuth would silently fall back to the same auth*
        // fields. The device cid/bid/pid are checked later, in hasRequiredWriteParams.
        if (StringUtil.isNullOrEmpty(authBid)
                || StringUtil.isNullOrEmpty(authPid)
                || StringUtil.isNullOrEmpty(authLicense)
                || StringUtil.isNullOrEmpty(deviceId)) {
            callback.onFail(1, "设备激活参数存在空值\n" + getAuthInfoStr(authBid, authPid, deviceId, license));
            return;
        }

        startAuth(authBid, authPid, authLicense, callback);
    }

    /**
     * 获取授权服务
     *
     * @return 授权服务（线程安全）
     */
    private synchronized AuthValidator getAuthValidator() {
        // Created lazily. Because it is synchronized with setAuthValidator, a replaced validator
        // is seen by every later request, while calls already sent keep the old one.
        if (authValidator == null) {
            authValidator = new AuthValidator();
        }
        return authValidator;
    }

    /**
     * 设置授权服务
     *
     * @param authValidator 授权实例
     */
    public synchronized void setAuthValidator(AuthValidator authValidator) {
        // Passing null makes the next getAuthValidator call create a fresh default AuthValidator.
        this.authValidator = authValidator;
    }

    /**
     * 构建授权字段请求
     *
     * @param bid     请求 bid
     * @param pid     请求 pid
     * @param license license
     */
    private AuthRequest createRequest(String bid, String pid, String license) {
        // Each empty argument falls back to its stored auth* value. If the fallback is also empty,
        // the field stays empty and the write check rejects it.
        if (StringUtil.isNullOrEmpty(bid)) {
            bid = authBid;
        }
        if (StringUtil.isNullOrEmpty(pid)) {
            pid = authPid;
        }
        if (StringUtil.isNullOrEmpty(license)) {
            license = authLicense;
        }
        String findCid = deviceCid;
        String findBid = deviceBid;
        String findPid = devicePid;
        String findDeviceName = deviceName;
        // The substitution happens only when all three are empty. For example, "", "", "" becomes
        // "-1", "-1", "-1" and passes the write check, while "5", "", "" keeps the empty ones and
        // fails.
        if (StringUtil.isNullOrEmpty(findCid) && StringUtil.isNullOrEmpty(findBid) && StringUtil.isNullOrEmpty(findPid)) {
            findCid = "-1";
            findBid = "-1";
            findPid = "-1";
        }
        // The Bluetooth name is looked up from the MAC only when no name was set. The result is
        // used for this request only and is not stored back into deviceName.
        if (StringUtil.isNullOrEmpty(findDeviceName) && !StringUtil.isNullOrEmpty(deviceId)) {
            findDeviceName = BluetoothUtil.getBluetoothDeviceName(deviceId);
        }
        return AuthRequest.builder()
                .setFeatureType(featureType)
                .setLicense(license)
                .setBid(bid)
                .setPid(pid)
                .setMac(deviceId)
                .setDeviceIdentity(findCid, findBid, findPid)
                .setDeviceName(findDeviceName)
                .build();
    }

    /**
     * 检查授权字段请求是否包含授权写入必要字段
     *
     * @param authRequest 授权字段请求
     * @param callback    授权回调
     * @return true 表示必要字段完整，false 表示缺少字段且已回调错误
     */
    private boolean hasRequiredWriteParams(AuthRequest authRequest, IAuthCallback callback) {
        if (callback == null) {
            return false;
        }
        // Checks the request after createRequest's defaults and "-1" substitution, so these fields
        // are empty only when no fallback applied.
        if (StringUtil.isNullOrEmpty(authRequest.getBid())
                || StringUtil.isNullOrEmpty(authRequest.getPid())
                || StringUtil.isNullOrEmpty(authRequest.getLicense())
                || StringUtil.isNullOrEmpty(authRequest.getMac())
                || StringUtil.isNullOrEmpty(authRequest.getDeviceCid())
                || StringUtil.isNullOrEmpty(authRequest.getDeviceBid())
                || StringUtil.isNullOrEmpty(authRequest.getDevicePid())
        ) {
            callback.onFail(
                    1,
                    "激活参数存在空值\n" + getAuthInfoStr(
                            authRequest.getBid(),
                            authRequest.getPid(),
                            authRequest.getMac(),
                            authRequest.getLicense()));
            // Returning false means the callback has already received code 1 with the diagnostic
            // text.
            return false;
        }
        return true;
    }

    /**
     * 处理 write 激活和 extend 扩展返回的授权列表。
     *
     * @param authRequest          写入请求
     * @param result               授权响应
     * @param callback             授权回调
     * @param requestedFeatureType 请求的授权功能类型
     */
    private void handleWriteResult(AuthRequest authRequest, AuthResult result, IAuthCallback callback, int requestedFeatureType) {
        // Code 501 marks a missing response here. It is a local code, not one reported by the
        // server.
        if (result == null) {
            callback.onFail(501, "授权响应为空");
            return;
        }
        if (!result.isSuccess()) {
            callback.onFail(result.getErrorCode(), result.getMessage() + "\n" + getAuthInfoStr(
                    authRequest.getBid(),
                    authRequest.getPid(),
                    authRequest.getMac(),
                    authRequest.getLicense()));
            return;
        }
        // hasRequiredWriteParams already required a MAC, so deviceId is always updated to the
        // request's MAC on this path.
        if (!StringUtil.isNullOrEmpty(authRequest.getMac())) {
            deviceId = authRequest.getMac();
        }
        // The list is saved before the feature check. A response without this feature still
        // refreshes the cache and its timestamp, and later isAuth calls then fail for this
        // feature.
        saveLicenseInfos(deviceId, result.getLicenses(), System.currentTimeMillis() / 1000);
        LicenseInfo licenseInfo = result.findFeature(requestedFeatureType);
        if (licenseInfo == null || StringUtil.isNullOrEmpty(licenseInfo.getLicense())) {
            // Code 3121 means the write succeeded but returned no usable license for the feature.
            // checkDeviceLicense turns this code into onNeedExtend.
            callback.onFail(3121, "授权响应未返回当前 featureType 的有效 license");
            return;
        }
        // featureType changes only after a usable entry is found. On the 3121 path, the previous
        // feature stays current.
        featureType = requestedFeatureType;
        // Reads back the timestamp written a moment earlier, so activeTime equals this save time.
        applyLicenseInfo(licenseInfo, SpUtil.getInstance().getLong(SpConstant.getLicenseSpActiveTime(deviceId), 0));
        if (requestedFeatureType == 0) {
            SettingsManager.getInstance().refreshAiPlatform();
        }
        // licenseType was just set by applyLicenseInfo from the same entry.
        notifyAuthInfoChange(deviceId, licenseInfo.getLicense(), licenseType);
        callback.onPass();
    }

    /**
     * Integer.parseInt does not trim or accept overflow. " 12" or "2147483648" therefore falls
     * back to defaultValue, while "12" gives 12.
     */
    private int parseInt(String value, int defaultValue) {
        if (StringUtil.isNullOrEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Android Id 是否有效 有效时不需要加授权弹窗
     */
    public boolean isAndroidIdActive() {
        // True only when the stored MAC equals this device's Android ID and the cache check
        // passes. Note that isAuth may delete an expired cache along the way.
        if (deviceId.equals(AppUtil.getAndroidId(ContextUtil.getAppContext()))) {
            return isAuth();
        }
        return false;
    }

    /**
     * 使用本机蓝牙 MAC 作为 license 进行激活
     */
    public void bindMacToLicense(String btLocalMac) {
        // Does nothing unless the setting enables it, and then reports nothing to the caller.
        if (!SettingsManager.getInstance().isEnableMacToLicense()) {
            return;
        }
        // Sends a fixed bid and pid with the MAC as the license, lowercased without colons. For
        // example, "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff". Locale.ROOT keeps the lowercasing
        // independent of the user's locale, and the outcome is only logged.
        startAuth("39", "1",
                btLocalMac.replace(":", "").toLowerCase(Locale.ROOT),
                new IAuthCallback() {
                    @Override
                    public void onPass() {
                        LogUtil.debug(TAG, "bindMacToLicense Auth Pass");
                    }

                    @Override
                    public void onFail(int code, String mag) {
                        LogUtil.debug(TAG, "bindMacToLicense Auth Fail");
                    }

                });
    }

    /**
     * 获取授权方式
     */
    public int getAuthType() {
        return authType;
    }

    /**
     * 设置授权方式
     *
     * @param authType 授权方式，取值 0 到 4
     */
    public void setAuthType(int authType) {
        LogUtil.debug(TAG, "setAuthType " + authType);
        // No range check happens here. Unsupported values are rejected later by
        // isAuthTypeSupportedForFeature in the flow entry points.
        this.authType = authType;
    }

    /**
     * 获取授权功能类型
     */
    public int getFeatureType() {
        return featureType;
    }

    /**
     * 设置授权功能类型
     *
     * @param featureType 授权功能类型
     */
    public void setFeatureType(int featureType) {
        // Does not re-read the cache. The new feature's entry is applied on the next isAuth or
        // cache check.
        this.featureType = featureType;
    }

    /**
     * Alias for setFeatureType.
     */
    public void setAuthFeatureType(int featureType) {
        setFeatureType(featureType);
    }

    public boolean isAllowExtendPrompt() {
        return allowExtendPrompt;
    }

    /**
     * 判断当前授权方式是否受 SDK 支持。
     *
     * @return true 表示支持
     */
    public boolean isAuthTypeSupported() {
        // Public view of the authType/featureType compatibility rule checked before device and
        // flow authorization.
        return isAuthTypeSupportedForFeature();
    }

    /**
     * 设置是否允许弹出续期提示。
     *
     * @param allowExtendPrompt true 表示允许弹出续期提示
     */
    public void setAllowExtendPrompt(boolean allowExtendPrompt) {
        this.allowExtendPrompt = allowExtendPrompt;
    }

    /**
     * 别名，等同于 setAllowExtendPrompt。
     *
     * @param enabled true 表示允许弹出续期提示
     */
    public void setExtendEnabled(boolean enabled) {
        setAllowExtendPrompt(enabled);
    }

    /**
     * 设置蓝牙设备授权参数
     *
     * @param cid        设备 cid
     * @param bid        设备 bid
     * @param pid        设备 pid
     * @param deviceName 蓝牙设备名称
     */
    public void setAuthDeviceParams(String cid, String bid, String pid, String deviceName) {
        // Set without validation. createRequest later replaces all three ids with "-1" only when
        // every one is empty.
        setDeviceCid(cid);
        setDeviceBid(bid);
        setDevicePid(pid);
        setDeviceName(deviceName);
    }

    /**
     * 设置扫码授权 bid
     *
     * @param bid 扫码授权 bid
     */
    public void setAuthBid(String bid) {
        // Used as the bid default in createRequest and required by startDeviceAuth.
        authBid = bid;
    }

    /**
     * 获取扫码授权 bid
     *
     * @return 扫码授权 bid
     */
    public String getAuthBid() {
        return authBid;
    }

    /**
     * 设置扫码授权 pid
     *
     * @param pid 扫码授权 pid
     */
    public void setAuthPid(String pid) {
        authPid = pid;
    }

    /**
     * 获取扫码授权 pid
     *
     * @return 扫码授权 pid
     */
    public String getAuthPid() {
        return authPid;
    }

    /**
     * 设置当前已授权 license
     *
     * @param license 当前已授权 license
     */
    public void setLicense(String license) {
        // Overwritten by the next applyLicenseInfo, by isAuth when no entry matches, or by
        // cleanAuthInfo.
        this.license = license;
    }

    /**
     * 设置设备激活使用的 license
     *
     * @param authLicense 设备激活使用的 license
     */
    public void setAuthLicense(String authLicense) {
        // Read only as the license default in createRequest and by the empty-field check in
        // startDeviceAuth.
        this.authLicense = authLicense;
    }

    /**
     * 获取授权类型
     */
    public int getLicenseType() {
        return licenseType;
    }

    /**
     * 获取 AI 平台
     */
    public int getAiPlatform() {
        return aiPlatform;
    }

    /**
     * 设置 AI 平台
     *
     * @param aiPlatform 授权返回的 AI 平台
     */
    public void setAiPlatform(int aiPlatform) {
        this.aiPlatform = aiPlatform;
    }

    /**
     * 当前 AI 平台是否支持讯飞
     *
     * @return true:支持 false:不支持
     */
    public boolean isAiPlatformSupportIfly() {
        // Tests a single bit through IntUtil.getBit. The *Only variants compare the whole value
        // instead, so, for example, 3 fails both isAiPlatformSupportIflyOnly and
        // isAiPlatformSupportMsOnly.
        return IntUtil.getBit(aiPlatform, 1);
    }

    /**
     * 当前 AI 平台是否仅支持讯飞
     *
     * @return true:支持 false:不支持
     */
    public boolean isAiPlatformSupportIflyOnly() {
        // Exact match, which is also the default value after a reset or an unparseable field.
        return aiPlatform == 1;
    }

    public boolean isAiPlatformSupportMsOnly() {
        return aiPlatform == 2;
    }

    /**
     * 当前 AI 平台是否支持微软
     *
     * @return true:支持 false:不支持
     */
    public boolean isAiPlatformSupportMs() {
        // Bit test on aiPlatform, independent of the other flag checks.
        return IntUtil.getBit(aiPlatform, 2);
    }

    /**
     * 当前 AI 平台是否支持中国移动
     *
     * @return true:支持 false:不支持
     */
    public boolean isAiPlatformSupportCmcc() {
        // Bit test on aiPlatform, independent of the other flag checks.
        return IntUtil.getBit(aiPlatform, 3);
    }

    /**
     * 设置授权类型
     *
     * @param licenseType 授权类型
     */
    private void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }

    /**
     * 获取通话翻译授权类型
     */
    public int getCallTransType() {
        return callTransType;
    }

    /**
     * 设置通话翻译授权类型
     *
     * @param callTransType 通话翻译授权类型
     */
    public void setCallTransType(int callTransType) {
        this.callTransType = callTransType;
    }

    /**
     * 获取授权过期时间
     */
    public int getLicenseExpires() {
        return licenseExpires;
    }

    /**
     * 设置授权过期时间
     *
     * @param licenseExpires 整数值
     */
    public void setLicenseExpires(int licenseExpires) {
        this.licenseExpires = licenseExpires;
    }

    /**
     * 是否支持通话翻译
     *
     * @return true:支持 false:不支持
     */
    public boolean isSupportCallTrans() {
        LogUtil.debug(TAG, "isSupportCallTrans " + callTransType);
        // Any parsed value other than the not-supported constant counts as supported.
        return callTransType != Constant.LICENSE_CALLTRANS_TYPE_NOT_SUPPORT;
    }

    /**
     * 添加授权信息变化监听。
     *
     * @param listener 授权信息变化监听器
     */
    public void addAuthEventListener(IAuthEventListener listener) {
        // Listeners are called during auth results and cleanAuthInfo, and they stay registered
        // until removed.
        authEventListeners.add(listener);
    }

    /**
     * 移除授权信息变化监听。
     *
     * @param listener 授权信息变化监听器
     */
    public void removeAuthEventListener(IAuthEventListener listener) {
        authEventListeners.remove(listener);
    }

    /**
     * 通知所有监听器授权信息已变化。
     *
     * @param deviceId    设备 MAC
     * @param license     授权 license；清空授权时为空字符串
     * @param licenseType 授权类型；清空授权时为默认值
     */
    public void notifyAuthInfoChange(String deviceId, String license, int licenseType) {
        // Iteration follows HashSet order, so the order of listener calls is unspecified.
        // Listeners must not add or remove listeners from inside the callback while this loop
        // runs.
        for (IAuthEventListener authEventListener : authEventListeners) {
            authEventListener.onAuthInfoChange(deviceId, license, licenseType);
        }
    }

    /**
     * 检查标准授权流程的回调。
     */
    public interface IAuthFlowCallback {
        void onAuthReady();

        /**
         * Sent by dispatchAuthRequired for authType 0, 4 or any value it does not list.
         */
        void onNeedAuthCode();

        /**
         * Sent by dispatchAuthRequired for authType 2.
         */
        void onNeedPayIfly();

        void onNeedPayMs();

        /**
         * Sent only while allowExtendPrompt is true, when the cache is fresh but lacks the feature
         * or the device query returns 3121.
         */
        void onNeedExtend();

        /**
         * Covers unsupported feature/type pairs, key initialization failure and device activation
         * failure.
         */
        void onAuthFail(int code, String message);
    }

    /**
     * 标准授权流程入口。
     *
     * 1. 先完成密钥初始化。
     * 2. 已授权直接就绪，未授权检查本地缓存或查询设备授权状态。
     * 3. 根据授权列表和 authType 决定激活、续期或支付流程。
     *
     * @param callback 授权流程结果回调。
     */
    public void checkLicenseAndAuth(IAuthFlowCallback callback) {
        if (callback == null) {
            LogUtil.error(TAG, "checkLicenseAndAuth callback is null");
            return;
        }
        // Unsupported combinations fail before any key or network work starts.
        if (!isAuthTypeSupportedForFeature()) {
            callback.onAuthFail(1, "当前 featureType 仅支持扫码激活或设备激活");
            return;
        }

        // isAuth removes an expired cache as a side effect, so the branch below then has to query
        // the server.
        if (isAuth()) {
            // Keys are initialized even when already authorized, and onAuthReady is reported only
            // after they are ready.
            KeyManager.getInstance().checkInit(new KeyManager.IKeyCallback() {
                @Override
                public void onSuccess() {
                    callback.onAuthReady();
                    // Trial-quota binding runs after ready is reported. Its result never reaches
                    // the flow callback.
                    AuthManager.this.bindMsPayDevice(callback);
                }

                @Override
                public void onFail() {
                    callback.onAuthFail(
                            1,
                            ContextUtil.getAppContext().getString(R.string.ysai_activation_failed_network_error));
                }
            });
            return;
        }

        // The unauthorized path also waits for key initialization before touching the cache or the
        // server.
        KeyManager.getInstance().checkInit(new KeyManager.IKeyCallback() {
            @Override
            public void onSuccess() {
                checkDeviceLicense(callback);
            }

            @Override
            public void onFail() {
                callback.onAuthFail(
                        1,
                        ContextUtil.getAppContext().getString(R.string.ysai_activation_failed_network_error));
            }
        });
    }

    private void checkDeviceLicense(IAuthFlowCallback callback) {
        // Reached after isAuth failed, so a fresh non-empty cache normally lacks this feature's
        // entry. The lookup is repeated because the cache may have been written while key
        // initialization was pending.
        List<LicenseInfo> cachedLicenses = getCachedLicenses(deviceId);
        if (isLicenseCacheFresh(deviceId) && !cachedLicenses.isEmpty()) {
            LicenseInfo cachedLicense = findCachedLicense(featureType);
            if (cachedLicense != null && !StringUtil.isNullOrEmpty(cachedLicense.getLicense())) {
                applyLicenseInfo(
                        cachedLicense, SpUtil.getInstance().getLong(SpConstant.getLicenseSpActiveTime(deviceId), 0));
                callback.onAuthReady();
                bindMsPayDevice(callback);
                return;
            }

            // Fresh cache without the feature: offer an extension when allowed, otherwise fall
            // back to the authType-specific path.
            if (allowExtendPrompt) {
                callback.onNeedExtend();
            } else {
                dispatchAuthRequired(callback);
            }
            return;
        }

        // A stale or empty cache triggers a device-state query by MAC, which saves any returned
        // list before reporting.
        getLicenseFromDeviceId(
                new IAuthCallback() {
                    @Override
                    public void onPass() {
                        callback.onAuthReady();
                        bindMsPayDevice(callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Only the "success without this feature" result (3121) can lead to
                        // onNeedExtend. Every other failure goes to the authType dispatch.
                        if (code == 3121
                                && allowExtendPrompt) {
                            callback.onNeedExtend();
                            return;
                        }
                        dispatchAuthRequired(callback);
                    }
                });
    }

    private void dispatchAuthRequired(IAuthFlowCallback callback) {
        // The local variable shadows the field with the same value, read once so that all branches
        // test one snapshot.
        int authType = getAuthType();
        // Types 0 and 4 need a code from the user.
        if (authType == 0 || authType == 4) {
            callback.onNeedAuthCode();
            return;
        }
        if (authType == 1) {
            // Device activation for type 1 reports ready without trial-quota binding.
            startDeviceAuth(
                    new IAuthCallback() {
                        @Override
                        public void onPass() {
                            callback.onAuthReady();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            callback.onAuthFail(code, msg);
                        }
                    });
            return;
        }
        if (authType == 2) {
            callback.onNeedPayIfly();
            return;
        }
        // Type 3 also activates by device, then binds the trial quota the way the other ready
        // paths do for types 3 and 4.
        if (authType == 3) {
            startDeviceAuth(
                    new IAuthCallback() {
                        @Override
                        public void onPass() {
                            callback.onAuthReady();
                            bindMsPayDevice(callback);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            callback.onAuthFail(code, msg);
                        }
                    });
            return;
        }
        // Any other authType falls back to asking for a code.
        callback.onNeedAuthCode();
    }

    /**
     * Only types 3 and 4 bind a trial quota. Both callbacks are empty, so the outcome is neither
     * reported nor retried.
     */
    private void bindMsPayDevice(IAuthFlowCallback callback) {
        if (getAuthType() != 3
                && getAuthType() != 4) {
            return;
        }
        UserDeviceUsageManager.getInstance()
                .checkAndGrantTrialQuota(
                        new UserDeviceUsageManager.IBindResultCallback() {
                            @Override
                            public void onFail(int code, String msg) {
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
    }

    /**
     * 清除本地授权缓存
     *
     * @param deviceId 设备 mac 地址
     */
    public void cleanAuthInfo(String deviceId) {
        LogUtil.debug(TAG, "cleanAuthInfo " + deviceId);
        if (StringUtil.isNullOrEmpty(deviceId)) {
            return;
        }
        // The cached list is read before removeAuthResult deletes it, because it is the only
        // record of which licenses need their usage cache cleared.
        List<LicenseInfo> licenseInfos = getCachedLicenses(deviceId);
        for (LicenseInfo licenseInfo : licenseInfos) {
            if (licenseInfo != null && !StringUtil.isNullOrEmpty(licenseInfo.getLicense())) {
                UserDeviceUsageManager.getInstance().clearLicenseCache(licenseInfo.getLicense());
            }
        }
        // A license stored under the older single-license key also has its usage cache cleared.
        // Only the list and timestamp keys are removed below.
        String legacyLicense = SpUtil.getInstance().getString(SpConstant.getLicenseSpKey(deviceId), "");
        if (!StringUtil.isNullOrEmpty(legacyLicense)) {
            UserDeviceUsageManager.getInstance().clearLicenseCache(legacyLicense);
        }
        removeAuthResult(deviceId);

        // Resets the applied fields to their initial defaults and featureType to 0. authType, the
        // device identity fields and the auth* defaults are kept.
        license = "";
        licenseType = Constant.LICENSE_TYPE_CHINA;
        activeTime = 0;
        callTransType = Constant.LICENSE_CALLTRANS_TYPE_NOT_SUPPORT;
        aiPlatform = 1;
        licenseExpires = 0;
        featureType = 0;
        // Listeners receive an empty license and the default type, which marks the license as
        // cleared.
        notifyAuthInfoChange(deviceId, "", Constant.LICENSE_TYPE_CHINA);
    }

    /**
     * 授权回调接口
     */
    public interface IAuthCallback {

        /**
         * 授权通过
         */
        void onPass();

        /**
         * 授权失败
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        void onFail(int code, String msg);
    }

    /**
     * 授权信息变化回调。
     */
    public abstract static class IAuthEventListener {

        /**
         * 授权信息发生变化时回调。
         *
         * @param deviceId    设备 MAC
         * @param license     当前授权 license；清空授权时为空字符串
         * @param licenseType 授权类型；清空授权时为 {@link Constant#LICENSE_TYPE_CHINA}
         */
        public void onAuthInfoChange(String deviceId, String license, int licenseType) {
        }
    }

    /**
     * Carries the full split array along with bid and pid. Callers read the license themselves
     * from split[2], which getCodeResult has ensured exists.
     */
    private static class CodeResult {

        public final String[] split;
        public final String bid;
        public final String pid;

        public CodeResult(String[] split, String bid, String pid) {
            this.split = split;
            this.bid = bid;
            this.pid = pid;
        }
    }

    /**
     * 单例持有类
     */
    private static final class SingleTon {

        /**
         * Created during class initialization of the holder, which runs on the first getInstance
         * call.
         */
        public static final AuthManager instance = new AuthManager();
    }
}
