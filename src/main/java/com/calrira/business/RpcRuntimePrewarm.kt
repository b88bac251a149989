package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RuntimePrewarmPostReq

/**
 * 预热运行时
 */
public suspend fun AiWorkServiceClient.rpcRuntimePrewarm(request: ApiV1RuntimePrewarmPostReq): String = apiV1RuntimePrewarmPost(request)
