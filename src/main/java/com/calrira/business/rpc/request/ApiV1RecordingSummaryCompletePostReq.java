/*
 * Upload-complete request whose FileUploadComplete body carries a jobId and an optional
 * templateId; the delete, regenerate and retry requests use the same body type.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.FileUploadComplete;

import java.io.Serializable;

public class ApiV1RecordingSummaryCompletePostReq implements Serializable {
    public String device_sn;
    public String tenant_code;
    public String user_id;
    
    /**
     * 请求体参数
     */
    public FileUploadComplete _requestBody;
}
