package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1SkillCategoriesListGetReq

/**
 * 获取技能分类
 *
 */
suspend fun AiWorkServiceClient.rpcFetchSkillCategories(request: ApiV1SkillCategoriesListGetReq): String =
    apiV1SkillCategoriesListGet(request)
