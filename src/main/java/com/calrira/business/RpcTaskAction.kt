package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1TasksActionPostReq

/**
 * 执行任务动作
 */
suspend fun AiWorkServiceClient.rpcTaskAction(request: ApiV1TasksActionPostReq): String = apiV1TasksActionPost(request)
