package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1RecordingSummaryTodoListGetReq implements Serializable {

    public String device_sn;
    public String job_id;
    public String language;
    public String tenant_code;
    public String user_id;
}
