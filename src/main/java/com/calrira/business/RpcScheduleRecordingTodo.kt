package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTodoSchedulePostReq

/**
 * 为录音摘要中的待办安排日程
 */
suspend fun AiWorkServiceClient.rpcScheduleRecordingTodo(request: ApiV1RecordingSummaryTodoSchedulePostReq): String = apiV1RecordingSummaryTodoSchedulePost(request)
