/*
 * Delete request that puts user_id beside a MemoriesDelete body; unlike the create and update
 * requests, it has no device_sn.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.MemoriesDelete;

import java.io.Serializable;

public class ApiV1MemoriesDeletePostReq implements Serializable {
     public String user_id;

    /**
     * 请求体参数
     */
    public MemoriesDelete _requestBody;
}
