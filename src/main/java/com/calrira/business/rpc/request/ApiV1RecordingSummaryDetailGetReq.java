/*
 * Query for one summary's detail by job_id, under device_sn, tenant_code and user_id.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1RecordingSummaryDetailGetReq implements Serializable {
    
    public String device_sn;
    public String job_id;
    public String tenant_code;
    public String user_id;
}
