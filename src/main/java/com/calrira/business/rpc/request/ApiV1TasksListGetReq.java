/*
 * Task list query with date filters; page_num and page_size are Strings rather than Integers, so
 * they pass through as text.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1TasksListGetReq implements Serializable {
    public String date;
    public String date_from;
    public String date_to;
    public String language;
    public String page_num;
    public String page_size;
    public String task_type;
    public String user_id;
}
