/*
 * Wraps the pay server's calls behind the activation purchase screen. Display data (the price
 * list, the trial package and the demo video URL) goes into LiveData, and a failed call only logs,
 * so observers keep their last value. One-off actions (trial activation, a pay order, an order's
 * state) report through an IDataCallback instead. Device cid, bid and pid come from AuthHub and
 * the user id from LoginManager.
 */
package com.selviro.ai.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selviro.ai.api.OriginalSoundApi;
import com.selviro.ai.api.OriginalSoundService;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.data.response.ChargeInfo;
import com.selviro.ai.data.response.ChargeListResponse;
import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.data.response.FreeTrialChargeResponse;
import com.selviro.ai.data.response.OrderInfo;
import com.selviro.ai.data.response.PayDataInfo;
import com.selviro.ai.data.response.UserInfo;
import com.selviro.ai.data.response.VideoListResponse;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Buying a device activation: the price list of the licence's bid/pid, the free trial the user may
 * take once, the demo video, WeChat Pay orders and their state. Every request names the logged-in
 * user and the device model the host set.
 */
public class AuthPayViewModel extends ViewModel {

    private static final String TAG = "AuthPayViewModel";
    /**
     * osType sent to the pay server for Android.
     */
    private static final String OS_TYPE = "1";
    /**
     * chargeId of the free trial package.
     */
    private static final String TRIAL_CHARGE_ID = "0";

    /**
     * One service for all calls of this ViewModel.
     */
    private final OriginalSoundService service = OriginalSoundApi.create();
    private final MutableLiveData<List<ChargeInfo>> chargeInfoListLiveData = new MutableLiveData<>();
    private final MutableLiveData<ChargeInfo> freeTrialChargeInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> videoDemoLiveData = new MutableLiveData<>();

    /**
     * Each request here calls exactly one of these two methods, once.
     */
    public interface IDataCallback<T> {
        void onResult(T data);

        void onFail();
    }

    public MutableLiveData<List<ChargeInfo>> getChargeInfoListLiveData() {
        return chargeInfoListLiveData;
    }

    public MutableLiveData<ChargeInfo> getFreeTrialChargeInfoLiveData() {
        return freeTrialChargeInfoLiveData;
    }

    public MutableLiveData<String> getVideoDemoLiveData() {
        return videoDemoLiveData;
    }

    private static String getUid() {
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        // A logged-out user is sent as an empty uid rather than null.
        return userInfo == null ? "" : userInfo.getUid();
    }

    public void fetchChargeList(String bid, String pid) {
        service.getChargeList(bid, pid).enqueue(new Callback<ChargeListResponse>() {
            @Override
            public void onResponse(@NonNull Call<ChargeListResponse> call, @NonNull Response<ChargeListResponse> response) {
                ChargeListResponse body = response.body();
                // Posts only on HTTP success with error code 0, and the posted data may still be
                // null; every other outcome leaves the LiveData unchanged.
                if (response.isSuccessful() && body != null && body.getErrorCode() == 0) {
                    chargeInfoListLiveData.postValue(body.getData());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ChargeListResponse> call, @NonNull Throwable t) {
                LogUtil.error(TAG, "fetchChargeList error " + t);
            }
        });
    }

    /**
     * Posts the trial package only when the user may still take it.
     */
    public void fetchUserEligibleForTrial() {
        // Asks for this user and the licence from AuthHub; when data is null the user gets no
        // trial and nothing is posted.
        service.isUserEligibleForTrial(getUid(), AuthHub.getInstance().getLicense()).enqueue(new Callback<FreeTrialChargeResponse>() {
            @Override
            public void onResponse(@NonNull Call<FreeTrialChargeResponse> call, @NonNull Response<FreeTrialChargeResponse> response) {
                FreeTrialChargeResponse body = response.body();
                if (response.isSuccessful() && body != null && body.getErrorCode() == 0 && body.getData() != null) {
                    freeTrialChargeInfoLiveData.postValue(body.getData());
                }
            }

            @Override
            public void onFailure(@NonNull Call<FreeTrialChargeResponse> call, @NonNull Throwable t) {
                LogUtil.error(TAG, "fetchUserEligibleForTrial error " + t);
            }
        });
    }

    /**
     * The demo video is the first entry of the server's video list.
     */
    public void fetchVideoDemoUrl() {
        service.getVideoList("1", "1").enqueue(new Callback<VideoListResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoListResponse> call, @NonNull Response<VideoListResponse> response) {
                VideoListResponse body = response.body();
                if (!response.isSuccessful() || body == null || body.getErrorCode() != 0) {
                    return;
                }
                JsonArray videos = body.getData();
                // An empty list, or a first entry that is not an object, leaves the LiveData
                // unchanged.
                if (videos == null || videos.size() == 0 || !videos.get(0).isJsonObject()) {
                    return;
                }
                JsonObject video = videos.get(0).getAsJsonObject();
                // "videoUrl" wins when present, else "url"; when neither exists get gives null and
                // nothing is posted.
                JsonElement url = video.has("videoUrl") ? video.get("videoUrl") : video.get("url");
                if (url != null && !url.isJsonNull()) {
                    videoDemoLiveData.postValue(url.getAsString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideoListResponse> call, @NonNull Throwable t) {
                LogUtil.error(TAG, "fetchVideoDemoUrl error " + t);
            }
        });
    }

    public void userTrialActivation(String bid, String pid, String mac, String deviceName, IDataCallback<Boolean> callback) {
        AuthHub authHub = AuthHub.getInstance();
        // The trial uses chargeId "0" and sends the app's package name; the caller's bid and pid
        // go along with the device ids from AuthHub.
        service.userTrialActivation(getUid(), TRIAL_CHARGE_ID, ContextUtil.getAppContext().getPackageName(), bid, pid, mac, deviceName, OS_TYPE,
                authHub.getDeviceCid(), authHub.getDeviceBid(), authHub.getDevicePid()).enqueue(new Callback<CommonResponse<List<Object>>>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse<List<Object>>> call, @NonNull Response<CommonResponse<List<Object>>> response) {
                CommonResponse<List<Object>> body = response.body();
                if (response.isSuccessful() && body != null) {
                    // A server reply with a non-zero error code gives onResult(false), not onFail;
                    // onFail is left for HTTP errors, an empty body and transport failures.
                    callback.onResult(body.getErrorCode() == 0);
                } else {
                    callback.onFail();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse<List<Object>>> call, @NonNull Throwable t) {
                callback.onFail();
            }
        });
    }

    public void getPayData(String chargeId, String payType, String bid, String pid, String mac, String deviceName, IDataCallback<PayDataInfo> callback) {
        AuthHub authHub = AuthHub.getInstance();
        // Unlike the trial, no uid is sent; the result comes through dataCallback.
        service.getPayData(chargeId, payType, bid, pid, mac, deviceName, OS_TYPE, authHub.getDeviceCid(), authHub.getDeviceBid(), authHub.getDevicePid())
                .enqueue(dataCallback(callback));
    }

    /**
     * Confirms a paid order with the server; onResult only when the order is paid.
     */
    public void checkOrderPayState(String orderId, IDataCallback<OrderInfo> callback) {
        service.getOrderInfo(orderId).enqueue(new Callback<CommonResponse<OrderInfo>>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse<OrderInfo>> call, @NonNull Response<CommonResponse<OrderInfo>> response) {
                CommonResponse<OrderInfo> body = response.body();
                // payStatus 1: paid.
                if (response.isSuccessful() && body != null && body.getErrorCode() == 0 && body.getData() != null && body.getData().getPayStatus() == 1) {
                    callback.onResult(body.getData());
                } else {
                    // An order that exists but is not paid yet ends here too, like a failed
                    // request, so a caller cannot tell the two apart.
                    callback.onFail();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse<OrderInfo>> call, @NonNull Throwable t) {
                callback.onFail();
            }
        });
    }

    /**
     * Shared callback: onResult only with HTTP success, error code 0 and non-null data, and onFail
     * for everything else, including transport failures.
     */
    private static <T> Callback<CommonResponse<T>> dataCallback(IDataCallback<T> callback) {
        return new Callback<CommonResponse<T>>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse<T>> call, @NonNull Response<CommonResponse<T>> response) {
                CommonResponse<T> body = response.body();
                if (response.isSuccessful() && body != null && body.getErrorCode() == 0 && body.getData() != null) {
                    callback.onResult(body.getData());
                } else {
                    callback.onFail();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse<T>> call, @NonNull Throwable t) {
                callback.onFail();
            }
        };
    }
}
