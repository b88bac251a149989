/*
 * Query for one user's persona, keyed by tenant_code and user_id.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

/**
 * 获得该用户下的人格
 */
public class ApiV1PersonaDetailGetReq implements Serializable {

    public String tenant_code;
    public String user_id;
}
