package com.calrira.business.rpc.model;

import java.io.Serializable;

/**
 * 删除待办任务的Request
 */
public class TodoDelete implements Serializable {
   
    /** 录音总结任务ID */
    public String jobId;

    /** 待办任务ID */
    public String todoId;
}
