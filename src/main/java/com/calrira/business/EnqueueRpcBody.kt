/*
 * Turns one suspend RPC call into a single callback: any exception from the call or from envelope
 * parsing becomes the failure outcome instead of propagating.
 */
package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.ELRpcClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 入队类 RPC。返回结果经 [CalriRaBusinessInstance.parseEnvelope] 解析后，回主线程回调。
 */
internal suspend fun enqueueRpcBody(
    block: suspend (AiWorkServiceClient) -> String,
    instance: CalriRaBusinessInstance,
    success: (String?) -> Unit,
    failure: (Throwable) -> Unit
) {
    val outcome: Pair<String?, Throwable?> = try {
        val resp = ELRpcClient.asyncCall(AiWorkServiceClient::class.java, block)
        instance.parseEnvelope(resp)
    } catch (e: Exception) {
        null to ELRpcClient.toFailure(e)
    }
    withContext(Dispatchers.Main) {
        // An error takes priority over a payload, and success may receive null.
        outcome.second?.let(failure) ?: success(outcome.first)
    }
}
