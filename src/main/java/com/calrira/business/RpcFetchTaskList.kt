package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1TasksListGetReq

/**
 * 获取任务列表。
 */
suspend fun AiWorkServiceClient.rpcFetchTaskList(request: ApiV1TasksListGetReq): String = apiV1TasksListGet(request)
