package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTodoListGetReq

/**
 * 获取代办列表
 *
 */
suspend fun AiWorkServiceClient.rpcFetchRecordingTodoList(request: ApiV1RecordingSummaryTodoListGetReq): String =
    apiV1RecordingSummaryTodoListGet(request)
