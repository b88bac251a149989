/*
 * POST form of the push setting request, with the same tenant_code and user_id as the GET form
 * plus a PushSetting body.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.PushSetting;

import java.io.Serializable;

/**
 * 用户基础配置
 */
public class ApiV1NotificationsPushSettingPostReq implements Serializable {
    
    public PushSetting _requestBody;
    public String tenant_code;
    public String user_id;
}
