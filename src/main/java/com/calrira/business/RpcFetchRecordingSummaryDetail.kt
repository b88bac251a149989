package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryDetailGetReq

/**
 * 录音总结详情
 *
 */
suspend fun AiWorkServiceClient.rpcFetchRecordingSummaryDetail(request: ApiV1RecordingSummaryDetailGetReq): String =
    apiV1RecordingSummaryDetailGet(request)
