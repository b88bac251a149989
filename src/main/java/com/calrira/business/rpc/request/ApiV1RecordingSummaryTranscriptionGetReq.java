/*
 * Query for one job's transcription, keyed by job_id with device_sn, tenant_code and user_id.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1RecordingSummaryTranscriptionGetReq implements Serializable {
    public String device_sn;
    public String job_id;
    public String tenant_code;
    public String user_id;
    
}
