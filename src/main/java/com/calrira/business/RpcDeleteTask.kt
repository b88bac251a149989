/*
 * Forwards a task deletion request to the client's matching POST call, returning the raw response
 * string.
 */
package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1TasksDeletePostReq

suspend fun rpcDeleteTask(
    client: AiWorkServiceClient,
    request: ApiV1TasksDeletePostReq,
): String {
    return client.apiV1TasksDeletePost(request)
}
