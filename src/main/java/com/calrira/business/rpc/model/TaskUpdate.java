package com.calrira.business.rpc.model;

import java.io.Serializable;

/**
 * 更新日程接口Request
 */
public class TaskUpdate implements Serializable {
    public String categoryCode;

    public String content;

    /**
     * Identifies the task to change; the create body has requestId in its place.
     */
    public String taskId;

    public String timezone;

    public String title;

    public TaskCreateTriggerRule triggerRule;

    /**
     * The version the client read with the task, for the server's conflict check; absent (null)
     * when the caller sends none.
     */
    public Long version;

}
