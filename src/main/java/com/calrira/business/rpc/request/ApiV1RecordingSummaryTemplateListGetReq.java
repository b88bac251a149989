/*
 * Query for summary templates in a language, scoped by device_sn, tenant_code and user_id.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1RecordingSummaryTemplateListGetReq implements Serializable {
    public String device_sn;
    public String language;
    public String tenant_code;
    public String user_id;
}
