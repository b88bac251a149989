/*
 * Task create request in which user_id and device_sn wrap a TaskCreateRequestBody; its
 * TaskCreateTriggerRule sets the start, repeat and interval timing.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.TaskCreateRequestBody;

import java.io.Serializable;

public class ApiV1TasksCreatePostReq implements Serializable {

    /**
     * 进行添加req的user参数
     */
    public String user_id;
    public String device_sn;

    /**
     * 请求体参数
     */
    public TaskCreateRequestBody _requestBody;

}
