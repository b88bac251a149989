/*
 * Forwards a task creation request to the client's matching POST call, returning the raw response
 * string.
 */
package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1TasksCreatePostReq

suspend fun rpcCreateTask(
    client: AiWorkServiceClient,
    request: ApiV1TasksCreatePostReq,
): String {
    return client.apiV1TasksCreatePost(request)
}
