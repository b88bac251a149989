/*
 * Handles sign-in with WeChat through one shared instance. initWeChat registers the app and stores
 * its id and secret, weChatLogin sends an authorization request and records when it started, and
 * handleWeChatResp takes the SDK's reply. After the user agrees, the returned code is exchanged
 * over HTTP for an access token and openid, which are then used to fetch the user's profile. Both
 * requests run asynchronously through OkHttp, so their results arrive on OkHttp's background
 * threads. Each outcome ends in onThirdLoginSuccess or onThirdLoginFail, which reset the start
 * time and notify every registered ThirdLoginCallback.
 */
package com.selviro.ai.manager;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录管理类
 */
public class ThirdLoginManager {

    private static final String TAG = "ThirdLoginManager";

    // 记录开始登录时间
    private static long sWechatLoginStartTime;

    // 是否已经初始化微信API
    private boolean isWeChatInit;
    /**
     * Null until initWeChat succeeds, in which case isWeChatInstalled reports false.
     */
    private IWXAPI iwxapi;
    private String wechatAppId;
    private String wechatAppSecret;

    /**
     * Copy-on-write set, so callbacks can be added or removed while a result is being delivered on
     * a network thread.
     */
    private Set<ThirdLoginCallback> callbacks = new CopyOnWriteArraySet<>();

    /**
     * Profile fields taken from the user-info response: openid, nickname and headimgurl.
     */
    public static class ThirdUserInfo{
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
            return "ThirdUserInfo{" +
                    "openId='" + openId + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", iconUrl='" + iconUrl + '\'' +
                    '}';
        }
    }

    public enum ThirdLoginType{
        WECHAT
    }

    /**
     * Subclassed by callers; exactly one of the two methods runs per login attempt that reaches a
     * result.
     */
    public static abstract class ThirdLoginCallback{

        public abstract void onSuccess(ThirdLoginType loginType, ThirdUserInfo userInfo);

        public abstract void onFail(ThirdLoginType loginType, String msg);
    }

    /**
     * 单例持有者
     */
    private static final class SingleTon {
        /**
         * Holder-class idiom: the instance is created on the first getInstance() call.
         */
        public static final ThirdLoginManager instance = new ThirdLoginManager();
    }

    public static ThirdLoginManager getInstance(){
        return SingleTon.instance;
    }

    private ThirdLoginManager() {
    }

    /**
     * 初始化微信登录
     */
    public synchronized void initWeChat(Context context, String appId, String appSecret){
        // A null context or empty appId leaves any earlier setup in place; appSecret is stored
        // without a check.
        if(context == null || StringUtil.isNullOrEmpty(appId)){
            return;
        }
        wechatAppId = appId;
        wechatAppSecret = appSecret;
        // A repeated call replaces the API object and the stored credentials.
        iwxapi = WXAPIFactory.createWXAPI(context, appId);
        iwxapi.registerApp(appId);
        isWeChatInit = true;
        sWechatLoginStartTime = 0;
    }

    public boolean isWeChatInstalled(){
        if(iwxapi == null){
            return false;
        }

        return iwxapi.isWXAppInstalled();
    }

    /**
     * Zero means no login is pending; otherwise this is the System.currentTimeMillis() value
     * recorded when weChatLogin sent its request.
     */
    public long getWechatLoginStartTime() {
        return sWechatLoginStartTime;
    }

    public void resetWechatLoginStartTime() {
        sWechatLoginStartTime = 0;
    }

    /**
     * 微信登录
     */
    public boolean weChatLogin(){
        // Without a prior successful initWeChat the request is never sent and the start time stays
        // unchanged.
        if(!isWeChatInit){
            return false;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        // Set before sending, so it stays non-zero even when sendReq returns false, until a result
        // or resetWechatLoginStartTime clears it.
        sWechatLoginStartTime = System.currentTimeMillis();
        // True only means the request was handed to the SDK, not that the user has signed in.
        return iwxapi.sendReq(req);
    }

    /**
     * Responses of any other type are ignored and notify no callback.
     */
    public void handleWeChatResp(BaseResp resp){
        // 1: 授权登录响应
        if (resp.getType() == 1) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The cast is valid because the type check above only admits authorization
                    // responses.
                    SendAuth.Resp atuhResp = (SendAuth.Resp) resp;
                    //用户同意
                    getWechatToken(atuhResp.code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    LogUtil.debug(TAG, "用户取消授权");
                    onThirdLoginFail(ThirdLoginType.WECHAT, "微信用户取消授权");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    LogUtil.debug(TAG, "用户拒绝授权");
                    onThirdLoginFail(ThirdLoginType.WECHAT, "微信用户拒绝授权");
                    break;
                default:
                    LogUtil.debug(TAG, "授权失败");
                    onThirdLoginFail(ThirdLoginType.WECHAT, "微信授权失败");
                    break;
            }
        }
    }

    /**
     * 获取微信token和openId
     */
    private void getWechatToken(String code){
        LogUtil.debug(TAG, "code received");
        //用code换取access_token
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token" +
                "?appid=" + this.wechatAppId +
                "&secret=" + this.wechatAppSecret +
                "&code=" + code +
                "&grant_type=authorization_code";

        // A new client is created per request.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Asynchronous: this method returns at once and the outcome arrives in one of the two
        // callbacks.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //获取token异常
                onThirdLoginFail(ThirdLoginType.WECHAT, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // getString throws JSONException when a key is absent, for example in an
                        // error reply without access_token, and that case is reported through
                        // onThirdLoginFail.
                        String accessToken = jsonObject.getString("access_token");
                        String openId = jsonObject.getString("openid");
                        //获取用户个人信息
                        getWeChatUserInfo(accessToken, openId);
                    } catch (JSONException e) {
                        //解析json异常
                        onThirdLoginFail(ThirdLoginType.WECHAT, e.getMessage());
                    }
                }else {
                    response.close();
                    onThirdLoginFail(ThirdLoginType.WECHAT, "获取微信token请求失败");
                }
            }
        });
    }

    /**
     * 获取用户的个人信息
     */
    private void getWeChatUserInfo(String accessToken, String openId) {
        LogUtil.debug("accessToken", "accessToken received");
        // Second step: the token and openid from the exchange identify the user whose profile is
        // requested.
        String url = "https://api.weixin.qq.com/sns/userinfo" +
                "?access_token=" + accessToken +
                "&openid=" + openId;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //获取用户信息异常
                onThirdLoginFail(ThirdLoginType.WECHAT, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();

                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // The openid is read again from the profile reply rather than reused from
                        // the token step.
                        String id = jsonObject.getString("openid");
                        String nickname = jsonObject.getString("nickname");
                        String iconUrl = jsonObject.getString("headimgurl");
                        // 处理登录成功逻辑
                        onThirdLoginSuccess(ThirdLoginType.WECHAT, new ThirdUserInfo(id, nickname, iconUrl));
                    } catch (JSONException e) {
                        //用户信息json 解析异常
                        LogUtil.error(TAG, "WECHAT LOGIN ERROR " + e.getMessage());
                        // The parse error is both logged and passed to callbacks as the failure
                        // message.
                        onThirdLoginFail(ThirdLoginType.WECHAT, e.getMessage());
                    }
                }else {
                    response.close();
                    //获取用户信息请求异常
                    onThirdLoginFail(ThirdLoginType.WECHAT, "获取用户信息异常");

                }
            }
        });
    }

    /**
     * 添加第三方登录回调监听
     */
    public void addThirdLoginCallback(ThirdLoginCallback callback){
        if(callback != null){
            callbacks.add(callback);
        }
    }

    /**
     * 删除第三方登录回调监听
     */
    public void removeThirdLoginCallback(ThirdLoginCallback callback){
        if(callback != null){
            callbacks.remove(callback);
        }
    }

    /**
     * 登录成功回调
     */
    public void onThirdLoginSuccess(ThirdLoginType loginType, ThirdUserInfo userInfo) {
        // Reset before notifying, so a callback that reads getWechatLoginStartTime already sees no
        // pending login.
        sWechatLoginStartTime = 0;
        for (ThirdLoginCallback callback : callbacks){
            callback.onSuccess(loginType, userInfo);
        }
    }

    /**
     * 登录失败回调
     */
    public void onThirdLoginFail(ThirdLoginType loginType, String msg) {
        sWechatLoginStartTime = 0;
        // Every failure path, from cancellation to network or JSON errors, ends here with a
        // message describing that case.
        for (ThirdLoginCallback callback : callbacks){
            callback.onFail(loginType, msg);
        }
    }
}
