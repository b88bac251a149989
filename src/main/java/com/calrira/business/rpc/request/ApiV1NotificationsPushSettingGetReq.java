/*
 * Query for push settings, keyed by tenant_code and user_id, with no body.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

/**
 * 用户基础配置
 */
public class ApiV1NotificationsPushSettingGetReq implements Serializable {
    
    public String tenant_code;
    public String user_id;
}
