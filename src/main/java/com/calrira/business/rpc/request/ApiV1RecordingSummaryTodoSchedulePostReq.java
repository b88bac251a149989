package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.TodoScheduleBody;

import java.io.Serializable;

/**
 * 为了稍后回忆我们收集/创建待办
 */
public class ApiV1RecordingSummaryTodoSchedulePostReq implements Serializable {
    
    public String device_sn;
    public String tenant_code;
    public String user_id;

    /**
     * 请求体参数
     */
    public TodoScheduleBody _requestBody;
    
}
