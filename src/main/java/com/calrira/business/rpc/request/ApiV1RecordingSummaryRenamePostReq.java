/*
 * Rename request whose RecordingSummaryRenam body holds the jobId and the new title, while the
 * other three fields scope the call.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.RecordingSummaryRenam;

import java.io.Serializable;

public class ApiV1RecordingSummaryRenamePostReq implements Serializable {
    public String device_sn;
    public String tenant_code;
    public String user_id;

    /**
     * 请求体参数
     */
    public RecordingSummaryRenam _requestBody;
}
