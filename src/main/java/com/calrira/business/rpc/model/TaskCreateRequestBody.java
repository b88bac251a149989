/*
 * Body for creating a task; triggerRule holds the timing as a TaskCreateTriggerRule, the same type
 * TaskUpdate uses, so a change to that type affects both.
 */
package com.calrira.business.rpc.model;

import java.io.Serializable;

public class TaskCreateRequestBody implements Serializable {
    public String categoryCode;

    public String content;

    public String requestId;

    public String taskType;

    public String timezone;

    public String title;

    public TaskCreateTriggerRule triggerRule;

}
