/*
 * Process-wide holder that links the translation and device components. Callers fetch the single
 * instance, register the call-translation device, record-card device, translation-result listener
 * and client through setters, and other code reads them back through the matching getters. Each
 * slot holds one reference: setting it again replaces the old one, and a getter returns null until
 * its setter has run. Translation control actions go through postTranslationControl into one
 * shared MutableResult, which observers reach through getTranslationControlResult.
 */
package com.selviro.ai;

import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.ai.openinterface.IClient;
import com.selviro.ai.openinterface.IRecordCardDevice;
import com.selviro.ai.openinterface.ITransResultListener;
import com.selviro.ai.util.unpeeklivedata.MutableResult;

public class AiOpenInterface {
    private static final String TAG = "AiOpenInterface";
    /**
     * 翻译控制：开始翻译
     */
    public static final int TRANSLATION_ACTION_START = 1;
    /**
     * 翻译控制：结束翻译
     */
    public static final int TRANSLATION_ACTION_END = 2;
    /**
     * 翻译控制：切换翻译
     */
    public static final int TRANSLATION_ACTION_SWITCH = 3;

    private AiOpenInterface() { }

    /**
     * The JVM creates the instance when this holder class is first loaded, which happens on the
     * first getInstance call, and class initialization guards against concurrent creation.
     */
    private static final class Singleton {
        private static final AiOpenInterface instance = new AiOpenInterface();
    }

    /**
     * Final and shared by every caller of getInstance, so all observers see the same stream of
     * posted actions.
     */
    private final MutableResult<Integer> translationControlResult = new MutableResult<>();

    public MutableResult<Integer> getTranslationControlResult() {
        return translationControlResult;
    }

    public void postTranslationControl(int action) {
        // Only the three TRANSLATION_ACTION constants pass; any other value, such as 0 or 4,
        // returns without posting anything.
        if (action != TRANSLATION_ACTION_START && action != TRANSLATION_ACTION_END && action != TRANSLATION_ACTION_SWITCH) {
            return;
        }
        translationControlResult.postValue(action);
    }

    public static AiOpenInterface getInstance() {
        return Singleton.instance;
    }

    private ITransResultListener transResultListener;

    private ICallTransDevice callTransDeviceImpl;

    public void setCallTransDeviceImpl(ICallTransDevice callTransDeviceImpl) {
        this.callTransDeviceImpl = callTransDeviceImpl;
    }

    public ICallTransDevice getCallTransDeviceImpl() {
        return callTransDeviceImpl;
    }

    private IRecordCardDevice recordCardDeviceImpl;

    public void setRecordCardDeviceImpl(IRecordCardDevice recordCardDeviceImpl) {
        this.recordCardDeviceImpl = recordCardDeviceImpl;
    }

    public IRecordCardDevice getRecordCardDeviceImpl() {
        return recordCardDeviceImpl;
    }

    public ITransResultListener getTransResultListener() {
        return transResultListener;
    }

    public void setTransResultListener(ITransResultListener transResultListener) {
        this.transResultListener = transResultListener;
    }

    private IClient client;

    public void setClient(IClient client) {
        this.client = client;
    }

    public IClient getClient() {
        return client;
    }
}
