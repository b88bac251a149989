/*
 * Stats query over operation logs; the times are plain strings, and is_read is a nullable Boolean,
 * so it can be true, false or null.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1OperationLogsStatsGetReq implements Serializable {
    public String biz_type;
    public String end_time;
    public Boolean is_read;
    public String operation;
    public String start_time;
    public String user_id;
}
