package com.calrira.business.rpc.model;

import java.io.Serializable;
import java.util.List;

public class TaskCreateTriggerRule implements Serializable {
    public String endAt;

    public String intervalUnit;
    // 'minute' | 'hour'

    public Integer intervalValue;

    public String kind;

    public List<Integer> repeatDays;

    /** 'weekly' | 'monthly' | 'none' | 'daily' */
    public String repeatType;

    /** ISO 8601 with offset, e.g. 2026-01-13T18:02:18+08:00 */
    public String startAt;

    public String windowEnd;

    public String windowStart;

}
