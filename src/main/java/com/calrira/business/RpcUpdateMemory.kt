package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1MemoriesUpdatePostReq

/**
 * 编辑记忆
 */
suspend fun AiWorkServiceClient.rpcUpdateMemory(request: ApiV1MemoriesUpdatePostReq): String = apiV1MemoriesUpdatePost(request)
