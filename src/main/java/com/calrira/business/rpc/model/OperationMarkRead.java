/*
 * Body for the mark-read operation-log request, carrying only a biz_type string.
 */
package com.calrira.business.rpc.model;

import java.io.Serializable;

public class OperationMarkRead implements Serializable {
    public String biz_type;

}
