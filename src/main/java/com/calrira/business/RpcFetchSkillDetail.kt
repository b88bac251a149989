package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1SkillsDetailGetReq

/**
 * 获取技能详情
 *
 */
suspend fun AiWorkServiceClient.rpcFetchSkillDetail(request: ApiV1SkillsDetailGetReq): String =
    apiV1SkillsDetailGet(request)
