package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.TodoDelete;

import java.io.Serializable;

public class ApiV1RecordingSummaryTodoDeletePostReq implements Serializable {
    
    public String device_sn;
    public String tenant_code;
    public String user_id;
    
    public TodoDelete _requestBody;
    
}
