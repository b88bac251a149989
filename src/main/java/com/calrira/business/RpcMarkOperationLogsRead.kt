package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1OperationLogsMarkReadPostReq

/**
 * 将操作日志标记为已读
 */
suspend fun AiWorkServiceClient.rpcMarkOperationLogsRead(request: ApiV1OperationLogsMarkReadPostReq): String = apiV1OperationLogsMarkReadPost(request)
