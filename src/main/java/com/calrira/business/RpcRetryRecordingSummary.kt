package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryRetryPostReq

/**
 * 重试录音摘要
 */
suspend fun AiWorkServiceClient.rpcRetryRecordingSummary(request: ApiV1RecordingSummaryRetryPostReq): String = apiV1RecordingSummaryRetryPost(request)
