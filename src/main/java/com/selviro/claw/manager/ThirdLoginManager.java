/*
 * Runs a WeChat OAuth login in three asynchronous steps and reports the outcome to registered
 * observers. initWeChat registers the SDK handle, and weChatLogin sends an authorization request
 * and stamps a start time. The app then passes the SDK's reply into handleWeChatResp. On success,
 * an OkHttp request exchanges the code for an access token and openid, and a second request
 * fetches the profile, which becomes a ThirdUserInfo given to each callback's onSuccess. Every
 * failure along the way ends in onThirdLoginFail, and both outcomes reset the start time to zero,
 * meaning no login is in progress.
 */
package com.selviro.claw.manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.StringUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginManager {

    private static final String TAG = "ThirdLoginManager";

    /**
     * Kept even after a later initWeChat call fails validation; only isWeChatInit then blocks
     * weChatLogin, while isWeChatInstalled still uses this handle.
     */
    private IWXAPI iwxapi;
    private String wechatAppId;
    private String wechatAppSecret;

    private boolean isWeChatInit;
    /**
     * Static although everything else is per instance; zero means no login pending, and any other
     * value is the millisecond time weChatLogin sent its request.
     */
    private static long sWechatLoginStartTime;

    @NonNull
    private final Set<ThirdLoginCallback> callbacks = new CopyOnWriteArraySet<>();

    private ThirdLoginManager() {
    }

    private static final class SingleTon {
        private static final ThirdLoginManager instance = new ThirdLoginManager();
    }

    public static ThirdLoginManager getInstance() {
        return ThirdLoginManager.SingleTon.instance;
    }

    /**
     * A null context or empty appId marks the SDK as not initialised and leaves the earlier handle
     * and credentials in place. The application context is used so the SDK handle does not hold a
     * shorter-lived context.
     */
    public synchronized void initWeChat(Context context, @Nullable String appId, @Nullable String appSecret) {
        if (context == null || StringUtil.isNullOrEmpty(appId)) {
            isWeChatInit = false;
            return;
        }

        wechatAppId = appId;
        wechatAppSecret = appSecret;
        iwxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
        iwxapi.registerApp(appId);
        isWeChatInit = true;
        sWechatLoginStartTime = 0L;
    }

    public boolean isWeChatInstalled() {
        return iwxapi != null && iwxapi.isWXAppInstalled();
    }

    public long getWechatLoginStartTime() {
        return sWechatLoginStartTime;
    }

    public void resetWechatLoginStartTime() {
        sWechatLoginStartTime = 0L;
    }

    /**
     * Returns false without sending anything until initWeChat has succeeded; otherwise returns
     * whatever sendReq reports. The userinfo scope is requested so that the later profile call is
     * allowed.
     */
    public boolean weChatLogin() {
        if (!isWeChatInit || iwxapi == null) {
            return false;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        sWechatLoginStartTime = System.currentTimeMillis();
        return iwxapi.sendReq(req);
    }

    /**
     * Handle the authorization result returned by WeChat.
     */
    public void handleWeChatResp(@Nullable BaseResp resp) {
        // Replies other than authorization replies are ignored, which also makes the cast to
        // SendAuth.Resp below valid.
        if (resp == null || resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                getWechatToken(authResp.code);
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtil.debug(TAG, "WeChat auth canceled");
                onThirdLoginFail(ThirdLoginType.WECHAT, "WeChat auth canceled");
                return;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtil.debug(TAG, "WeChat auth denied");
                onThirdLoginFail(ThirdLoginType.WECHAT, "WeChat auth denied");
                return;
            default:
                LogUtil.debug(TAG, "WeChat auth failed: " + resp.errCode);
                onThirdLoginFail(ThirdLoginType.WECHAT, "WeChat auth failed");
        }
    }

    /**
     * Appends the app id, secret and code to the query string without URL encoding. A new
     * OkHttpClient with the logging interceptor is built on each call.
     */
    private void getWechatToken(String code) {
        LogUtil.debug(TAG, "code received");
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token" +
                "?appid=" + wechatAppId +
                "&secret=" + wechatAppSecret +
                "&code=" + code +
                "&grant_type=authorization_code";

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(ClawApiLogger.interceptor("ThirdLogin"))
                .build();
        client.newCall(new Request.Builder()
                        .url(url)
                        .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                        onThirdLoginFail(ThirdLoginType.WECHAT, e.getMessage());
                    }

                    @Override
                    public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                        if (response.isSuccessful() && response.body() != null) {
                            // string() consumes the body; the error branch closes the response
                            // itself because it does not read the body.
                            String json = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // getString throws JSONException when a key is missing, so a reply
                                // lacking access_token or openid is reported through
                                // onThirdLoginFail rather than passed on.
                                String accessToken = jsonObject.getString("access_token");
                                String openid = jsonObject.getString("openid");
                                getWeChatUserInfo(accessToken, openid);
                            } catch (JSONException e) {
                                onThirdLoginFail(ThirdLoginType.WECHAT, e.getMessage());
                            }
                        } else {
                            response.close();
                            onThirdLoginFail(ThirdLoginType.WECHAT, "Get WeChat token failed");
                        }
                    }
                });
    }

    /**
     * Second step, reached only from a successful token exchange; the openid returned by the token
     * call is sent back along with the access token.
     */
    private void getWeChatUserInfo(String accessToken, String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo" +
                "?access_token=" + accessToken +
                "&openid=" + openid;

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(ClawApiLogger.interceptor("ThirdLogin"))
                .build();
        client.newCall(new Request.Builder()
                        .url(url)
                        .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                        onThirdLoginFail(ThirdLoginType.WECHAT, e.getMessage());
                    }

                    @Override
                    public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                        if (response.isSuccessful() && response.body() != null) {
                            String json = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // openid is required and a missing one fails the login, while
                                // optString yields an empty string for a missing nickname or
                                // avatar URL.
                                String openId = jsonObject.getString("openid");
                                String nickname = jsonObject.optString("nickname");
                                String headimgurl = jsonObject.optString("headimgurl");

                                ThirdUserInfo userInfo = new ThirdUserInfo(openId, nickname, headimgurl);
                                onThirdLoginSuccess(ThirdLoginType.WECHAT, userInfo);
                            } catch (JSONException e) {
                                LogUtil.error(TAG, "WECHAT LOGIN ERROR " + e.getMessage());
                                onThirdLoginFail(ThirdLoginType.WECHAT, e.getMessage());
                            }
                        } else {
                            response.close();
                            onThirdLoginFail(ThirdLoginType.WECHAT, "Get WeChat user info failed");
                        }
                    }
                });
    }

    /**
     * Add an observer for third-party login results.
     */
    public void addThirdLoginCallback(ThirdLoginCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /**
     * Remove a third-party login result observer.
     */
    public void removeThirdLoginCallback(ThirdLoginCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    /**
     * Notify observers when third-party login succeeds.
     */
    public void onThirdLoginSuccess(ThirdLoginType loginType, ThirdUserInfo userInfo) {
        sWechatLoginStartTime = 0L;
        // Iterates over a HashSet copy, so a callback may remove itself while being notified;
        // delivery order is not defined.
        Iterator<ThirdLoginCallback> iterator = new HashSet<>(callbacks).iterator();
        while (iterator.hasNext()) {
            ThirdLoginCallback callback = iterator.next();
            callback.onSuccess(loginType, userInfo);
        }
    }

    /**
     * Notify observers when third-party login fails.
     */
    public void onThirdLoginFail(ThirdLoginType loginType, String msg) {
        // Also called for user cancel and denial, so observers cannot tell these apart from
        // network errors except by the message text.
        sWechatLoginStartTime = 0L;
        Iterator<ThirdLoginCallback> iterator = new HashSet<>(callbacks).iterator();
        while (iterator.hasNext()) {
            ThirdLoginCallback callback = iterator.next();
            callback.onFail(loginType, msg);
        }
    }

    /**
     * Third-party login result callback.
     */
    public static abstract class ThirdLoginCallback {

        public abstract void onSuccess(@NonNull ThirdLoginType loginType, @NonNull ThirdUserInfo thirdUserInfo);

        public abstract void onFail(@NonNull ThirdLoginType loginType, String msg);
    }

    /**
     * Third-party user information.
     */
    public static class ThirdUserInfo {
        private String openId;
        private String nickName;
        private String iconUrl;

        public ThirdUserInfo(String openId, String nickName, String iconUrl) {
            this.openId = openId;
            this.nickName = nickName;
            this.iconUrl = iconUrl;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        @Override
        public String toString() {
            return "ThirdUserInfo{" + "openId='" + openId + '\'' + ", nickName='" + nickName + '\'' + ", iconUrl='" + iconUrl + '\'' + '}';
        }
    }

    public enum ThirdLoginType {
        WECHAT,
    }
}
