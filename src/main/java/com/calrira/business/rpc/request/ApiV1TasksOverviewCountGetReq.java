/*
 * Count query that needs only user_id.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1TasksOverviewCountGetReq implements Serializable {
   
    public String user_id;

}
