/*
 * Host callbacks keyed by feature id: a start, TransData results, then a stop.
 */
package com.selviro.ai.openinterface;

import com.selviro.ai.data.TransData;

/**
 * 翻译结果监听：宿主实现，按功能 id 接收翻译开始、结果与结束
 */
public interface ITransResultListener {

    void onTransStart(int featureId);

    void onTransResult(int featureId, TransData transData);

    void onTransStop(int featureId);
}
