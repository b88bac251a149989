package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummarySummaryGetReq

/**
 * 获取录音总结
 *
 */
suspend fun AiWorkServiceClient.rpcFetchRecordingSummary(request: ApiV1RecordingSummarySummaryGetReq): String =
    apiV1RecordingSummarySummaryGet(request)
