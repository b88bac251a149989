/*
 * Keeps a device's license state: it binds or switches a license on a server from an activation
 * code, asks the server for a license already tied to the device id, caches each accepted result
 * in SpUtil storage keyed by device id, and answers whether that cache is still valid. The
 * singleton holds the current device id, the auth type and the preset auth bid, pid and license
 * set by callers. Every network path goes through Retrofit enqueue and reports through
 * IAuthCallback. On success it saves the result, refreshes SettingsManager's AI platform, notifies
 * registered IAuthEventListeners and then calls onPass. checkLicenseAndAuth chains these steps by
 * auth type, and setDeviceId must run first because the network paths fail at once on an empty
 * device id.
 */
package com.selviro.claw.manager;

import com.selviro.claw.api.CommonApi;
import com.selviro.claw.constant.Constant;
import com.selviro.claw.constant.SpConstant;
import com.selviro.claw.data.AuthCodeLimit;
import com.selviro.claw.data.response.LicenseResponse;
import com.selviro.claw.utils.BluetoothUtil;
import com.selviro.claw.utils.ContextUtil;
import com.selviro.claw.utils.DeviceIdUtil;
import com.selviro.claw.utils.IntUtil;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.SpUtil;
import com.selviro.claw.utils.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthManager {
    private static final String TAG = "AuthManager";
    public static final int ERROR_CODE_COMMON = 1;

    /**
     * Both windows are in seconds, matching the activeTime stored as currentTimeMillis / 1000.
     * They give 86,400 for auth types 2, 3 and 4 and 2,592,000 for every other type.
     */
    private static final long PAY_EXPIRE_TIME = 24 * 60 * 60L; // 24小时
    private static final long COMMON_EXPIRE_TIME = 30 * 24 * 60 * 60L; // 30天

    /**
     * The JVM initializes this holder, and so builds the single AuthManager, only on the first
     * getInstance call.
     */
    private static final class SingleTon {
        public static final AuthManager instance = new AuthManager();
    }

    private AuthManager() {

    }

    public static AuthManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * Every SpUtil key is derived from this id, so cached results belong to whichever id is
     * current when a method runs; the empty default makes the network methods fail before any
     * request.
     */
    private String deviceId = "";
    private String license = "";
    private int licenseType = Constant.LICENSE_TYPE_CHINA;
    /**
     * Epoch seconds of the last accepted bind. 0 means none, and the expiry checks treat that as
     * long expired.
     */
    private long activeTime = 0;
    private int callTransType = Constant.LICENSE_CALLTRANS_TYPE_NOT_SUPPORT;
    /**
     * Bit flags, so one value can name several platforms; the isAiPlatformSupport methods test
     * bits of this value.
     */
    private int aiPlatform = 1; // 讯飞:0x0001 达摩:0x0002
    private int licenseExpires = 0;

    /**
     * Values 0 to 4 pick the branches in isAuth, startDeviceAuth, checkLicenseAndAuth and
     * bindMsPayDevice. It defaults to 0, which checkLicenseAndAuth treats as needing an activation
     * code.
     */
    private int authType;
    /**
     * Activation parameters preset through the setters and used by startDeviceAuth; they are
     * separate from the license fields filled from the server.
     */
    private String authBid = "";
    private String authPid = "";
    private String authLicense = "";


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        LogUtil.debug(TAG, "setDeviceId " + deviceId);
        this.deviceId = deviceId;
    }

    public String getLicense() {
        return license;
    }

    /**
     * Rebuilds the license state from storage on every call instead of trusting the fields, and
     * may delete the cache as a side effect, so it is not a pure query.
     */
    public boolean isAuth() {
        String cacheLicense = SpUtil.getInstance().getString(SpConstant.getLicenseSpKey(deviceId), "");
        int cacheLicenseType = SpUtil.getInstance().getInt(SpConstant.getLicenseSpType(deviceId), Constant.LICENSE_TYPE_CHINA);
        long cacheActiveTime = SpUtil.getInstance().getLong(SpConstant.getLicenseSpActiveTime(deviceId), 0);
        int cacheCallTransType = SpUtil.getInstance().getInt(SpConstant.getLicenseSpCallTransType(deviceId), Constant.SP_NOT_GET);
        int cacheAiPlatform = SpUtil.getInstance().getInt(SpConstant.getLicenseSpAiPlatform(deviceId), 1);
        int cacheExpires = SpUtil.getInstance().getInt(SpConstant.getLicenseSpExpires(deviceId), 0);
        LogUtil.debug(TAG, String.format(Locale.getDefault(), "isAuth"
                + " licnese=%s licenseType=%s callTransType=%s aiPlatform=%s cacheExpires=%s", cacheLicense, cacheLicenseType, cacheCallTransType, cacheAiPlatform, cacheExpires));
        // Expiry counts from the locally stored activeTime. With activeTime 1,000,000 and auth
        // type 2, the cache is valid through second 1,086,400 and expired at 1,086,401. An absent
        // entry reads as 0 and so is expired at once.
        boolean authExpired = false;
        long currentSecond = System.currentTimeMillis() / 1000;
        if (authType == 2 || authType == 3 || authType == 4) {
            if (currentSecond > cacheActiveTime + PAY_EXPIRE_TIME) {
                authExpired = true;
            }
        } else {
            authExpired = currentSecond > cacheActiveTime + COMMON_EXPIRE_TIME;
            // Without a stored call-trans entry the cache counts as expired even inside the 30-day
            // window, and the field is reset so isSupportCallTrans reports false.
            if (cacheCallTransType == Constant.SP_NOT_GET) {
                callTransType = Constant.LICENSE_CALLTRANS_TYPE_NOT_SUPPORT;
                authExpired = true;
            }
        }
        if (authExpired) {
            // 过期了
            removeAuthResult(deviceId);
            return false;
        }
        // Fields are copied only when a license exists, so an empty cache leaves the earlier
        // in-memory values, aiPlatform included, in place for the check below.
        if (!StringUtil.isNullOrEmpty(cacheLicense)) {
            license = cacheLicense;
            licenseType = cacheLicenseType;
            activeTime = cacheActiveTime;
            callTransType = cacheCallTransType;
            aiPlatform = cacheAiPlatform;
            licenseExpires = cacheExpires;
        }
        // A valid license still fails unless the platform flags pass the claw check, which runs
        // after the copy so it reads the cached aiPlatform.
        if (!isAiPlatformSupportClaw()) {
            LogUtil.warn(TAG, "isAuth not support claw");
            return false;
        }
        return !StringUtil.isNullOrEmpty(cacheLicense);
    }

    /**
     * Deletes the license, type and active-time entries for the id; in-memory fields are not
     * touched, so isAuth's early return leaves them as they were.
     */
    private void removeAuthResult(String deviceId) {
        SpUtil.getInstance().remove(SpConstant.getLicenseSpKey(deviceId));
        SpUtil.getInstance().remove(SpConstant.getLicenseSpType(deviceId));
        SpUtil.getInstance().remove(SpConstant.getLicenseSpActiveTime(deviceId));
    }

    /**
     * Writes the fields and the per-device storage together so the next isAuth reads back the same
     * values; activeTime is given in epoch seconds.
     */
    private void saveAuthResult(String deviceId, String license, int licenseType, int callTransType, long activeTime, int aiPlatform, int expires) {
        this.license = license;
        this.licenseType = licenseType;
        this.activeTime = activeTime;
        this.callTransType = callTransType;
        this.aiPlatform = aiPlatform;
        this.licenseExpires = expires;

        SpUtil.getInstance().putString(SpConstant.getLicenseSpKey(deviceId), license);
        SpUtil.getInstance().putInt(SpConstant.getLicenseSpType(deviceId), licenseType);
        SpUtil.getInstance().putLong(SpConstant.getLicenseSpActiveTime(deviceId), activeTime);
        SpUtil.getInstance().putInt(SpConstant.getLicenseSpCallTransType(deviceId), callTransType);
        SpUtil.getInstance().putInt(SpConstant.getLicenseSpAiPlatform(deviceId), aiPlatform);
        SpUtil.getInstance().putInt(SpConstant.getLicenseSpExpires(deviceId), expires);
    }

    /**
     * The license passed on is the third comma-separated field of the code, and any later fields
     * are ignored.
     */
    public void startCodeAuth(String code, IAuthCallback callback) {
        CodeResult codeResult = getCodeResult(code, callback);
        if (codeResult == null) return;
        startAuth(codeResult.bid, codeResult.pid, codeResult.split[2], callback);
    }

    public void startSwitchLicense(String code, IAuthCallback callback) {
        CodeResult codeResult = getCodeResult(code, callback);
        if (codeResult == null) return;
        switchLicense(codeResult.bid, codeResult.pid, codeResult.split[2], callback);
    }

    /**
     * Parses a code of the form bid,pid,license. An empty code or a null callback returns null
     * with no callback at all, so the callers then silently do nothing.
     */
    private static CodeResult getCodeResult(String code, IAuthCallback callback) {
        if (StringUtil.isNullOrEmpty(code) || null == callback) {
            return null;
        }
        // String.split drops trailing empty parts, so a code like "a,b," yields two parts and is
        // rejected as malformed.
        String[] split = code.split(",");
        if (split.length < 3) {
            callback.onFail(ERROR_CODE_COMMON, "QR code data error: " + code);
            return null;
        }

        List<AuthCodeLimit> authCodeLimitList = SettingsManager.getInstance().getAuthCodeLimitList();
        String bid = split[0];
        String pid = split[1];
        // 限制表为空时不校验 BID/PID

        boolean pass = authCodeLimitList.isEmpty();
        // With a non-empty limit table, bid and pid must both equal those of a single entry
        // (case-sensitive equals); a matching bid alone does not pass.
        if (!authCodeLimitList.isEmpty()) {
            for (AuthCodeLimit authCodeLimit : authCodeLimitList) {
                if (authCodeLimit.getBid().equals(bid) && authCodeLimit.getPid().equals(pid)) {
                    pass = true;
                    break;
                }
            }
        }

        if (!pass) {
            callback.onFail(ERROR_CODE_COMMON, "Invalid activation code BID or PID");
            return null;
        }
        return new CodeResult(split, bid, pid);
    }

    /**
     * Diagnostic text appended to failure messages. Unlike the public overload, it takes bid, pid
     * and license from its arguments and adds the aiPlatform value.
     */
    private String getAuthInfoStr(String bid, String pid, String deviceId, String lic) {
        return "BID" + "：" + bid
                + "\n" + "PID" + "：" + pid
                + "\n" + "MAC" + "：" + deviceId
                + "\n" + "License" + "：" + lic
                + "\n" + "DevInfo" + "：" + SettingsManager.getInstance().getDeviceCid() + "," + SettingsManager.getInstance().getDeviceBid() + "," + SettingsManager.getInstance().getDevicePid()
                + "\n" + "AIPlatform" + "：" + aiPlatform;
    }

    /**
     * Uses the stored authBid, authPid and license fields, so it shows the latest preset and
     * accepted values rather than those of one request.
     */
    public String getAuthInfoStr() {
        String deviceCid = SettingsManager.getInstance().getDeviceCid();
        String deviceBid = SettingsManager.getInstance().getDeviceBid();
        String devicePid = SettingsManager.getInstance().getDevicePid();
        return "BID" + "：" + authBid
                + "\n" + "PID" + "：" + authPid
                + "\n" + "MAC" + "：" + deviceId
                + "\n" + "License" + "：" + license
                + "\n" + "DevInfo" + "：" + deviceCid + "," + deviceBid + "," + devicePid;
    }

    /**
     * Binds asynchronously: the method returns right after enqueueing and the callback fires later
     * from Retrofit. Empty parameters, including an unset device id, fail synchronously before any
     * request.
     */
    public void startAuth(String bid, String pid, String lic, IAuthCallback callback) {
        if (StringUtil.isNullOrEmpty(bid) || StringUtil.isNullOrEmpty(pid) || StringUtil.isNullOrEmpty(lic) || StringUtil.isNullOrEmpty(deviceId)) {
            callback.onFail(ERROR_CODE_COMMON, "激活参数存在空值\n" + getAuthInfoStr(bid, pid, deviceId, lic));
            return;
        }
        String deviceCid = SettingsManager.getInstance().getDeviceCid();
        String deviceBid = SettingsManager.getInstance().getDeviceBid();
        String devicePid = SettingsManager.getInstance().getDevicePid();
        String bluetoothDeviceName = BluetoothUtil.getBluetoothDeviceName(deviceId);
        LogUtil.debug(TAG, String.format("startAuth %s %s %s %s %s %s %s %s", bid, pid, lic, deviceId, deviceCid, deviceBid, devicePid, bluetoothDeviceName));
        // The request carries the license, the activation ids, the device id, the three device
        // values from SettingsManager and the Bluetooth name derived from the device id.
        CommonApi.create().bindLicense(lic, bid, pid, deviceId, deviceCid, deviceBid, devicePid, bluetoothDeviceName).enqueue(new Callback<LicenseResponse>() {
            @Override
            public void onResponse(Call<LicenseResponse> call, Response<LicenseResponse> response) {
                if (response.isSuccessful()) {
                    LicenseResponse body = response.body();
                    if (body == null) {
                        callback.onFail(ERROR_CODE_COMMON, "绑定请求响应体为空\n" + getAuthInfoStr(bid, pid, deviceId, lic));
                        return;
                    }

                    int errorCode = body.getErrorCode();
                    String data = body.getData();
                    // Success needs both error code 0 and a non-empty license string in data; any
                    // other body is reported with the server's own error code.
                    if (errorCode == 0 && !StringUtil.isNullOrEmpty(data)) {
                        String licenseType = body.getLicenseType();
                        String isTranslation = body.getIsTranslation();
                        String licenseAiPlatform = body.getLicenseAiPlatform();
                        String licenseExpiresAt = body.getLicenseExpiresAt();
                        // Absent fields fall back to defaults: license type China, call-trans not
                        // supported, AI platform 1 and expiry 0. Present values must be decimal
                        // integers, since Integer.parseInt throws NumberFormatException otherwise.
                        int licenseTypeInt = Integer.parseInt(StringUtil.isNullOrEmpty(licenseType) ? String.valueOf(Constant.LICENSE_TYPE_CHINA) : licenseType);
                        int isTranslationInt = Integer.parseInt(StringUtil.isNullOrEmpty(isTranslation) ? String.valueOf(Constant.LICENSE_CALLTRANS_TYPE_NOT_SUPPORT) : isTranslation);
                        int licenseAiPlatformInt = Integer.parseInt(StringUtil.isNullOrEmpty(licenseAiPlatform) ? String.valueOf(1) : licenseAiPlatform);
                        int licenseExpiresAtInt = Integer.parseInt(StringUtil.isNullOrEmpty(licenseExpiresAt) ? String.valueOf(0) : licenseExpiresAt);
                        // Saving first means the listeners notified below and the onPass handler
                        // see the new fields. activeTime is stamped here, so expiry counts from
                        // this device's clock.
                        saveAuthResult(deviceId, data, licenseTypeInt, isTranslationInt, System.currentTimeMillis() / 1000, licenseAiPlatformInt, licenseExpiresAtInt);
                        SettingsManager.getInstance().refreshAiPlatform(); // AI平台已更新，触发一次配置更新
                        notifyAuthInfoChange(deviceId, data, licenseTypeInt);
                        callback.onPass();
                        return;
                    }
                    // An HTTP success with an error body passes the server code through instead of
                    // ERROR_CODE_COMMON.
                    callback.onFail(errorCode, getAuthInfoStr(bid, pid, deviceId, lic));
                } else {
                    callback.onFail(ERROR_CODE_COMMON, "绑定请求失败\n" + getAuthInfoStr(bid, pid, deviceId, lic));
                }
            }

            // Transport problems such as no connection or a timeout arrive here instead of in
            // onResponse.
            @Override
            public void onFailure(Call<LicenseResponse> call, Throwable t) {
                LogUtil.info(TAG, "Auth onFailure result " + t.getMessage());
                callback.onFail(ERROR_CODE_COMMON, "绑定请求异常 " + t.getMessage());
            }
        });
    }

    /**
     * Same checks and result handling as startAuth, but calls the server's switchLicense endpoint;
     * a successful switch overwrites this device's cached license in the same way.
     */
    public void switchLicense(String bid, String pid, String lic, IAuthCallback callback) {
        if (StringUtil.isNullOrEmpty(bid) || StringUtil.isNullOrEmpty(pid) || StringUtil.isNullOrEmpty(lic) || StringUtil.isNullOrEmpty(deviceId)) {
            callback.onFail(ERROR_CODE_COMMON, "激活参数存在空值\n" + getAuthInfoStr(bid, pid, deviceId, lic));
            return;
        }
        String deviceCid = SettingsManager.getInstance().getDeviceCid();
        String deviceBid = SettingsManager.getInstance().getDeviceBid();
        String devicePid = SettingsManager.getInstance().getDevicePid();
        String bluetoothDeviceName = BluetoothUtil.getBluetoothDeviceName(deviceId);
        LogUtil.debug(TAG, String.format("switchLicense %s %s %s %s %s %s %s %s", bid, pid, lic, deviceId, deviceCid, deviceBid, devicePid, bluetoothDeviceName));
        CommonApi.create().switchLicense(lic, bid, pid, deviceId, deviceCid, deviceBid, devicePid, bluetoothDeviceName).enqueue(new Callback<LicenseResponse>() {
            @Override
            public void onResponse(Call<LicenseResponse> call, Response<LicenseResponse> response) {
                if (response.isSuccessful()) {
                    LicenseResponse body = response.body();
                    if (body == null) {
                        callback.onFail(ERROR_CODE_COMMON, "绑定请求响应体为空\n" + getAuthInfoStr(bid, pid, deviceId, lic));
                        return;
                    }

                    int errorCode = body.getErrorCode();
                    String data = body.getData();
                    if (errorCode == 0 && !StringUtil.isNullOrEmpty(data)) {
                        String licenseType = body.getLicenseType();
                        String isTranslation = body.getIsTranslation();
                        String licenseAiPlatform = body.getLicenseAiPlatform();
                        String licenseExpiresAt = body.getLicenseExpiresAt();
                        int licenseTypeInt = Integer.parseInt(StringUtil.isNullOrEmpty(licenseType) ? String.valueOf(Constant.LICENSE_TYPE_CHINA) : licenseType);
                        int isTranslationInt = Integer.parseInt(StringUtil.isNullOrEmpty(isTranslation) ? String.valueOf(Constant.LICENSE_CALLTRANS_TYPE_NOT_SUPPORT) : isTranslation);
                        int licenseAiPlatformInt = Integer.parseInt(StringUtil.isNullOrEmpty(licenseAiPlatform) ? String.valueOf(1) : licenseAiPlatform);
                        int licenseExpiresAtInt = Integer.parseInt(StringUtil.isNullOrEmpty(licenseExpiresAt) ? String.valueOf(0) : licenseExpiresAt);
                        saveAuthResult(deviceId, data, licenseTypeInt, isTranslationInt, System.currentTimeMillis() / 1000, licenseAiPlatformInt, licenseExpiresAtInt);
                        SettingsManager.getInstance().refreshAiPlatform(); // AI平台已更新，触发一次配置更新
                        notifyAuthInfoChange(deviceId, data, licenseTypeInt);
                        callback.onPass();
                        return;
                    }
                    callback.onFail(errorCode, getAuthInfoStr(bid, pid, deviceId, lic));
                } else {
                    callback.onFail(ERROR_CODE_COMMON, "绑定请求失败\n" + getAuthInfoStr(bid, pid, deviceId, lic));
                }
            }


            @Override
            public void onFailure(Call<LicenseResponse> call, Throwable t) {
                LogUtil.info(TAG, "switchLicense onFailure result " + t.getMessage());
                callback.onFail(ERROR_CODE_COMMON, "绑定请求异常 " + t.getMessage());
            }
        });
    }

    /**
     * Asks the server which license is already bound to the current device id, with no activation
     * code needed; a hit is cached exactly like a bind.
     */
    public void getLicenseFromDeviceId(IAuthCallback callback) {
        if (StringUtil.isNullOrEmpty(deviceId)) {
            callback.onFail(ERROR_CODE_COMMON, "设备id为空");
            return;
        }
        String deviceCid = SettingsManager.getInstance().getDeviceCid();
        String deviceBid = SettingsManager.getInstance().getDeviceBid();
        String devicePid = SettingsManager.getInstance().getDevicePid();
        LogUtil.debug(TAG, String.format("getLicenseFromDeviceId %s %s %s %s %s", license, deviceId, deviceCid, deviceBid, devicePid));
        CommonApi.create().checkMacActivation(deviceId, deviceCid, deviceBid, devicePid).enqueue(new Callback<LicenseResponse>() {
            @Override
            public void onResponse(Call<LicenseResponse> call, Response<LicenseResponse> response) {
                if (response.isSuccessful()) {
                    LicenseResponse body = response.body();
                    if (body == null) {
                        callback.onFail(ERROR_CODE_COMMON, "响应体为空");
                        return;
                    }

                    int errorCode = body.getErrorCode();
                    String data = body.getData();
                    if (errorCode == 0 && !StringUtil.isNullOrEmpty(data)) {
                        String licenseType = body.getLicenseType();
                        String isTranslation = body.getIsTranslation();
                        String licenseAiPlatform = body.getLicenseAiPlatform();
                        String licenseExpiresAt = body.getLicenseExpiresAt();
                        int licenseTypeInt = Integer.parseInt(StringUtil.isNullOrEmpty(licenseType) ? String.valueOf(Constant.LICENSE_TYPE_CHINA) : licenseType);
                        int isTranslationInt = Integer.parseInt(StringUtil.isNullOrEmpty(isTranslation) ? String.valueOf(Constant.LICENSE_CALLTRANS_TYPE_NOT_SUPPORT) : isTranslation);
                        int licenseAiPlatformInt = Integer.parseInt(StringUtil.isNullOrEmpty(licenseAiPlatform) ? String.valueOf(1) : licenseAiPlatform);
                        int licenseExpiresAtInt = Integer.parseInt(StringUtil.isNullOrEmpty(licenseExpiresAt) ? String.valueOf(0) : licenseExpiresAt);
                        saveAuthResult(deviceId, data, licenseTypeInt, isTranslationInt, System.currentTimeMillis() / 1000, licenseAiPlatformInt, licenseExpiresAtInt);
                        SettingsManager.getInstance().refreshAiPlatform(); // AI平台已更新，触发一次配置更新
                        notifyAuthInfoChange(deviceId, data, licenseTypeInt);
                        callback.onPass();
                        return;
                    }
                    // A server answer without a license overwrites the cache with an empty license
                    // and activeTime 0, so the next isAuth finds it expired and clears it. HTTP
                    // and network failures below leave the cache unchanged.
                    saveAuthResult(deviceId, "", Constant.LICENSE_TYPE_CHINA, Constant.LICENSE_CALLTRANS_TYPE_NOT_SUPPORT, 0, 1, 0);
                    // The failure text uses the preset authBid and authPid because this request
                    // carried no bid or pid.
                    callback.onFail(errorCode, getAuthInfoStr(authBid, authPid, deviceId, data));
                } else {
                    callback.onFail(ERROR_CODE_COMMON, "请求失败");
                }
            }

            @Override
            public void onFailure(Call<LicenseResponse> call, Throwable t) {
                LogUtil.info(TAG, "Auth onFailure result " + t.getMessage());
                callback.onFail(ERROR_CODE_COMMON, "请求异常 " + t.getMessage());
            }
        });
    }

    /**
     * Binds with the preset authBid, authPid and authLicense instead of a scanned code. Only auth
     * types 1 and 3 are allowed, and those setters must be called first.
     */
    public void startDeviceAuth(IAuthCallback callback) {
        if (authType != 1 && authType != 3) {
            callback.onFail(ERROR_CODE_COMMON, "校验方式不是设备激活");
            return;
        }
        if (StringUtil.isNullOrEmpty(authBid) || StringUtil.isNullOrEmpty(authPid) || StringUtil.isNullOrEmpty(authLicense) || StringUtil.isNullOrEmpty(deviceId)) {
            callback.onFail(ERROR_CODE_COMMON, "设备激活参数存在空值\n" + getAuthInfoStr(authBid, authPid, deviceId, license));
            return;
        }
        startAuth(authBid, authPid, authLicense, callback);
    }

    public boolean isAndroidIdActive() {
        // Requires the device id to equal this phone's Android ID as well as a valid cache.
        // Because of short-circuit &&, isAuth and its possible cache deletion run only when the
        // ids match.
        return deviceId.equals(DeviceIdUtil.getAndroidId(ContextUtil.getAppContext())) && isAuth();
    }

    public void bindMacToLicense(String mac) {
        // Does nothing unless the setting is on. The MAC becomes the license string, so
        // "AA:BB:CC:DD:EE:FF" turns into "aabbccddeeff". The outcome is only logged, and deviceId
        // must already be set or startAuth fails at once.
        if (!SettingsManager.getInstance().isEnableMacToLicense()) return;
        startAuth("39", "1", mac.replace(":", "").toLowerCase(Locale.ROOT), new IAuthCallback() {
            @Override
            public void onPass() {
                LogUtil.debug(TAG, "bindMacToLicense Auth Pass");
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                LogUtil.debug(TAG, "bindMacToLicense Auth Fail");
            }
        });
    }

    public int getAuthType() {
        return authType;
    }

    /**
     * @param authType 校验方式
     */
    public void setAuthType(int authType) {
        LogUtil.debug(TAG, "setAuthType " + authType);
        this.authType = authType;
    }

    public void setAuthBid(String authBid) {
        this.authBid = authBid;
    }

    public String getAuthBid() {
        return authBid;
    }

    public void setAuthPid(String authPid) {
        this.authPid = authPid;
    }

    public String getAuthPid() {
        return authPid;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setAuthLicense(String authLicense) {
        this.authLicense = authLicense;
    }

    public int getLicenseType() {
        return licenseType;
    }

    public int getAiPlatform() {
        return aiPlatform;
    }

    public void setAiPlatform(int aiPlatform) {
        this.aiPlatform = aiPlatform;
    }

    /**
     * 检查 aiPlatform 是否支持讯飞
     */
    public boolean isAiPlatformSupportIfly() {
        // Tests the aiPlatform flags with IntUtil.getBit, while isAiPlatformSupportIflyOnly needs
        // the value to equal 1 exactly, so a value of 3 passes this check but not that one.
        return IntUtil.getBit(aiPlatform, 0x1);
    }

    /**
     * 检查 aiPlatform 是否只有讯飞
     */
    public boolean isAiPlatformSupportIflyOnly() {
        return aiPlatform == 1;
    }

    /**
     * 检查 aiPlatform 是否支持达摩
     */
    public boolean isAiPlatformSupportMs() {
        return IntUtil.getBit(aiPlatform, 0x2);
    }

    public boolean isAiPlatformSupportCmcc() {
        return IntUtil.getBit(aiPlatform, 0x3);
    }

    public boolean isAiPlatformSupportClaw() {
        // isAuth depends on this check, so a license whose platform flags fail it is never
        // reported as authorized.
        return IntUtil.getBit(aiPlatform, 0x4);
    }

    private void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }

    public int getCallTransType() {
        return callTransType;
    }

    public void setCallTransType(int callTransType) {
        this.callTransType = callTransType;
    }

    public int getLicenseExpires() {
        return licenseExpires;
    }

    public void setLicenseExpires(int licenseExpires) {
        this.licenseExpires = licenseExpires;
    }

    public boolean isSupportCallTrans() {
        LogUtil.debug(TAG, "isSupportCallTrans " + callTransType);
        // Any value other than the not-supported constant counts as support.
        return callTransType != Constant.LICENSE_CALLTRANS_TYPE_NOT_SUPPORT;
    }

    // region 校验结果监听

    public abstract static class IAuthEventListener {

        /**
         * Empty default body, so a subclass overrides it only when it needs the event.
         */
        public void onAuthInfoChange(String deviceId, String license, int licenseType) {

        }
    }

    /**
     * Being a HashSet, adding the same listener twice registers it once. Listeners must not add or
     * remove listeners during notifyAuthInfoChange, since changing a HashSet while iterating it
     * throws ConcurrentModificationException.
     */
    private final Set<IAuthEventListener> authEventListeners = new HashSet<>();

    public void addAuthEventListener(IAuthEventListener listener) {
        authEventListeners.add(listener);
    }

    public void removeAuthEventListener(IAuthEventListener listener) {
        authEventListeners.remove(listener);
    }

    public void notifyAuthInfoChange(String deviceId, String license, int licenseType) {
        // Call order follows the HashSet, not the order of registration.
        for (IAuthEventListener authEventListener : authEventListeners) {
            authEventListener.onAuthInfoChange(deviceId, license, licenseType);
        }
    }
    // endregion 校验结果监听

    // region 未激活，自动执行激活流程

    public interface IAuthFlowCallback {

        /**
         * Outcomes reported by checkLicenseAndAuth: ready, failed, or a need for a code or a
         * payment step that the caller must then drive.
         */
        void onAuthReady();

        void onAuthFail(int errorCode, String errorMsg);

        void onNeedAuthCode();

        void onNeedPayIfly();

        void onNeedPayMs();

    }

    /**
     * 未激活则执行激活流程
     *
     * @param callback 已激活，则调用onAuthReady方法
     */
    public void checkLicenseAndAuth(IAuthFlowCallback callback) {
        // Order: local cache first, then KeyManager initialization, then the server lookup by
        // device id, and only then the auth-type branch. A cache hit calls onAuthReady
        // synchronously; every other outcome arrives asynchronously.
        if (null == callback) {
            LogUtil.error(TAG, "checkLicenseAndAuth callback is null");
            return;
        }
        if (isAuth()) {
            callback.onAuthReady();
            bindMsPayDevice(callback);
            return;
        }
        // 通过网络查询云端该设备的激活信息
        KeyManager.getInstance().checkInit(new KeyManager.IKeyCallback() {
            @Override
            public void onSuccess() {
                getLicenseFromDeviceId(new IAuthCallback() {
                    @Override
                    public void onPass() {
                        callback.onAuthReady();
                        bindMsPayDevice(callback);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogUtil.debug(TAG, "getLicenseFromDeviceId fail1 " + errorCode + " " + errorMsg);
                        int authType = getAuthType();
                        // Branch by auth type: 0, 4 and any unknown value ask for a code, 2 asks
                        // for payment, 1 and 3 try device activation with the preset parameters.
                        // Only type 3 runs bindMsPayDevice after success, and for type 1
                        // bindMsPayDevice would return at once anyway.
                        if (authType == 0 || authType == 4) {
                            // 需要输入激活码激活
                            callback.onNeedAuthCode();
                        } else if (authType == 1) {
                            startDeviceAuth(new IAuthCallback() {
                                @Override
                                public void onPass() {
                                    // Reads aiPlatform through the singleton, which is this same
                                    // instance, to log the values the bind just saved.
                                    LogUtil.debug(TAG, "checkAuthAndInitClaw: onAuthReady, aiPlatform=" + AuthManager.getInstance().aiPlatform +
                                            ", supportClaw=" + AuthManager.getInstance().isAiPlatformSupportClaw()
                                    );
                                    callback.onAuthReady();
                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg) {
                                    LogUtil.debug(TAG, "getLicenseFromDeviceId fail2 " + errorCode + " " + errorMsg);
                                    callback.onAuthFail(errorCode, errorMsg);
                                }
                            });
                        } else if (authType == 2) {
                            // 讯飞付费
                            callback.onNeedPayIfly();
                        } else if (authType == 3) {
                            startDeviceAuth(new IAuthCallback() {
                                @Override
                                public void onPass() {
                                    callback.onAuthReady();
                                    bindMsPayDevice(callback);
                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg) {
                                    LogUtil.debug(TAG, "getLicenseFromDeviceId fail3 " + errorCode + " " + errorMsg);
                                    callback.onAuthFail(errorCode, errorMsg);
                                }
                            });
                        } else {
                            callback.onNeedAuthCode();
                        }
                    }
                });
            }

            // A failed KeyManager initialization stops the flow before any server lookup.
            @Override
            public void onFail() {
                LogUtil.debug(TAG, "getLicenseFromDeviceId fail4 ");
                callback.onAuthFail(ERROR_CODE_COMMON, "Activation failed, network error");
            }
        });
    }

    private void bindMsPayDevice(IAuthFlowCallback callback) {
        // Only auth types 3 and 4 get the trial quota check. Its result is ignored, so the flow
        // callback never hears of it.
        if (getAuthType() != 3 && getAuthType() != 4) return;
        UserDeviceUsageManager.getInstance().checkAndGrantTrialQuota(new UserDeviceUsageManager.IBindResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }

    // endregion 未激活，自动执行激活流程

    public void cleanAuthInfo(String deviceId) {
        LogUtil.debug(TAG, "cleanAuthInfo " + deviceId);
        // An empty id returns before anything is cleared or notified.
        if (StringUtil.isNullOrEmpty(deviceId)) return;
        // Read before removal so the license can be handed to clearLicenseCache.
        String cacheLicense = SpUtil.getInstance().getString(SpConstant.getLicenseSpKey(deviceId), "");
        UserDeviceUsageManager.getInstance().clearLicenseCache(cacheLicense);
        SpUtil.getInstance().remove(SpConstant.getLicenseSpKey(deviceId));
        SpUtil.getInstance().remove(SpConstant.getLicenseSpType(deviceId));
        SpUtil.getInstance().remove(SpConstant.getLicenseSpActiveTime(deviceId));
        SpUtil.getInstance().remove(SpConstant.getLicenseSpCallTransType(deviceId));
        SpUtil.getInstance().remove(SpConstant.getLicenseSpAiPlatform(deviceId));
        // These fields go back to their initializer defaults, and the listeners then receive an
        // empty license.
        license = "";
        licenseType = Constant.LICENSE_TYPE_CHINA;
        activeTime = 0;
        callTransType = Constant.LICENSE_CALLTRANS_TYPE_NOT_SUPPORT;
        notifyAuthInfoChange(deviceId, "", Constant.LICENSE_TYPE_CHINA);
    }

    /**
     * Result of one bind or lookup: onPass after the result is saved, or onFail with
     * ERROR_CODE_COMMON for local or transport problems and with the server's own code for
     * rejected requests.
     */
    public interface IAuthCallback {
        void onPass();

        void onFail(int errorCode, String errorMsg);
    }

    /**
     * Keeps the whole split array so callers can read the license at index 2 next to the parsed
     * bid and pid.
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
}
