package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryListGetReq

/**
 * 录音总结列表
 *
 */
suspend fun AiWorkServiceClient.rpcFetchRecordingSummaryList(request: ApiV1RecordingSummaryListGetReq): String =
    apiV1RecordingSummaryListGet(request)
