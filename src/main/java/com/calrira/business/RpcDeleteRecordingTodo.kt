package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTodoDeletePostReq

suspend fun rpcDeleteRecordingTodo(
    client: AiWorkServiceClient,
    request: ApiV1RecordingSummaryTodoDeletePostReq,
): String {
    // Returns the response string unchanged; no envelope error check happens here.
    return client.apiV1RecordingSummaryTodoDeletePost(request)
}
