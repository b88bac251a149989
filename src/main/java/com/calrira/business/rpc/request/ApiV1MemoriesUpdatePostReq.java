/*
 * Update request that pairs user_id and device_sn with a MemoriesUpdate body, whose memoryId
 * selects the record.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.MemoriesUpdate;

import java.io.Serializable;

public class ApiV1MemoriesUpdatePostReq implements Serializable {

    public String user_id;

    public String device_sn;

    /**
     * 请求体参数
     */
    public MemoriesUpdate _requestBody;
}
