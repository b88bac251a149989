package com.ant.aivad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * VadDetector - VAD语音检测结果封装类
 *
 * 核心功能：
 * 1. 通过AntVadEngine处理音频帧，获取VAD分数
 * 2. 通过回调接口返回VAD分数
 * 3. 支持语音开始/结束事件回调
 *
 * 使用示例：
 * <pre>
 * VadDetector detector = new VadDetector();
 * detector.init(context);  // 初始化内部引擎
 *
 * detector.setListener(new VadDetector.VadListener() {
 *     public void onVadScore(float score, boolean isSpeech, long timestampMs) {
 *         // VAD分数回调
 *     }
 *     public void onSpeechBegin(long timestampMs) {
 *         // 有效语音开始
 *     }
 *     public void onSpeechEnd(long timestampMs) {
 *         // 有效语音结束
 *     }
 * });
 *
 * detector.start();
 *
 * // 持续送入PCM数据（任意长度皆可）
 * detector.feedPcmShort(pcmData);
 *
 * detector.stop();
 * detector.release();
 * </pre>
 */
public class VadDetector {
    private static final String TAG = "VadDetector";

    // ==================== 回调接口 ====================

    /**
     * VAD检测结果回调接口
     */
    public interface VadListener {
        /**
         * VAD分数回调 —— 每帧都会触发
         *
         * @param score     VAD分数 [0.0, 1.0]，越高表示越可能是有效语音
         * @param isSpeech  是否为有效语音（score > threshold）
         * @param timestampMs 时间戳（毫秒，从start()开始计时）
         */
        void onVadScore(float score, boolean isSpeech, long timestampMs);

        /**
         * 有效语音开始 —— 仅在从静音变为语音时触发一次
         * 注意：会经过 speechBeginConfirmFrames 帧确认，避免噪声误判
         *
         * @param timestampMs 语音开始的时间戳（毫秒）
         */
        void onSpeechBegin(long timestampMs);

        /**
         * 有效语音结束 —— 仅在从语音变为静音时触发一次
         * 注意：会经过 speechEndConfirmFrames 帧确认，避免语音中的短暂停顿误判
         *
         * @param timestampMs 语音结束的时间戳（毫秒）
         */
        void onSpeechEnd(long timestampMs);
    }

    /**
     * 简单VAD回调（可选）—— onVadScore 默认空实现，只需实现语音开始/结束回调
     */
    public static abstract class SimpleVadListener implements VadListener {
        /** 默认空实现 */
        @Override
        public void onVadScore(float score, boolean isSpeech, long timestampMs) {}
    }

    // ==================== 配置 ====================

    /** VAD分数判定阈值，默认 0.5 */
    private float threshold = 0.5f;

    /** 语音开始确认帧数：连续超过阈值的帧数达到此值才触发 onSpeechBegin */
    private int speechBeginConfirmFrames = 3;  // 默认 3 帧 ≈ 48ms

    /** 语音结束确认帧数：连续低于阈值的帧数达到此值才触发 onSpeechEnd */
    private int speechEndConfirmFrames = 15;   // 默认 15 帧 ≈ 240ms

    /** 回调是否在主线程上执行 */
    private boolean callbackOnMainThread = false;

    // ==================== 状态 ====================

    /** VAD引擎（内部持有，生命周期由本类管理） */
    private AntVadEngine vadEngine;

    /** 回调接口 */
    private VadListener listener;

    /** 主线程Handler */
    private Handler mainHandler;

    /** 是否已初始化 */
    private boolean initialized = false;

    /** 是否已启动 */
    private volatile boolean started = false;

    // ---- 音频帧缓冲区（喂入的PCM数据不一定正好是256的倍数，需要缓冲拼帧） ----

    /** 帧缓冲区：当前未凑满一帧的残余采样数据 */
    private final short[] frameBuffer = new short[AntVadEngine.FRAME_SIZE];

    /** 缓冲区中已填充的样本数 */
    private int frameBufferPos = 0;

    /** 当前帧计数（用于计算时间戳） */
    private long frameCount = 0;

    // ---- VAD状态机 ----

    /** 当前是否处于语音段 */
    private boolean inSpeech = false;

    /** 连续语音帧计数（状态机内部） */
    private int consecutiveSpeechFrames = 0;

    /** 连续静音帧计数（状态机内部） */
    private int consecutiveSilenceFrames = 0;

    // ---- 线程安全 ----

    /** feedPcm 调用锁（保证 feedPcmShort/Float/Bytes 的线程安全） */
    private final Object feedLock = new Object();

    // ==================== 初始化 & 配置 ====================

    /**
     * 初始化（使用 assets 中的默认模型）
     *
     * @param context Android Context，用于加载native库和模型文件
     * @return true: 初始化成功, false: 初始化失败
     */
    public boolean init(Context context) {
        return init(context, null);
    }

    /**
     * 初始化（使用指定模型路径）
     *
     * @param context    Android Context
     * @param modelPath  模型文件路径，null则使用assets中的默认模型
     * @return true: 初始化成功, false: 初始化失败
     */
    public boolean init(Context context, String modelPath) {
        // Refused while initialized; call release() before initializing again.
        if (initialized) {
            Log.w(TAG, "Already initialized, call release() first");
            return false;
        }

        // 1. 创建并初始化引擎
        vadEngine = new AntVadEngine();
        boolean ok;
        if (modelPath != null && !modelPath.isEmpty()) {
            ok = vadEngine.init(context, modelPath);
        } else {
            ok = vadEngine.init(context);
        }
        if (!ok) {
            Log.e(TAG, "VadEngine init failed");
            // Dropped so release() has nothing to free; initialized stays false.
            vadEngine = null;
            return false;
        }

        // 2. 初始化主线程Handler
        mainHandler = new Handler(Looper.getMainLooper());

        initialized = true;
        Log.i(TAG, "VadDetector initialized, engine version=" + AntVadEngine.getVersion());
        return true;
    }

    /**
     * 设置回调监听器
     *
     * @param listener 回调接口
     */
    public void setListener(VadListener listener) {
        // May change at any time. Each dispatch reads the field once, so one callback always goes
        // to a single listener.
        this.listener = listener;
    }

    /**
     * 设置VAD分数判定阈值
     *
     * @param threshold VAD分数判定阈值，范围 [0.0, 1.0]，默认 0.5
     */
    public void setThreshold(float threshold) {
        // NaN fails both tests and is stored as is. Since score > NaN is always false, every frame
        // then counts as silence.
        if (threshold < 0.0f || threshold > 1.0f) {
            Log.w(TAG, "Invalid threshold: " + threshold + ", clamping to [0, 1]");
            threshold = Math.max(0.0f, Math.min(1.0f, threshold));
        }
        this.threshold = threshold;
    }

    /**
     * 设置语音开始确认帧数（防抖：避免噪声误判为语音）
     *
     * @param frames 连续超过阈值的帧数，默认 3（约48ms）
     */
    public void setSpeechBeginConfirmFrames(int frames) {
        // Values below 1 become 1. With 1, the first speech frame fires onSpeechBegin.
        this.speechBeginConfirmFrames = Math.max(1, frames);
    }

    /**
     * 设置语音结束确认帧数（防抖：避免语音停顿被误判为结束）
     *
     * @param frames 连续低于阈值的帧数，默认 15（约240ms）
     */
    public void setSpeechEndConfirmFrames(int frames) {
        this.speechEndConfirmFrames = Math.max(1, frames);
    }

    /**
     * 设置回调是否在主线程执行
     *
     * @param onMainThread true: 回调在主线程（适合UI操作）, false: 回调在喂数据的线程
     */
    public void setCallbackOnMainThread(boolean onMainThread) {
        // When true, callbacks are posted and run later, possibly after stop() or release() has
        // returned.
        this.callbackOnMainThread = onMainThread;
    }

    // ==================== 启动 & 送入 & 停止 ====================

    /**
     * 启动VAD检测
     * 重置内部状态（帧计数、状态机等），准备接收PCM数据
     */
    public void start() {
        if (!initialized) {
            Log.e(TAG, "Not initialized, call init() first");
            return;
        }
        if (started) {
            Log.w(TAG, "Already started");
            return;
        }

        // Reset under feedLock with started set last, so a feeder waiting on the lock sees fresh
        // counters.
        synchronized (feedLock) {
            frameBufferPos = 0;
            frameCount = 0;
            inSpeech = false;
            consecutiveSpeechFrames = 0;
            consecutiveSilenceFrames = 0;
            started = true;
        }

        Log.i(TAG, "VadDetector started");
    }

    /**
     * 送入PCM short[]数据（线程安全）
     * 内部自动缓冲并按 FRAME_SIZE 大小分帧送入引擎。
     * 送入的数据长度可以任意，不需要是256的倍数。
     *
     * 音频格式要求：16kHz, mono, 16-bit PCM, signed
     *
     * <p>用法示例：
     * <pre>
     *   int read = audioRecord.read(shortBuffer, 0, shortBuffer.length);
     *   detector.feedPcmShort(shortBuffer, read);
     * </pre>
     *
     * @param pcm    PCM 16-bit signed 数据
     * @param length 有效数据长度（从 pcm[0] 开始数）
     */
    public void feedPcmShort(short[] pcm, int length) {
        // Unlocked fast path; processOneFrame checks started again under the lock.
        if (!started) {
            return;
        }
        synchronized (feedLock) {
            int offset = 0;
            // frameBufferPos stays in [0, 256) between calls, and leftover samples carry over.
            // Example: 600 samples into an empty buffer give two frames and 88 left over, so the
            // next call needs 168 more. A length of 0 or less does nothing.
            while (offset < length) {
                // 计算当前缓冲区还需要多少数据才能凑满一帧
                int need = AntVadEngine.FRAME_SIZE - frameBufferPos;
                int canCopy = Math.min(need, length - offset);

                // 拷贝数据到帧缓冲区
                System.arraycopy(pcm, offset, frameBuffer, frameBufferPos, canCopy);
                frameBufferPos += canCopy;
                offset += canCopy;

                // 缓冲区已满一帧，处理之
                if (frameBufferPos == AntVadEngine.FRAME_SIZE) {
                    processOneFrame(frameBuffer);
                    frameBufferPos = 0;
                }
            }
        }
    }

    /**
     * 送入PCM short[]数据（整数组）
     *
     * @param pcm PCM 16-bit signed 数据
     * @see #feedPcmShort(short[], int)
     */
    public void feedPcmShort(short[] pcm) {
        feedPcmShort(pcm, pcm.length);
    }

    /**
     * 送入PCM float[]数据（线程安全）
     * 内部自动将 float [-1.0, 1.0] 转为 short 16-bit 后送入。
     *
     * @param pcm    PCM float 数据 [-1.0, 1.0]
     * @param length 有效数据长度
     */
    public void feedPcmFloat(float[] pcm, int length) {
        if (!started) {
            return;
        }
        // float -> short 转换（分块转换，避免一次性大分配）
        short[] shortBuf = new short[Math.min(1024, length)];
        // With length 0 the buffer is empty and nothing is fed. A negative length has already
        // thrown NegativeArraySizeException at the allocation.
        int offset = 0;
        while (offset < length) {
            int chunk = Math.min(shortBuf.length, length - offset);
            for (int i = 0; i < chunk; i++) {
                // float [-1.0, 1.0] -> short [-32767, 32767]
                float v = Math.max(-1.0f, Math.min(1.0f, pcm[offset + i]));
                // Scaling by 32767 keeps 1.0 at 32767 and -1.0 at -32767. The cast truncates
                // toward zero, so 0.5 becomes 16383.
                shortBuf[i] = (short) (v * 32767.0f);
            }
            // Each chunk takes the lock on its own, so samples fed from another thread can land
            // between chunks.
            feedPcmShort(shortBuf, chunk);
            offset += chunk;
        }
    }

    /**
     * 送入PCM float[]数据（整数组）
     *
     * @param pcm PCM float 数据 [-1.0, 1.0]
     * @see #feedPcmFloat(float[], int)
     */
    public void feedPcmFloat(float[] pcm) {
        feedPcmFloat(pcm, pcm.length);
    }

    /**
     * 送入PCM byte[]数据（线程安全）
     * 内部按小端字节序将 byte[] 转为 short[] 后送入。
     *
     * 音频格式：16kHz, mono, 16-bit PCM, little-endian
     *
     * <p>用法示例（AudioRecord read到byte[]）：
     * <pre>
     *   int read = audioRecord.read(byteBuffer, 0, byteBuffer.length);
     *   detector.feedPcmBytes(byteBuffer, read);
     * </pre>
     *
     * @param pcm    PCM 16-bit 数据（每2个byte组成一个short，小端序）
     * @param length 有效数据长度（字节数）
     */
    public void feedPcmBytes(byte[] pcm, int length) {
        if (!started) {
            return;
        }
        if (length < 0) {
            return;
        }
        // 字节数必须是偶数（每个short占2个byte）
        if (length % 2 != 0) {
            Log.w(TAG, "feedPcmBytes: length must be even (16-bit PCM), truncating last byte");
            length--;
        }
        // byte[] -> short[] 转换（小端序）
        int sampleCount = length / 2;
        short[] shortBuf = new short[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            int idx = i * 2;
            // Masked to 0..255 to undo sign extension; the high byte keeps its sign, which becomes
            // the sample's sign. Example: bytes 0x34, 0x12 give 0x1234 = 4660, and 0xFF, 0xFF give
            // -1.
            int lo = pcm[idx] & 0xFF;          // 低字节
            int hi = pcm[idx + 1];              // 高字节（已含符号）
            shortBuf[i] = (short) ((hi << 8) | lo);
        }
        feedPcmShort(shortBuf, sampleCount);
    }

    /**
     * 送入PCM byte[]数据（完整数组）
     *
     * @param pcm PCM 16-bit 数据（每2个byte组成一个short，小端序）
     * @see #feedPcmBytes(byte[], int)
     */
    public void feedPcmBytes(byte[] pcm) {
        feedPcmBytes(pcm, pcm.length);
    }

    /**
     * 停止VAD检测
     * 停止接收数据，如果当前处于语音段则触发 onSpeechEnd 回调。
     * 可以再次调用 start() 重新开始检测。
     */
    public void stop() {
        if (!started) {
            return;
        }
        // Cleared under the lock, so a feed in progress finishes its current frame first. The
        // partial frame is dropped, and frameCount keeps its value until the next start().
        synchronized (feedLock) {
            started = false;

            // 如果当前在语音段中，补发 onSpeechEnd
            if (inSpeech) {
                // The end time is the start of the next unprocessed frame, which is the end of the
                // last one processed.
                long timestampMs = frameCount * 16L;
                dispatchSpeechEnd(timestampMs);
                inSpeech = false;
            }

            // 清空帧缓冲
            frameBufferPos = 0;
        }
        Log.i(TAG, "VadDetector stopped, total frames processed: " + frameCount);
    }

    /**
     * 释放所有资源
     * 释放VAD引擎和内部缓冲区，之后需要重新 init() 才能使用。
     */
    public void release() {
        // Stopping first lets a pending onSpeechEnd reach the listener before it is cleared.
        stop();

        if (vadEngine != null) {
            vadEngine.release();
            vadEngine = null;
        }

        listener = null;
        initialized = false;

        Log.i(TAG, "VadDetector released");
    }

    // ==================== 状态查询 ====================

    /** @return 是否已初始化 */
    public boolean isInitialized() {
        return initialized;
    }

    /** @return 是否已启动（正在接收数据） */
    public boolean isStarted() {
        return started;
    }

    /** @return 当前是否处于语音段 */
    public boolean isInSpeech() {
        return inSpeech;
    }

    /** @return SDK版本号 */
    public static String getVersion() {
        return AntVadEngine.getVersion();
    }

    // ==================== 内部实现 ====================

    /**
     * 处理一帧 256 采样点
     * 这是核心流程：送入VAD引擎获取分数 → 更新状态机 → 分发回调
     */
    private void processOneFrame(short[] frame) {
        // A frame reaching here after stop() or release() is neither counted nor reported.
        if (vadEngine == null || !started) {
            return;
        }

        // 1. 送入VAD引擎，获取分数
        float score = vadEngine.processFrame(frame);
        // An engine error returns -1, so it counts as a silent frame here.
        boolean isSpeech = score > threshold;

        // 2. 计算当前帧的时间戳（毫秒，每帧16ms）
        long timestampMs = frameCount * 16L;
        // The timestamp uses the count before the increment: frame 0 is at 0 ms and frame 1 at 16
        // ms (256 samples at 16 kHz).
        frameCount++;

        // 3. 分发每帧的VAD分数回调
        dispatchVadScore(score, isSpeech, timestampMs);

        // 4. 状态机：检测语音开始/结束
        if (isSpeech) {
            // Each branch zeroes the other counter, so at most one of them is non-zero.
            consecutiveSpeechFrames++;
            consecutiveSilenceFrames = 0;

            // 语音开始：需要连续超过阈值的帧达到确认帧数（防误判）
            if (!inSpeech && consecutiveSpeechFrames >= speechBeginConfirmFrames) {
                // Example with 3 confirm frames: speech frames 10, 11 and 12 fire at frame 12 (192
                // ms) with a begin time of 192 - 2*16 = 160 ms, the first speech frame.
                inSpeech = true;
                // 时间戳回溯到语音真正开始的位置
                long beginTimestamp = Math.max(0,
                        timestampMs - (consecutiveSpeechFrames - 1) * 16L);
                dispatchSpeechBegin(beginTimestamp);
            }
        } else {
            consecutiveSilenceFrames++;
            consecutiveSpeechFrames = 0;

            // 语音结束：需要连续低于阈值的帧达到确认帧数（防停顿误判）
            if (inSpeech && consecutiveSilenceFrames >= speechEndConfirmFrames) {
                // Example with 15 confirm frames: silence starting at frame 100 fires at frame 114
                // (1824 ms) with an end time of 1824 - 14*16 = 1600 ms, the first silent frame.
                inSpeech = false;
                // 时间戳回溯到语音真正结束的位置
                long endTimestamp = Math.max(0,
                        timestampMs - (consecutiveSilenceFrames - 1) * 16L);
                dispatchSpeechEnd(endTimestamp);
            }
        }
    }

    /**
     * 分发VAD分数回调（根据配置决定线程）
     */
    private void dispatchVadScore(float score, boolean isSpeech, long timestampMs) {
        // Read once into a local so the posted Runnable keeps this listener even if setListener()
        // or release() changes the field.
        VadListener l = listener;
        if (l == null) return;

        if (callbackOnMainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onVadScore(score, isSpeech, timestampMs);
                }
            });
        } else {
            l.onVadScore(score, isSpeech, timestampMs);
        }
    }

    /**
     * 分发语音开始回调
     */
    private void dispatchSpeechBegin(long timestampMs) {
        VadListener l = listener;
        if (l == null) return;

        Log.i(TAG, "Speech BEGIN at " + timestampMs + "ms");

        if (callbackOnMainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onSpeechBegin(timestampMs);
                }
            });
        } else {
            l.onSpeechBegin(timestampMs);
        }
    }

    /**
     * 分发语音结束回调
     */
    private void dispatchSpeechEnd(long timestampMs) {
        VadListener l = listener;
        if (l == null) return;

        Log.i(TAG, "Speech END at " + timestampMs + "ms");

        if (callbackOnMainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onSpeechEnd(timestampMs);
                }
            });
        } else {
            l.onSpeechEnd(timestampMs);
        }
    }

    // ==================== 补充查询方法 ====================

    /** @return 已处理的总帧数 */
    public long getFrameCount() {
        return frameCount;
    }

    /** @return 已处理的总时长（毫秒） */
    public long getProcessedDurationMs() {
        return frameCount * 16L;
    }
}
