/*
 * Forwards a memory creation request to the client's matching POST call, returning the raw
 * response string.
 */
package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1MemoriesCreatePostReq

suspend fun rpcCreateMemory(
    client: AiWorkServiceClient,
    request: ApiV1MemoriesCreatePostReq,
): String {
    return client.apiV1MemoriesCreatePost(request)
}
