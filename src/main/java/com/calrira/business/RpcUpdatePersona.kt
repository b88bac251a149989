/*
 * A suspending extension that passes a persona apply request straight through and returns the
 * client's string result.
 */
package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1PersonaApplyPostReq

suspend fun AiWorkServiceClient.rpcUpdatePersona(req: ApiV1PersonaApplyPostReq): String =
    apiV1PersonaApplyPost(req)
