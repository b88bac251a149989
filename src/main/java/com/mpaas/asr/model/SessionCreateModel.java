package com.mpaas.asr.model;

/**
 * session.create / ping 请求体。
 */
public class SessionCreateModel {
    public String type;
    public String event_id;
    public String token;
    public String device_sn;
    public String tenant_code;
    public String config_code;
    public String userId;
    public String ext;
    public String skill_id;
    /** {@link Config} 的 JSON 文本 */
    public String config;
}
