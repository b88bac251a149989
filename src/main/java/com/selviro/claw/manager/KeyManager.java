/*
 * Holds a salt and a list of encrypted secret items fetched from a key service, caches both in
 * SpUtil preferences, and decrypts single items on request. The constructor reloads that cache, so
 * values from a previous run are usable before any network call. init or checkInit then fetch
 * fresh data asynchronously through Retrofit and overwrite the fields and cache on success. A
 * lookup goes getDecryptedKey → getSecretKey (scan by id) → decrypt with the current salt. A
 * missing id, empty salt or decryption exception yields null rather than an exception.
 */
package com.selviro.claw.manager;

import com.google.gson.reflect.TypeToken;
import com.selviro.claw.api.KeyApi;
import com.selviro.claw.constant.Key;
import com.selviro.claw.data.response.CommonResponse;
import com.selviro.claw.data.response.SecretKeyData;
import com.selviro.claw.utils.AppSaltCryptoUtil;
import com.selviro.claw.utils.GsonUtil;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.SecretUtil;
import com.selviro.claw.utils.SpUtil;
import com.selviro.claw.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KeyManager {

    private static final String TAG = "KeyManager";

    public static final String IFLY_APP_ID = "ifly_app_id";
    public static final String IFLY_API_KEY = "ifly_api_key";
    public static final String IFLY_API_SECRET = "ifly_api_secret";
    public static final String IFLY_RAASR_KEY = "ifly_raasr_key";
    public static final String IFLY_RTASR_KEY = "ifly_rtasr_key";
    public static final String IFLY_APP_ID_OVERSEA = "ifly_app_id_oversea";
    public static final String IFLY_API_KEY_OVERSEA = "ifly_api_key_oversea";
    public static final String IFLY_API_SECRET_OVERSEA = "ifly_api_secret_oversea";
    public static final String IFLY_RTASR_KEY_OVERSEA = "ifly_rtasr_key_oversea";
    public static final String IFLY_RAASR_KEY_OVERSEA = "ifly_raasr_key_oversea";
    // 讯飞 SOL
    public static final String IFLY_SOL_TENANT_ID = "ifly_sol_tenant_id";
    public static final String IFLY_SOL_API_KEY = "ifly_sol_api_key";
    // 讯飞海外 AST 鉴权
    public static final String IFLY_AST_APP_ID_OVERSEA = "ifly_ast_app_id_oversea";
    public static final String IFLY_AST_ACCESS_KEY_OVERSEA = "ifly_ast_access_key_oversea";
    public static final String IFLY_AST_ACCESS_SECRET_OVERSEA = "ifly_ast_access_secret_oversea";
    public static final String AZURE_API_KEY = "azure_api_key";
    public static final String AZURE_API_KEY_EAST_US = "azure_api_key_east_us";
    public static final String AZURE_API_KEY_WEST_EU = "azure_api_key_west_eu";
    public static final String AZURE_API_KEY_BRAZIL_SOUTH = "azure_api_key_brazil_south";
    public static final String AZURE_API_KEY_UK_SOUTH = "azure_api_key_uk_south";
    public static final String AZURE_API_KEY_SOUTHEAST_ASIA = "azure_api_key_southeast_asia";
    public static final String AZURE_API_KEY_EAST_ASIA = "azure_api_key_east_asia";
    public static final String AZURE_API_KEY_2 = "azure_api_key2";
    public static final String YS_LICENSE_API_SECRET = "ys_license_api_secret";
    public static final String USAGE_PAY_API_KEY = "usage_pay_api_key";

    /**
     * Holder idiom: the constructor, and with it the preference read, runs on the first
     * getInstance call, so SpUtil must be usable before then.
     */
    private static final class Singleton {
        private static final KeyManager instance = new KeyManager();
    }

    public static KeyManager getInstance() {
        return Singleton.instance;
    }

    private KeyManager() {
        loadFromCache();
    }

    /**
     * Both fields are replaced inside the Retrofit callback and read by callers without locking;
     * isInit treats an empty salt or a null list as not ready.
     */
    private String salt;
    private List<SecretKeyData.SecretKeyItem> secretKeyList;

    /**
     * 从本地缓存加载密钥
     */
    private void loadFromCache() {
        // 加载 salt
        this.salt = SpUtil.getInstance().getString("secret_key_salt", "");

        // 加载密钥列表
        String secretKeyListStr = SpUtil.getInstance().getString("secret_key_list", "");
        // A corrupt cached string is only logged and leaves secretKeyList null, so isInit stays
        // false and the next checkInit refetches.
        if (!StringUtil.isNullOrEmpty(secretKeyListStr)) {
            try {
                Type listType = new TypeToken<List<SecretKeyData.SecretKeyItem>>(){}.getType();
                this.secretKeyList = GsonUtil.fromJson(secretKeyListStr, listType);
            } catch (Exception e) {
                LogUtil.error(TAG, "loadFromCache error: " + e.getMessage());
            }
        }
    }

    /**
     * 初始化密钥管理器
     * 从服务端获取密钥并缓存
     */
    public void init() {
        // Fire-and-forget: with no callback, a failed fetch is visible only in the log.
        fetchSecretKey(Key.getKeyAppId(), null);
    }

    public boolean isInit() {
        // An empty list still counts as initialised, in which case every lookup returns null.
        return !StringUtil.isNullOrEmpty(salt) && secretKeyList != null;
    }

    /**
     * With cached data, onSuccess runs immediately on the calling thread. Otherwise the callback
     * fires later from the request, and concurrent calls made while uninitialised each start their
     * own request.
     */
    public void checkInit(IKeyCallback callback) {
        if (isInit()) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            fetchSecretKey(Key.getKeyAppId(), callback);
        }
    }

    /**
     * 从服务端获取密钥
     *
     * @param appId 应用ID
     * @param callback 回调
     */
    public void fetchSecretKey(String appId, IKeyCallback callback) {
        // Integer division truncates to whole seconds; for example, 5,999 ms gives 5.
        int keyOsType = 1; // 1=Android
        long timestamp = System.currentTimeMillis() / 1000;

        // 计算签名
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("app_id", appId);
        paramMap.put("key_os_type", String.valueOf(keyOsType));
        paramMap.put("timestamp", String.valueOf(timestamp));

        // The signature covers exactly these three parameters, so the trailing null argument to
        // getSecretKey is not part of it.
        String signature = SecretUtil.genReverseSignature(paramMap, Key.getKeyAppSecret());

        // 调用API获取密钥
        KeyApi.create().getSecretKey(appId, keyOsType, timestamp, signature, null)
                .enqueue(new Callback<CommonResponse<SecretKeyData>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<SecretKeyData>> call, Response<CommonResponse<SecretKeyData>> response) {
                        // Only an HTTP success with errorCode 0 and non-null data updates state
                        // and calls onSuccess. A non-zero code, missing data, a non-2xx status or
                        // a transport failure all call onFail and leave earlier values untouched.
                        if (response.isSuccessful() && response.body() != null) {
                            CommonResponse<SecretKeyData> body = response.body();

                            if (body.getErrorCode() == 0 && body.getData() != null) {
                                SecretKeyData data = body.getData();

                                // 缓存 salt
                                if (data.getAppConfig() != null) {
                                    salt = data.getAppConfig().getSalt();
                                    SpUtil.getInstance().putString("secret_key_salt", salt);
                                }

                                // 缓存密钥列表
                                secretKeyList = data.getSecretKeyList();
                                if (secretKeyList != null) {
                                    SpUtil.getInstance().putString("secret_key_list",
                                            GsonUtil.toJson(secretKeyList));
                                }
                                LogUtil.info(TAG, "fetchSecretKey success");

                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                LogUtil.error(TAG, "fetchSecretKey failed: " + body.getMessage());
                                if (callback != null) {
                                    callback.onFail();
                                }
                            }
                        } else {
                            // Also reached for non-2xx responses, where Retrofit leaves body null,
                            // so the log falls back to "unknown error".
                            LogUtil.error(TAG, "fetchSecretKey failed: " +
                                    (response.body() != null ? response.body().getMessage() : "unknown error"));
                            if (callback != null) {
                                callback.onFail();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<SecretKeyData>> call, Throwable t) {
                        // Network and conversion failures end here, and any values already loaded
                        // from the cache remain in use.
                        LogUtil.error(TAG, "fetchSecretKey onFailure: " + t.getMessage());
                        if (callback != null) {
                            callback.onFail();
                        }
                    }
                });
    }

    /**
     * 获取 salt（盐值）
     *
     * @return salt 值
     */
    public String getSalt() {
        return salt;
    }

    /**
     * 获取密钥列表
     *
     * @return 密钥列表
     */
    public List<SecretKeyData.SecretKeyItem> getSecretKeyList() {
        return secretKeyList;
    }

    /**
     * 根据密钥ID获取加密的密钥字符串
     *
     * @param secretId 密钥ID
     * @return 加密的密钥字符串，未找到返回null
     */
    public String getSecretKey(String secretId) {
        if (secretKeyList == null || StringUtil.isNullOrEmpty(secretId)) {
            return null;
        }

        // Returns the first item whose id matches, so later duplicates with the same id are never
        // reached.
        for (SecretKeyData.SecretKeyItem item : secretKeyList) {
            if (secretId.equals(item.getSecretId())) {
                return item.getSecretKey();
            }
        }

        return null;
    }

    /**
     * 根据密钥ID获取解密后的密钥字符串
     *
     * @param secretId 密钥ID
     * @return 解密后的密钥字符串，未找到或解密失败返回null
     */
    public String getDecryptedKey(String secretId) {
        // A null or empty stored value returns early, so decrypt is never handed an empty
        // ciphertext from this path.
        String encryptedKey = getSecretKey(secretId);
        if (StringUtil.isNullOrEmpty(encryptedKey)) {
            return null;
        }

        return decrypt(encryptedKey);
    }

    /**
     * 解密字符串
     *
     * @param cipherTextB64Url 加密的Base64Url密文
     * @return 解密后的原始字符串，失败返回null
     */
    public String decrypt(String cipherTextB64Url) {
        // With no cache and no successful fetch yet, salt is empty, and every decryption stops
        // here.
        if (StringUtil.isNullOrEmpty(salt)) {
            LogUtil.error(TAG, "decrypt failed: salt is empty");
            return null;
        }

        // Any exception from AppSaltCryptoUtil, such as one caused by malformed input, is logged
        // and turned into null.
        try {
            return AppSaltCryptoUtil.decryptWithAppSalt(cipherTextB64Url, salt);
        } catch (Exception e) {
            LogUtil.error(TAG, "decrypt error: " + e.getMessage());
            return null;
        }
    }

    /**
     * For each request that has a callback, exactly one of these two methods is called.
     */
    public interface IKeyCallback {
        void onSuccess();
        void onFail();
    }
}
