/*
 * Body holding only a taskId, which ApiV1TasksDeletePostReq sends as its _requestBody.
 */
package com.calrira.business.rpc.model;

import java.io.Serializable;

public class TaskIdRequestBody implements Serializable {
    
    public String taskId;
    
}
