package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryRegeneratePostReq

/**
 * 重新生成录音摘要
 */
suspend fun AiWorkServiceClient.rpcRegenerateRecordingSummary(request: ApiV1RecordingSummaryRegeneratePostReq): String = apiV1RecordingSummaryRegeneratePost(request)
