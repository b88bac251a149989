package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1TasksDetailGetReq

/**
 * 获取任务详情
 *
 */
suspend fun AiWorkServiceClient.rpcFetchTaskDetail(request: ApiV1TasksDetailGetReq): String =
    apiV1TasksDetailGet(request)
