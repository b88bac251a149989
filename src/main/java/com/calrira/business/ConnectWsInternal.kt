/*
 * Starts the WebSocket connection for an agent; if createConnect throws, logs it and ends the
 * instance's initialization as failed with the converted error.
 */
package com.calrira.business

import com.calrira.business.rpc.ELRpcClient
import com.mpaas.asr.utils.VoiceAgent
import com.mpaas.mas.adapter.api.MPLogger

/** 在拿到 wsUrl 后建连，门面内部使用 */
internal fun connectWsInternal(agent: VoiceAgent, wsUrl: String, inst: CalriRaBusinessInstance) {
    try {
        agent.createConnect(wsUrl)
    } catch (e: Exception) {
        MPLogger.error("CalriRaInstance", "createConnect failed: ${e.message}", e)
        inst.finishInit(false, ELRpcClient.toError(e))
    }
}
