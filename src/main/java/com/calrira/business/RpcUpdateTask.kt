/*
 * A suspending extension that passes a task update request straight through and returns the
 * client's string result.
 */
package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1TasksUpdatePostReq

suspend fun AiWorkServiceClient.rpcUpdateTask(req: ApiV1TasksUpdatePostReq): String =
    apiV1TasksUpdatePost(req)
