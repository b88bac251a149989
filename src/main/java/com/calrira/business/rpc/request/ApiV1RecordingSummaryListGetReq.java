/*
 * Token-paged summary list in which page_token carries the position and page_size is a nullable
 * Integer.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1RecordingSummaryListGetReq implements Serializable {
    public String device_sn;

    public Integer page_size;

    public String page_token;
    public String tenant_code;
    public String user_id;
}
