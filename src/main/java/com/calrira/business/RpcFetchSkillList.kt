package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1SkillsListGetReq

/**
 * 获取技能列表
 *
 */
suspend fun AiWorkServiceClient.rpcFetchSkillList(request: ApiV1SkillsListGetReq): String =
    apiV1SkillsListGet(request)
