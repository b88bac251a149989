/*
 * Task action request whose TaskAction body holds the taskId and the action string.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.TaskAction;

import java.io.Serializable;

public class ApiV1TasksActionPostReq implements Serializable {

    public String user_id;
    public String device_sn;

    public TaskAction _requestBody;
    
}
