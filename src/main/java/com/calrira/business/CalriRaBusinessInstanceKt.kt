/*
 * Holds the internal keys for one configuration map: endpoints, device and user identity, tenant,
 * context and connection options. The JVM class name is pinned.
 */
@file:JvmName("CalriRaBusinessInstanceKt")

package com.calrira.business

/** 配置 Map 键（小写驼峰）。 */
internal const val CONFIG_HTTP_BASE_URL = "httpBaseUrl"
internal const val CONFIG_WS_URL = "wsUrl"
internal const val CONFIG_DEVICE_SN = "deviceSn"
internal const val CONFIG_TOKEN = "token"
internal const val CONFIG_USER_ID = "userId"
internal const val CONFIG_TENANT_CODE = "tenantCode"
internal const val CONFIG_CONTEXT = "context"
internal const val CONFIG_AUTO_CONNECT = "autoConnect"
internal const val CONFIG_CONFIG_CODE = "configCode"
