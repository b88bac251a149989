/*
 * Forwards a memory deletion request to the client's matching POST call, returning the raw
 * response string.
 */
package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1MemoriesDeletePostReq

suspend fun rpcDeleteMemory(
    client: AiWorkServiceClient,
    request: ApiV1MemoriesDeletePostReq,
): String {
    return client.apiV1MemoriesDeletePost(request)
}
