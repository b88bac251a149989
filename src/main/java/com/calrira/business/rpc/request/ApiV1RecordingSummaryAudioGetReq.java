/*
 * Names one recording summary's audio by job_id, scoped by device_sn, tenant_code and user_id.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

/**
 * 获取音频的请求
 */
public class ApiV1RecordingSummaryAudioGetReq implements Serializable {
    public String device_sn;
    public String job_id;
    public String tenant_code;
    public String user_id;
}
