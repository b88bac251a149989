package com.calrira.business.rpc.model;

import java.io.Serializable;

public class TaskAction implements Serializable {
    /**
     * Plain String, so the action codes listed below are not enforced by the type.
     */
    public String action;
    // 'complete' | 'snooze_10m' | 'snooze_30m' | 'snooze_1h' | 'snooze_2h'

    public String taskId;

}
