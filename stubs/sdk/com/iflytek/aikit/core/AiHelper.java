// Stand-in for the iFly AIKit SDK (vendor AAR with native engines, not served): the offline
// wake-word ability. initEntry authorizes when credentials are present (18000 otherwise);
// loadData reads the keyword file ("word;" per line); written audio is heard as stand-in speech
// (see SimSpeech) and a keyword in it is reported as "func_wake_up".
package com.iflytek.aikit.core;

import android.content.Context;

import com.iflytek.sparkchain.core.SimSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AiHelper {

    private static final AiHelper inst = new AiHelper();

    private final Map<String, String> config = new HashMap<>();
    private final Map<String, AiListener> listeners = new HashMap<>();
    private final Map<Integer, List<String>> keywordSets = new HashMap<>();
    private final Map<Integer, SimSpeech.Decoder> decoders = new HashMap<>();
    private final Map<Integer, String> pendingWakeUps = new HashMap<>();
    private final AtomicInteger nextHandle = new AtomicInteger(1);
    private CoreListener coreListener;
    private boolean authorized;
    private int activeDataSet;

    public static AiHelper getInst() {
        return inst;
    }

    /**
     * Config values are stored here, but nothing in this stub reads them.
     */
    public void setConfig(String key, String value) {
        config.put(key, value);
    }

    public void registerListener(CoreListener listener) {
        this.coreListener = listener;
    }

    public void registerListener(String abilityId, AiListener listener) {
        listeners.put(abilityId, listener);
    }

    /**
     * Logging settings are ignored in this stub, unlike the SDK, which applies the given level,
     * mode and path.
     */
    public void setLogInfo(LogLvl level, int mode, String path) {
    }

    /**
     * Authorization here only checks that the context and the three credentials are present and
     * non-empty. The SDK instead verifies them with its licensing service.
     */
    public int initEntry(Context context, BaseLibrary.Params params) {
        boolean ok = context != null && params != null && notEmpty(params.appId) && notEmpty(params.apiKey) && notEmpty(params.apiSecret);
        authorized = ok;
        if (coreListener != null) {
            coreListener.onAuthStateChange(ErrType.AUTH, ok ? 0 : 18000);
        }
        return ok ? 0 : 18000;
    }

    public int loadData(String abilityId, AiRequest request) {
        if (!authorized) {
            return 18001;
        }
        if (request.customPath == null) {
            return 18000;
        }
        try {
            List<String> words = new ArrayList<>();
            for (String line : Files.readAllLines(new File(request.customPath).toPath(), StandardCharsets.UTF_8)) {
                String word = line.replace(";", "").trim();
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
            keywordSets.put(request.customIndex, words);
            return 0;
        } catch (Exception e) {
            return 18002;
        }
    }

    public int preProcess(String abilityId, AiRequest request) {
        return keywordSets.containsKey(request.customIndex) ? 0 : 18002;
    }

    public int specifyDataSet(String abilityId, String key, int[] indexes) {
        if (indexes == null || indexes.length == 0 || !keywordSets.containsKey(indexes[0])) {
            return 18002;
        }
        activeDataSet = indexes[0];
        return 0;
    }

    public AiHandle start(String abilityId, AiRequest request, Object usrContext) {
        if (!authorized || !keywordSets.containsKey(activeDataSet)) {
            return new AiHandle(18001, 0);
        }
        int id = nextHandle.getAndIncrement();
        decoders.put(id, new SimSpeech.Decoder());
        return new AiHandle(0, id);
    }

    public int write(AiRequest request, AiHandle handle) {
        SimSpeech.Decoder decoder = handle == null ? null : decoders.get(handle.getId());
        if (decoder == null || request.payload == null) {
            return 18003;
        }
        List<String> words = keywordSets.getOrDefault(activeDataSet, Collections.emptyList());
        for (String text : decoder.feed(request.payload.data)) {
            for (String word : words) {
                if (text.contains(word)) {
                    pendingWakeUps.put(handle.getId(), word);
                }
            }
        }
        return 0;
    }

    public int read(String abilityId, AiHandle handle) {
        String word = handle == null ? null : pendingWakeUps.remove(handle.getId());
        AiListener listener = listeners.get(abilityId);
        if (word != null && listener != null) {
            String result = "{\"keyword\":\"" + word + "\"}";
            List<AiResponse> list = new ArrayList<>();
            list.add(new AiResponse("func_wake_up", result.getBytes(StandardCharsets.UTF_8)));
            listener.onResult(handle.getId(), list, null);
        }
        return 0;
    }

    public int end(AiHandle handle) {
        if (handle != null) {
            decoders.remove(handle.getId());
            pendingWakeUps.remove(handle.getId());
        }
        return 0;
    }

    public int unInit() {
        authorized = false;
        decoders.clear();
        keywordSets.clear();
        return 0;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
