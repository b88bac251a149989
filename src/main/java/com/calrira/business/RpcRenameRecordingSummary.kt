package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryRenamePostReq

/**
 * 重命名录音摘要
 */
suspend fun AiWorkServiceClient.rpcRenameRecordingSummary(request: ApiV1RecordingSummaryRenamePostReq): String = apiV1RecordingSummaryRenamePost(request)
