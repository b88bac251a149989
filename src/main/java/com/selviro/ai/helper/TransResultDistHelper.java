/*
 * Copies recognition data into a TransData and relays start, result and stop events for a feature
 * id to the listener that AiOpenInterface currently holds. Each notify method fetches the listener
 * again, so registering or clearing it takes effect on the next call. When no listener is set, the
 * event is dropped rather than queued.
 */
package com.selviro.ai.helper;

import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.TransData;
import com.selviro.ai.openinterface.ITransResultListener;

/**
 * 把翻译开始、结果与结束分发给宿主注册的 ITransResultListener
 */
public class TransResultDistHelper {

    public static TransData getTransData(RTASRData data) {
        TransData transData = new TransData();
        // A null pid falls back to sid. For example, pid null and sid "s1" gives pid "s1". If both
        // are null, pid stays null.
        transData.setPid(data.getPid() != null ? data.getPid() : data.getSid());
        transData.setSrc(data.getData());
        transData.setSrcLang(data.getSrcLang());
        transData.setSrcState(data.getDataState());
        transData.setTrans(data.getTransData());
        transData.setTransLang(data.getTransLang());
        transData.setTransState(data.getTranState());
        return transData;
    }

    public static void notifyStart(int featureId) {
        ITransResultListener listener = AiOpenInterface.getInstance().getTransResultListener();
        if (listener != null) {
            listener.onTransStart(featureId);
        }
    }

    public static void notifyResult(int featureId, TransData transData) {
        ITransResultListener listener = AiOpenInterface.getInstance().getTransResultListener();
        // Besides a missing listener, a null transData also causes the result to be dropped
        // silently.
        if (listener != null && transData != null) {
            listener.onTransResult(featureId, transData);
        }
    }

    public static void notifyStop(int featureId) {
        ITransResultListener listener = AiOpenInterface.getInstance().getTransResultListener();
        if (listener != null) {
            listener.onTransStop(featureId);
        }
    }
}
