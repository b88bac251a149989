/*
 * Mark-read request that keeps user_id outside the body and biz_type inside the OperationMarkRead
 * body.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.OperationMarkRead;

import java.io.Serializable;

public class ApiV1OperationLogsMarkReadPostReq implements Serializable {

    public OperationMarkRead _requestBody;
    public String user_id;
    
}
