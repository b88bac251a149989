package com.calrira.business

/**
 * Calls failure if an error is present, otherwise success with the required payload.
 */
internal fun enqueueRpcRawEnvelopeOutcome(
    outcome: Pair<String?, Throwable?>,
    success: (String) -> Unit,
    failure: (Throwable) -> Unit,
) {
    outcome.second?.let(failure) ?: success(outcome.first!!)
}
