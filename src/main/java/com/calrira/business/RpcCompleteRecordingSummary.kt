/*
 * Forwards a recording-summary completion request to the client's matching POST call and returns
 * its raw response string unchanged.
 */
package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryCompletePostReq

suspend fun rpcCompleteRecordingSummary(
    client: AiWorkServiceClient,
    request: ApiV1RecordingSummaryCompletePostReq,
): String {
    return client.apiV1RecordingSummaryCompletePost(request)
}
