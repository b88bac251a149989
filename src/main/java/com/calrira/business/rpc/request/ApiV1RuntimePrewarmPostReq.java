/*
 * Prewarm request carried entirely in four strings, including llm_chat_code, with no body.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

/**
 * 给请求预热头文件
 */
public class ApiV1RuntimePrewarmPostReq implements Serializable {
    
    public String device_sn;
    public String llm_chat_code;
    public String tenant_code;
    public String user_id;
}
