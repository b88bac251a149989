/*
 * Query for one job's summary, using the same four scope and id fields as the detail query.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1RecordingSummarySummaryGetReq implements Serializable {

    public String device_sn;
    public String job_id;
    public String tenant_code;
    public String user_id;
}
