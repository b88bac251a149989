/*
 * Pairs user_id and device_sn with a MemoriesCreateBody; these two fields sit outside the body.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.MemoriesCreateBody;

import java.io.Serializable;

public class ApiV1MemoriesCreatePostReq implements Serializable {

    public String user_id;
    public String device_sn;

    // 请求体参数
    public MemoriesCreateBody _requestBody;
  
}
