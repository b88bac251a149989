/*
 * Translates text through AzureTransApi: translate sends a one-element JSON array holding the
 * text, and the first translation of the first result item becomes a TranslateData. toTransCode
 * turns BCP-47 tags into the service's codes. A volatile cleaned flag, set by onClean, blocks new
 * calls and drops results that arrive later.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selviro.ai.api.AzureTransApi;
import com.selviro.ai.data.TranslateData;
import com.selviro.ai.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 文本翻译：微软 Azure Translator（语种为 BCP-47 标签，例如 zh-CN，请求时取翻译代码）
 */
public class MTModelImplMs implements MTModel {

    private static final String TAG = "MTModelImplMs";

    private volatile boolean cleaned;

    @Override
    public void translate(String tag, String srcLang, String outLang, String text, IDataCallback<TranslateData> callback) {
        // Returns without any callback for empty text, a null callback, or after onClean.
        if (TextUtils.isEmpty(text) || callback == null || cleaned) {
            return;
        }
        JsonArray body = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("Text", text);
        body.add(item);
        // Both languages are converted first, so "zh-CN" to "zh-HK" is sent as "zh-Hans" to
        // "zh-Hant".
        AzureTransApi.create().translate("3.0", toTransCode(srcLang), toTransCode(outLang), body).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                String outText = null;
                try {
                    JsonArray result = response.body();
                    // Needs a successful response with a non-empty array, and only the first
                    // item's first translation is read.
                    if (response.isSuccessful() && result != null && result.size() > 0) {
                        JsonArray translations = result.get(0).getAsJsonObject().getAsJsonArray("translations");
                        if (translations != null && translations.size() > 0) {
                            outText = translations.get(0).getAsJsonObject().get("text").getAsString();
                        }
                    } else {
                        LogUtil.error(TAG, "translate failed: " + response.code());
                    }
                } catch (RuntimeException e) {
                    // An unexpected JSON shape, such as a missing text or a wrong type, throws
                    // here and leaves outText null.
                    LogUtil.error(TAG, "translate parse error: " + e.getMessage());
                }
                // Results that arrive after onClean are dropped; otherwise a null outText is
                // passed on as null.
                if (!cleaned) {
                    callback.onResult(outText == null ? null : new TranslateData(tag, srcLang, outLang, text, outText));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                LogUtil.error(TAG, "translate onFailure: " + t.getMessage());
                if (!cleaned) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * BCP-47 标签转翻译代码：zh-CN→zh-Hans，zh-TW/zh-HK→zh-Hant，其余取语言部分
     */
    static String toTransCode(String lang) {
        if (lang == null) {
            return "";
        }
        // The Traditional check must come before the general zh check, otherwise "zh-TW" would
        // match startsWith("zh") and become "zh-Hans".
        if (lang.startsWith("zh-TW") || lang.startsWith("zh-HK") || lang.equals("zh-Hant")) {
            return "zh-Hant";
        }
        // Every other zh tag and any wuu tag map to Simplified; "zh" alone also gives "zh-Hans".
        if (lang.startsWith("zh") || lang.startsWith("wuu")) {
            return "zh-Hans";
        }
        // Other tags keep only the language part: "fr-FR" gives "fr" and "ja" stays "ja".
        int dash = lang.indexOf('-');
        return dash > 0 ? lang.substring(0, dash) : lang;
    }

    @Override
    public void onClean() {
        cleaned = true;
    }
}
