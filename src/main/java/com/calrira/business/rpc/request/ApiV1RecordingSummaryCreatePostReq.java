/*
 * Recording summary create request; the three scope fields sit outside, and the file and meeting
 * details sit in the RecordingSummaryCreate body.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.RecordingSummaryCreate;

import java.io.Serializable;

public class ApiV1RecordingSummaryCreatePostReq implements Serializable {
    
    public String device_sn;
    public String tenant_code;
    public String user_id;
    
    public RecordingSummaryCreate _requestBody;

}
