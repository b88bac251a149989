/*
 * Task update request whose TaskUpdate body carries the taskId, the new values and a version that
 * may be null.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.TaskUpdate;

import java.io.Serializable;

public class ApiV1TasksUpdatePostReq implements Serializable {
   
    public String user_id;
    public String device_sn;

    public TaskUpdate _requestBody;
}
