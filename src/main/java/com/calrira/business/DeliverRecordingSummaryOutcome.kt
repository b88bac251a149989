/*
 * Sends a result-or-error pair to exactly one of two callbacks.
 */
package com.calrira.business

/**
 * outcome.second 非空时回调 onFailure，否则以 outcome.first 回调 onSuccess。
 */
internal fun deliverRecordingSummaryOutcome(
    outcome: Pair<String, Throwable?>,
    onSuccess: (String) -> Unit,
    onFailure: (Throwable) -> Unit,
) {
    // onFailure returns Unit, which is non-null, so the elvis branch runs only when the throwable
    // is null.
    outcome.second?.let { throwable ->
        onFailure(throwable)
    } ?: onSuccess(outcome.first)
}
