/*
 * A suspending extension on AiWorkServiceClient that passes a push-setting request unchanged to
 * its post call and returns that call's string.
 */
package com.calrira.business

import com.calrira.business.rpc.AiWorkServiceClient
import com.calrira.business.rpc.request.ApiV1NotificationsPushSettingPostReq

suspend fun AiWorkServiceClient.rpcUpdateNotificationsPushSetting(req: ApiV1NotificationsPushSettingPostReq): String =
    apiV1NotificationsPushSettingPost(req)
