/*
 * Regenerate request with a FileUploadComplete body, so jobId and an optional templateId are its
 * only body fields.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.FileUploadComplete;

import java.io.Serializable;

public class ApiV1RecordingSummaryRegeneratePostReq implements Serializable {
    public String device_sn;
    public String tenant_code;
    public String user_id;
    
    /**
     * 请求体参数
     */
    public FileUploadComplete _requestBody;
}
