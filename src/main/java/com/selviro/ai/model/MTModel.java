/*
 * Text translation contract: each call names the source and target languages and delivers its
 * result through the callback passed in.
 */
package com.selviro.ai.model;

import com.selviro.ai.data.TranslateData;

/**
 * 文本翻译（机器翻译）
 */
public interface MTModel {

    /**
     * 翻译文本，结果（失败时为 null）经回调返回
     */
    void translate(String tag, String srcLang, String outLang, String text, IDataCallback<TranslateData> callback);

    void onClean();

    interface IDataCallback<T> {
        void onResult(T data);
    }
}
