/*
 * Retry request that shares the FileUploadComplete body with the complete, delete and regenerate
 * requests; jobId names the job and templateId is optional.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.FileUploadComplete;

import java.io.Serializable;

public class ApiV1RecordingSummaryRetryPostReq implements Serializable {
    public String device_sn;
    public String tenant_code;
    public String user_id;
    /**
     * 请求体参数
     */
    public FileUploadComplete _requestBody;
    
}
