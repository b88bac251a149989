/*
 * Wraps an AiWorkServiceClient call so callers get success or failure callbacks on Main rather
 * than a thrown exception or an error-bearing envelope.
 */
package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.ELRpcClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the RPC call, checks the returned envelope for an error, then delivers the result on the Main dispatcher. */
internal suspend fun enqueueRpcRawEnvelope(
    block: suspend (AiWorkServiceClient) -> String,
    instance: CalriRaBusinessInstance,
    success: (String) -> Unit,
    failure: (Throwable) -> Unit,
) {
    // Exactly one side of the pair is non-null; any exception from the call or parse becomes the
    // second side through toFailure.
    val fetched: Pair<String?, Throwable?> = try {
        val envelopeJson = ELRpcClient.asyncCall(AiWorkServiceClient::class.java, block)
        // Only the failure half of the parse result is used, so success receives the unparsed
        // envelope JSON.
        val parseFail = instance.parseEnvelope(envelopeJson).second
        if (parseFail != null) Pair(null, parseFail) else Pair(envelopeJson, null)
    } catch (exception: Exception) {
        Pair(null, ELRpcClient.toFailure(exception))
    }

    withContext(Dispatchers.Main) {
        val error = fetched.second
        if (error != null) {
            failure(error)
        } else {
            // The first element is non-null whenever the error is null, so this assertion holds.
            success(fetched.first!!)
        }
    }
}
