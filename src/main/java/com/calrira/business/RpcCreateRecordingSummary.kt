/*
 * Forwards a recording-summary creation request to the client's matching POST call and returns its
 * raw response string unchanged.
 */
package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryCreatePostReq

suspend fun rpcCreateRecordingSummary(
    client: AiWorkServiceClient,
    request: ApiV1RecordingSummaryCreatePostReq,
): String {
    return client.apiV1RecordingSummaryCreatePost(request)
}
