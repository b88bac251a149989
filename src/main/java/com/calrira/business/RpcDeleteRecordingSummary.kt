/*
 * Forwards a recording-summary deletion request to the client's matching POST call and returns its
 * raw response string unchanged.
 */
package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryDeletePostReq

suspend fun rpcDeleteRecordingSummary(
    client: AiWorkServiceClient,
    request: ApiV1RecordingSummaryDeletePostReq,
): String {
    return client.apiV1RecordingSummaryDeletePost(request)
}
