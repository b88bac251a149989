package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTranscriptionGetReq

/**
 * 获取转写
 *
 */
suspend fun AiWorkServiceClient.rpcFetchRecordingTranscription(request: ApiV1RecordingSummaryTranscriptionGetReq): String =
    apiV1RecordingSummaryTranscriptionGet(request)
