/*
 * Wraps the engine class of the same simple name in an instance created lazily by init. Threshold,
 * the two confirm-frame counts and the listener live in fields, so they can be set before or after
 * init. Each setter stores its value and forwards it only when the engine exists, and init copies
 * every stored value into the new engine. Until init succeeds, start, stop and feedPcmBytes do
 * nothing.
 */
package com.calrira.business.tools

import android.content.Context
import com.mpaas.mas.adapter.api.MPLogger

/**
 * SDK 内置 VAD：包装 [com.ant.aivad.VadDetector] 引擎（16 kHz / 16-bit PCM），
 * 以属性方式配置阈值、确认帧数与监听器。引擎库不可用时 init 返回 false。
 */
class VadDetector {

    interface VadListener {
        fun onSpeechBegin(timestampMs: Long)

        fun onSpeechEnd(timestampMs: Long)

        fun onVadScore(score: Float, isSpeech: Boolean, timestampMs: Long)
    }

    companion object {
        private const val TAG = "VadDetector"

        /** 引擎版本；引擎库不可用时为 "unavailable"。 */
        val version: String
            get() = try {
                // A missing or unloadable engine class reports "unavailable"; a null version
                // string reports "unknown".
                com.ant.aivad.VadDetector.getVersion() ?: "unknown"
            } catch (e: LinkageError) {
                "unavailable"
            }
    }

    private var engine: com.ant.aivad.VadDetector? = null

    var threshold: Float = 0.5f
        set(value) { field = value; engine?.setThreshold(value) }

    var speechBeginConfirmFrames: Int = 3
        set(value) { field = value; engine?.setSpeechBeginConfirmFrames(value) }

    var speechEndConfirmFrames: Int = 15
        set(value) { field = value; engine?.setSpeechEndConfirmFrames(value) }

    var listener: VadListener? = null
        set(value) { field = value; engine?.setListener(value?.let(::adapt)) }

    fun init(context: Context): Boolean {
        // A second init keeps the existing engine. The setters have already forwarded every later
        // change, so nothing needs reapplying.
        if (engine != null) return true
        val created = try {
            // takeIf discards an engine whose own init returns false. init then returns false and
            // the field stays null, so the next call builds a fresh instance.
            com.ant.aivad.VadDetector().takeIf { it.init(context) }
        } catch (e: LinkageError) {
            MPLogger.warn(TAG, "vad engine unavailable: ${e.message}")
            null
        } ?: return false
        created.setThreshold(threshold)
        created.setSpeechBeginConfirmFrames(speechBeginConfirmFrames)
        created.setSpeechEndConfirmFrames(speechEndConfirmFrames)
        // The listener is wrapped by adapt because the engine accepts only its own listener
        // interface.
        listener?.let { created.setListener(adapt(it)) }
        engine = created
        return true
    }

    fun start() {
        engine?.start()
    }

    fun stop() {
        engine?.stop()
    }

    fun feedPcmBytes(pcm: ByteArray) {
        // PCM fed before a successful init is dropped without notice.
        engine?.feedPcmBytes(pcm)
    }

    /**
     * Each callback is forwarded with its arguments unchanged. Every listener assignment builds a
     * new adapter.
     */
    private fun adapt(target: VadListener) = object : com.ant.aivad.VadDetector.VadListener {
        override fun onVadScore(score: Float, isSpeech: Boolean, timestampMs: Long) =
            target.onVadScore(score, isSpeech, timestampMs)

        override fun onSpeechBegin(timestampMs: Long) = target.onSpeechBegin(timestampMs)

        override fun onSpeechEnd(timestampMs: Long) = target.onSpeechEnd(timestampMs)
    }
}
