/*
 * Task delete request made of user_id plus a TaskIdRequestBody, with no device_sn.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.TaskIdRequestBody;

import java.io.Serializable;

public class ApiV1TasksDeletePostReq implements Serializable {

    public String user_id;

    /**
     * 请求体参数
     */
    public TaskIdRequestBody _requestBody;
}
