/*
 * Creates voice components: a VAD detector that is handed out only after a successful init, and a
 * VoiceAgent built from device and tenant identifiers.
 */
package com.calrira.business.voice

import android.content.Context
import com.calrira.business.tools.VadDetector
import com.mpaas.asr.utils.VoiceAgent

/**
 * 语音/VAD 库包装。
 */
object VoiceLibs {

    /** 初始化 VAD，失败返回 null。 */
    fun createVadDetector(context: Context): VadDetector? {
        val vad = VadDetector()
        // If init fails, the detector is dropped, so the caller gets null instead of an unusable
        // instance.
        val ok = vad.init(context)
        return if (ok) vad else null
    }

    /**
     * 构造 VoiceAgent，不调用 initEngineConf。
     */
    fun createVoiceAgent(
        context: Context,
        deviceSn: String,
        tenantCode: String,
        configCode: String = "",
    ): VoiceAgent {
        return VoiceAgent(
            context,
            deviceSn,
            tenantCode,
            configCode,
            "",
        )
    }
}
