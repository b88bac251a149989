/*
 * Checks an AuthRequest locally, waits for KeyManager to finish initializing, then sends one of
 * three license calls and reports through a Callback. Each public entry validates first and then
 * passes a factory to executeWhenReady, so the Retrofit call is built only once keys are ready;
 * execute then enqueues it and turns the reply into an AuthResult or a failure. Local checks,
 * initialization errors and transport errors are all reported with code 1. checkDeviceActivation,
 * bindLicense and extendLicense are aliases of deviceState, enroll and extend.
 */
package com.selviro.ai.auth;

import com.selviro.ai.api.CommonApi;
import com.selviro.ai.api.CommonService;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.data.LicenseInfo;
import com.selviro.ai.data.response.LicensesResponse;
import com.selviro.ai.manager.KeyManager;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.DeviceIdentityUtil;
import com.selviro.ai.util.LogUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AuthValidator {

    private static final String TAG = "AuthValidator";

    /**
     * The no-argument constructor takes the service from CommonApi.create(); a null service is
     * rejected at construction.
     */
    private final CommonService service;

    private interface CallFactory {
        Call<LicensesResponse> create();
    }

    public interface Callback {
        void onResult(AuthResult result);

        void onFailure(int errorCode, String message);
    }

    /**
     * Pulls the license list out of a response and leaves it null when the response has no data;
     * AuthResult then turns that null into an empty list.
     */
    private static final class ListHolder {
        private final List<LicenseInfo> licenses;

        private ListHolder(LicensesResponse response) {
            this.licenses = response.getData() == null ? null : response.getData().getLicenses();
        }
    }

    public AuthValidator() {
        this(CommonApi.create());
    }

    public AuthValidator(CommonService service) {
        if (service == null) {
            throw new IllegalArgumentException("CommonService must not be null");
        }
        this.service = service;
    }

    /**
     * Needs only the mac and the three device identity parts. A null callback makes the call a
     * no-op, and every other problem goes to onFailure before any network work starts.
     */
    public void deviceState(AuthRequest request, Callback callback) {
        if (callback == null) {
            return;
        }
        if (request == null) {
            callback.onFailure(1, "授权参数为空");
            return;
        }
        if (!hasDeviceParams(request)) {
            callback.onFailure(1, "校验失败,参数不完整");
            return;
        }
        LogUtil.debug(TAG, "AuthRequest " + request);
        // The device token is read inside the factory, so it is taken when the call is built after
        // key initialization, not when deviceState is called.
        executeWhenReady(callback, () -> service.checkDeviceActivation(request.getMac(),
                request.getDeviceCid(), request.getDeviceBid(), request.getDevicePid(), DeviceIdentityUtil.getDeviceTokenEncrypt()));
    }

    public void checkDeviceActivation(AuthRequest request, Callback callback) {
        deviceState(request, callback);
    }

    public void enroll(AuthRequest request, Callback callback) {
        if (callback == null) {
            return;
        }
        if (request == null) {
            callback.onFailure(1, "授权参数为空");
            return;
        }
        if (!hasWriteParams(request)) {
            callback.onFailure(1, "校验失败,参数不完整");
            return;
        }
        LogUtil.debug(TAG, "AuthRequest " + request);
        executeWhenReady(callback, () -> service.bindLicense(String.valueOf(request.getFeatureType()), request.getLicense(), request.getBid(),
                request.getPid(), request.getMac(), request.getDeviceCid(), request.getDeviceBid(),
                request.getDevicePid(), request.getDeviceName()));
    }

    public void bindLicense(AuthRequest request, Callback callback) {
        enroll(request, callback);
    }

    public void extend(AuthRequest request, Callback callback) {
        if (callback == null) {
            return;
        }
        if (request == null) {
            callback.onFailure(1, "授权参数为空");
            return;
        }
        if (!hasWriteParams(request)) {
            callback.onFailure(1, "校验失败,参数不完整");
            return;
        }
        LogUtil.debug(TAG, "AuthRequest " + request);
        // Sends the same fields as enroll except the device name.
        executeWhenReady(callback, () -> service.extendLicense(String.valueOf(request.getFeatureType()), request.getLicense(), request.getBid(),
                request.getPid(), request.getMac(), request.getDeviceCid(), request.getDeviceBid(),
                request.getDevicePid()));
    }

    public void extendLicense(AuthRequest request, Callback callback) {
        extend(request, callback);
    }

    /**
     * The inner catch covers exceptions thrown while building or enqueuing the call, and the outer
     * catch covers those thrown by checkInit itself. In every case the callback gets code 1, with
     * the exception's message when it has one.
     */
    private void executeWhenReady(Callback callback, CallFactory callFactory) {
        try {
            KeyManager.getInstance().checkInit(new KeyManager.IKeyCallback() {
                @Override
                public void onSuccess() {
                    try {
                        execute(callFactory.create(), callback);
                    } catch (RuntimeException e) {
                        callback.onFailure(1, e.getMessage() != null ? e.getMessage() : "授权初始化失败");
                    }
                }

                @Override
                public void onFail() {
                    callback.onFailure(1, "授权初始化失败");
                }
            });
        } catch (RuntimeException e) {
            callback.onFailure(1, e.getMessage() != null ? e.getMessage() : "授权初始化失败");
        }
    }

    private void execute(Call<LicensesResponse> call, Callback callback) {
        if (call == null) {
            callback.onFailure(1, "授权请求为空");
            return;
        }
        call.enqueue(new retrofit2.Callback<LicensesResponse>() {
            @Override
            public void onResponse(Call<LicensesResponse> call, Response<LicensesResponse> response) {
                // A successful HTTP reply always goes to onResult even when its errorCode is
                // non-zero, so callers must check AuthResult.isSuccess. The message is looked up
                // from the code through ErrorCode.
                if (response.isSuccessful() && response.body() != null) {
                    LicensesResponse licensesResponse = response.body();
                    LogUtil.debug(TAG, "Licenses " + licensesResponse);
                    ListHolder holder = new ListHolder(licensesResponse);
                    int errorCode = licensesResponse.getErrorCode();
                    String errorStr = ErrorCode.getCodeStr(ContextUtil.getAppContext(), errorCode);
                    callback.onResult(new AuthResult(errorCode, errorStr, holder.licenses));
                } else {
                    // Non-2xx replies and empty bodies report the HTTP status as the error code,
                    // with a status of 0 mapped to 1.
                    int errorCode = response.code() == 0 ? 1 : response.code();
                    LogUtil.debug(TAG, "授权服务响应异常 " + errorCode);
                    callback.onFailure(errorCode, "授权服务响应异常");
                }
            }

            @Override
            public void onFailure(Call<LicensesResponse> call, Throwable t) {
                callback.onFailure(1, t != null && t.getMessage() != null ? t.getMessage() : "授权请求异常");
            }
        });
    }

    private boolean hasDeviceParams(AuthRequest request) {
        return notEmpty(request.getMac())
                && notEmpty(request.getDeviceCid())
                && notEmpty(request.getDeviceBid())
                && notEmpty(request.getDevicePid())
                && isValidDeviceIdentity(request.getDeviceCid(), request.getDeviceBid(), request.getDevicePid());
    }

    /**
     * Accepts trimmed decimal values that are either all -1 or all above zero. For example, " 12
     * ", "5", "9" is accepted, while "7", "3", "-1" is rejected as mixed. Text that is not numeric
     * or is out of range fails to parse and is rejected.
     */
    private boolean isValidDeviceIdentity(String cid, String bid, String pid) {
        try {
            long cidValue = Long.parseLong(cid.trim());
            long bidValue = Long.parseLong(bid.trim());
            long pidValue = Long.parseLong(pid.trim());
            boolean allUnset = cidValue == -1L && bidValue == -1L && pidValue == -1L;
            boolean allPositive = cidValue > 0L && bidValue > 0L && pidValue > 0L;
            return allUnset || allPositive;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Write calls also need a non-negative feature type and a non-blank license, bid and pid, on
     * top of the device checks.
     */
    private boolean hasWriteParams(AuthRequest request) {
        return request.getFeatureType() >= 0
                && notEmpty(request.getLicense())
                && notEmpty(request.getBid())
                && notEmpty(request.getPid())
                && hasDeviceParams(request);
    }

    /**
     * Strings made only of whitespace count as empty.
     */
    private boolean notEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
