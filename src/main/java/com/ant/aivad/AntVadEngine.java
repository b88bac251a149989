/*
 * Java wrapper around the native voice-activity-detection library "aivad". init creates a native
 * state handle, resolves a model path, copying the bundled asset into app files when none is
 * given, and initialises the native engine with it. processFrame then scores frames of exactly 256
 * samples, and release frees the handle. The handle lives in nativeStatePtr and each use is
 * guarded by initialized, so the calls must run in the order init, then any number of processFrame
 * calls, then release; finalize releases an engine that was never released.
 */
package com.ant.aivad;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Ant VAD Engine - 语音端点检测引擎JNI封装
 *
 * 核心功能：
 * 1. 初始化VAD模型
 * 2. 处理音频帧获取VAD分数
 * 3. 释放资源
 *
 * 使用示例：
 * <pre>
 * AntVadEngine engine = new AntVadEngine();
 * if (engine.init(context)) {
 *     float score = engine.processFrame(audioData);
 *     boolean isSpeech = score > 0.5f;
 *     engine.release();
 * }
 * </pre>
 */
public class AntVadEngine {
    private static final String TAG = "AntVadEngine";

    /** 帧大小 - 256采样点 (16ms at 16kHz) */
    public static final int FRAME_SIZE = 256;

    /** 默认阈值 */
    public static final float DEFAULT_THRESHOLD = 0.5f;

    /** 音频采样率 */
    public static final int SAMPLE_RATE = 16000;

    // 加载native库
    static {
        // Runs once when the class is initialised; if the library cannot be found, that
        // initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("aivad");
    }

    /** native状态指针 */
    private long nativeStatePtr = 0;

    /** 是否已初始化 */
    private boolean initialized = false;

    /** 模型文件名 */
    private static final String MODEL_FILE_NAME = "mx_vad_new.xnn";

    /**
     * 获取SDK版本号
     *
     * @return 版本号字符串
     */
    public static String getVersion() {
        return nativeGetVersion();
    }

    /**
     * 初始化VAD引擎
     *
     * @param context Android Context，用于加载模型文件
     * @return true: 初始化成功, false: 初始化失败
     */
    public boolean init(Context context) {
        return init(context, null);
    }

    /**
     * 初始化VAD引擎 - 通过模型文件路径
     *
     * @param context Android Context，用于加载模型文件
     * @param modelPath 模型文件路径，null则使用assets
     * @return true: 初始化成功, false: 初始化失败
     */
    public boolean init(Context context, String modelPath) {
        // A second init is refused rather than replacing the existing native state; release must
        // be called first.
        if (initialized) {
            Log.w(TAG, "Engine already initialized, release first");
            return false;
        }

        // 1. 创建native状态
        nativeStatePtr = nativeCreate();
        // A zero handle means the native state could not be created.
        if (nativeStatePtr == 0) {
            Log.e(TAG, "Failed to create native state");
            return false;
        }

        // 2. 确定模型文件路径
        String actualModelPath = modelPath;
        // An empty path is treated like null and falls back to the bundled asset.
        if (actualModelPath == null || actualModelPath.isEmpty()) {
            actualModelPath = copyAssetToInternal(context, MODEL_FILE_NAME);
            if (actualModelPath == null) {
                Log.e(TAG, "Failed to copy model from assets");
                free(nativeStatePtr);
                nativeStatePtr = 0;
                return false;
            }
        }

        // 3. 初始化native引擎
        int ret = nativeInit(nativeStatePtr, actualModelPath);
        // Only a negative result counts as failure; zero and positive values are accepted.
        if (ret < 0) {
            Log.e(TAG, "nativeInit failed, ret=" + ret);
            free(nativeStatePtr);
            nativeStatePtr = 0;
            return false;
        }

        initialized = true;
        Log.i(TAG, "Engine initialized, version=" + getVersion());
        return true;
    }

    /**
     * 处理一帧音频数据
     *
     * @param frame 音频帧数据
     *              - float[]: PCM格式 [-1.0, 1.0]
     * @return VAD分数 [0.0, 1.0]，大于阈值判定为有效语音，负数表示错误
     */
    public float processFrame(float[] frame) {
        // -1 is the error result; isSpeech sees it as below any threshold, so only callers that
        // check for a negative score can tell an error from silence.
        if (!initialized) {
            Log.e(TAG, "Engine not initialized");
            return -1.0f;
        }

        // A frame of any other length is rejected before it reaches native code; a null frame
        // throws NullPointerException here.
        if (frame.length != FRAME_SIZE) {
            Log.e(TAG, "Invalid frame size: " + frame.length + ", expected: " + FRAME_SIZE);
            return -1.0f;
        }

        return nativeApply(nativeStatePtr, frame);
    }

    /**
     * 处理一帧音频数据
     *
     * @param frame 音频帧数据
     *              - short[]: PCM 16-bit signed, [-32768, 32767]
     * @return VAD分数 [0.0, 1.0]，大于阈值判定为有效语音，负数表示错误
     */
    public float processFrame(short[] frame) {
        // This overload checks only the length; the check for an initialised engine happens in the
        // float overload it calls.
        if (frame.length != FRAME_SIZE) {
            Log.e(TAG, "Invalid frame size: " + frame.length + ", expected: " + FRAME_SIZE);
            return -1.0f;
        }

        // short to float: [-32768, 32767] -> [-1.0, 1.0]
        float[] floatFrame = new float[FRAME_SIZE];
        for (int i = 0; i < FRAME_SIZE; i++) {
            // Dividing by 32768 maps -32768 to exactly -1.0 and 32767 to about 0.99997.
            floatFrame[i] = (float) frame[i] / 32768.0f;
        }
        return processFrame(floatFrame);
    }

    /**
     * 判断是否为有效语音
     *
     * @param frame 音频帧数据 (float[], PCM格式 [-1.0, 1.0])
     * @return true: 有效语音, false: 非语音/静音
     */
    public boolean isSpeech(float[] frame) {
        // An error score of -1 is below the threshold, so a failed call reads as non-speech.
        return processFrame(frame) > DEFAULT_THRESHOLD;
    }

    /**
     * 判断是否为有效语音
     *
     * @param frame 音频帧数据 (short[], PCM 16-bit)
     * @return true: 有效语音, false: 非语音/静音
     */
    public boolean isSpeech(short[] frame) {
        return processFrame(frame) > DEFAULT_THRESHOLD;
    }

    /**
     * 释放VAD引擎资源
     */
    public void release() {
        // After release both fields are reset, so the same instance can be initialised again.
        if (initialized && nativeStatePtr != 0) {
            nativeRelease(nativeStatePtr);
            nativeStatePtr = 0;
            initialized = false;
            Log.i(TAG, "Engine released");
        }
    }

    /**
     * 获取引擎是否已初始化
     *
     * @return true: 已初始化, false: 未初始化
     */
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs on the garbage collector's finalizer thread at an unspecified time, so native
        // memory can stay held until then.
        if (initialized) {
            Log.w(TAG, "Engine not released before GC, releasing now");
            release();
        }
        super.finalize();
    }

    /**
     * 从assets复制模型文件到内部存储
     */
    private String copyAssetToInternal(Context context, String assetName) {
        File outputFile = new File(context.getFilesDir(), assetName);

        // 如果文件已存在且大小正常，直接返回
        if (outputFile.exists() && outputFile.length() > 0) {
            Log.i(TAG, "Model file already exists: " + outputFile.getAbsolutePath());
            return outputFile.getAbsolutePath();
        }

        // The copy goes to a temporary name and is renamed only once complete, so the size check
        // above never picks up a half-written file left by an interrupted copy.
        File tmpFile = new File(context.getFilesDir(), assetName + ".tmp");
        try {
            try (InputStream is = context.getAssets().open(assetName);
                 FileOutputStream fos = new FileOutputStream(tmpFile)) {

                byte[] buffer = new byte[4096];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }

                fos.flush();
            }

            // A failed rename becomes an IOException, which the catch below turns into a null
            // return.
            if (!tmpFile.renameTo(outputFile)) {
                throw new IOException("Failed to rename " + tmpFile.getAbsolutePath());
            }

            Log.i(TAG, "Model copied to: " + outputFile.getAbsolutePath());
            return outputFile.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy asset: " + assetName, e);
            return null;
        }
    }

    // ==================== Native方法 ====================

    private static native long nativeCreate();

    /**
     * init treats any negative return as a failed initialisation.
     */
    private static native int nativeInit(long statePtr, String modelPath);

    private static native float nativeApply(long statePtr, float[] frame);

    private static native void nativeRelease(long statePtr);

    private static native String nativeGetVersion();

    private static native int nativeGetChanSize();

    private static void free(long statePtr) {
    }
}
