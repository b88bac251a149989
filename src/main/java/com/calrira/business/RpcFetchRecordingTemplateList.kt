package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTemplateListGetReq

/**
 * 获取总结模版
 *
 */
suspend fun AiWorkServiceClient.rpcFetchRecordingTemplateList(request: ApiV1RecordingSummaryTemplateListGetReq): String =
    apiV1RecordingSummaryTemplateListGet(request)
