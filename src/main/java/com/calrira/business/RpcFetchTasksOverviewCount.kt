package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1TasksOverviewCountGetReq

/**
 * 获取任务概览计数
 */
suspend fun AiWorkServiceClient.rpcFetchTasksOverviewCount(request: ApiV1TasksOverviewCountGetReq): String = apiV1TasksOverviewCountGet(request)
