package com.selviro.ai.manager;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.api.KeyApi;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.data.response.SecretKeyData;
import com.selviro.claw.utils.AppSaltCryptoUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SecretUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton holding the salt and the encrypted key list fetched from the server, both cached
 * through SpUtil. The constructor reads that cache, so getters return values before any network
 * call.
 */
public class KeyManager {
    private static final String TAG = "KeyManager";
    private static final String KEY_APP_SECRET = Key.getKeyAppSecret();
    private static final String KEY_APP_ID = Key.getKeyAppId();
    /**
     * The names below are secret ids, matched against SecretKeyItem.getSecretId in getSecretKey.
     */
    public static final String IFLY_APP_ID = "ifly_app_id";
    public static final String IFLY_APP_ID_OVERSEA = "ifly_app_id_oversea";
    public static final String IFLY_APP_ID_OVERSEA_NEW = "ifly_app_id_oversea_new";
    public static final String IFLY_API_KEY = "ifly_api_key";
    public static final String IFLY_API_KEY_OVERSEA = "ifly_api_key_oversea";
    public static final String IFLY_API_KEY_OVERSEA_NEW = "ifly_api_key_oversea_new";
    public static final String IFLY_API_SECRET = "ifly_api_secret";
    public static final String IFLY_API_SECRET_OVERSEA = "ifly_api_secret_oversea";
    public static final String IFLY_RTASR_KEY = "ifly_rtasr_key";
    public static final String IFLY_API_SECRET_OVERSEA_NEW = "ifly_api_secret_oversea_new";
    public static final String IFLY_RTASR_KEY_OVERSEA = "ifly_rtasr_key_oversea";
    public static final String IFLY_RAASR_KEY = "ifly_raasr_key";
    public static final String IFLY_RAASR_KEY_OVERSEA = "ifly_raasr_key_oversea";
    public static final String IFLY_AST_ACCESS_KEY_OVERSEA = "ifly_ast_access_key_oversea";
    public static final String IFLY_AST_ACCESS_SECRET_OVERSEA = "ifly_ast_access_secret_oversea";
    public static final String IFLY_AST_APP_ID_OVERSEA = "ifly_ast_app_id_oversea";
    public static final String AZURE_API_KEY = "azure_api_key";
    public static final String AZURE_API_KEY_2 = "azure_api_key2";
    public static final String AZURE_API_KEY_EAST_US = "azure_api_key_east_us";
    public static final String AZURE_API_KEY_WEST_EU = "azure_api_key_west_eu";
    public static final String AZURE_API_KEY_SOUTHEAST_ASIA = "azure_api_key_southeast_asia";
    public static final String AZURE_API_KEY_EAST_ASIA = "azure_api_key_east_asia";
    public static final String AZURE_API_KEY_BRAZIL_SOUTH = "azure_api_key_brazil_south";
    public static final String AZURE_API_KEY_UK_SOUTH = "azure_api_key_uk_south";
    public static final String IFLY_SOL_API_KEY = "ifly_sol_api_key";
    public static final String IFLY_SOL_TENANT_ID = "ifly_sol_tenant_id";
    public static final String YS_LICENSE_API_SECRET = "ys_license_api_secret";
    public static final String DEVICE_INFO_KEY = "device_info_key";
    public static final String USAGE_PAY_API_KEY = "usage_pay_api_key";

    private static final class Singleton {
        private static final KeyManager instance = new KeyManager();
    }

    private String salt; //解密
    private List<SecretKeyData.SecretKeyItem> secretKeyList; //secretKey

    private KeyManager() {
        // Runs on first getInstance, so SpUtil must already be usable at that point.
        loadFromCache();
    }

    public static KeyManager getInstance() {
        return Singleton.instance;
    }

    private void loadFromCache() {
        salt = SpUtil.getInstance().getString("secret_key_salt", "");
        String secretKeyListJson = SpUtil.getInstance().getString("secret_key_list", "");
        if (!StringUtil.isNullOrEmpty(secretKeyListJson)) {
            try {
                // If the cached JSON cannot be parsed, the list stays null, isInit() returns false
                // and checkInit fetches again.
                secretKeyList = GsonUtil.fromJson(secretKeyListJson, new TypeToken<List<SecretKeyData.SecretKeyItem>>() {
                }.getType());
            } catch (Exception e) {
                LogUtil.error(TAG, "loadFromCache error: " + e.getMessage());
            }
        }
    }

    public void init() {
        // Fire-and-forget: a failure is only logged.
        fetchSecretKey(KEY_APP_ID, null);
    }

    public boolean isInit() {
        // Needs a non-empty salt and a non-null list. An empty list still counts as initialized.
        return !StringUtil.isNullOrEmpty(salt) && secretKeyList != null;
    }

    /**
     * The callback runs immediately when the data is already loaded, and otherwise later from the
     * Retrofit callback.
     */
    public void checkInit(IKeyCallback callback) {
        if (isInit()) {
            if (null != callback) {
                callback.onSuccess();
            }
        } else {
            fetchSecretKey(KEY_APP_ID, callback);
        }
    }

    public interface IKeyCallback {
        void onSuccess();
        void onFail();
    }

    public void fetchSecretKey(String appId, IKeyCallback callback) {
        // Timestamp in seconds. The signed params must match the values sent in the request
        // (app_id, key_os_type 1, timestamp), so a change to one needs the same change to the
        // other.
        long timestamp = System.currentTimeMillis() / 1000;

        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("key_os_type", String.valueOf(1));
        params.put("timestamp", String.valueOf(timestamp));

        String sign = SecretUtil.genReverseSignature(params, KEY_APP_SECRET);

        KeyApi.create().getSecretKey(appId, 1, timestamp, sign, null).enqueue(new Callback<CommonResponse<SecretKeyData>>() {
            @Override
            public void onResponse(Call<CommonResponse<SecretKeyData>> call, Response<CommonResponse<SecretKeyData>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    CommonResponse<SecretKeyData> commonResponse = response.body();
                    if (commonResponse.getErrorCode() == 0 && commonResponse.getData() != null) {
                        SecretKeyData data = commonResponse.getData();

                        if (data.getAppConfig() != null) {
                            // A missing app config keeps the previous salt.
                            salt = data.getAppConfig().getSalt();
                            SpUtil.getInstance().putString("secret_key_salt", salt);
                        }

                        // A null list clears the in-memory copy but leaves the cached one, which
                        // loadFromCache restores on the next launch.
                        secretKeyList = data.getSecretKeyList();
                        if (secretKeyList != null) {
                            SpUtil.getInstance().putString("secret_key_list", GsonUtil.toJson(secretKeyList));
                        }

                        LogUtil.info(TAG, "fetchSecretKey success");
                        if (null != callback) {
                            callback.onSuccess();
                        }
                        return;
                    }
                }
                // Reached on an HTTP error, a non-zero error code or missing data. Salt and list
                // are left as they were.
                LogUtil.error(TAG, "fetchSecretKey failed: " + (response.body() != null ? response.body().getMessage() : "unknown error"));
                if (null != callback) {
                    callback.onFail();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<SecretKeyData>> call, Throwable t) {
                LogUtil.error(TAG, "fetchSecretKey onFailure: " + t.getMessage());
                if (null != callback) {
                    callback.onFail();
                }
            }
        });
    }

    public String getSalt() {
        return salt;
    }

    public List<SecretKeyData.SecretKeyItem> getSecretKeyList() {
        return secretKeyList;
    }

    /**
     * Returns the first item with a matching secret id, or null when nothing is loaded, the type
     * is empty, or no item matches.
     */
    public String getSecretKey(String type) {
        if (secretKeyList == null || StringUtil.isNullOrEmpty(type)) {
            return null;
        }
        for (SecretKeyData.SecretKeyItem item : secretKeyList) {
            if (type.equals(item.getSecretId())) {
                return item.getSecretKey();
            }
        }
        return null;
    }

    /**
     * Returns null for a missing key or a failed decrypt and never throws.
     */
    public String getDecryptedKey(String type) {
        String encryptedKey = getSecretKey(type);
        if (StringUtil.isNullOrEmpty(encryptedKey)) {
            return null;
        }
        return decrypt(encryptedKey);
    }

    /**
     * Without a salt, and on any decryption exception, the result is null rather than an
     * exception.
     */
    public String decrypt(String encryptedText) {
        if (StringUtil.isNullOrEmpty(salt)) {
            LogUtil.error(TAG, "decrypt failed: salt is empty");
            return null;
        }
        try {
            return AppSaltCryptoUtil.decryptWithAppSalt(encryptedText, salt);
        } catch (Exception e) {
            LogUtil.error(TAG, "decrypt error: " + e.getMessage());
            return null;
        }
    }
}
