/*
 * Query for one task by task_id, with language and user_id.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1TasksDetailGetReq implements Serializable {
    public String language;
    public String task_id;
    public String user_id;
}
