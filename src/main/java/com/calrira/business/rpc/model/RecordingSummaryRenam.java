package com.calrira.business.rpc.model;

import java.io.Serializable;

/**
 * 重命名录音总结的Request
 */
public class RecordingSummaryRenam implements Serializable {
   
    /** 录音总结任务ID */
    public String jobId;

    /** 录音总结的新标题 */
    public String title;
}
