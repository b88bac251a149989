/*
 * Names one memory by memory_id for user_id, together with a language.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

/**
 * 获得 memory 详情
 */
public class ApiV1MemoriesDetailGetReq implements Serializable {
    public String language;
    public String memory_id;
    public String user_id;
}
