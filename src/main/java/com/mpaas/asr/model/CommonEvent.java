package com.mpaas.asr.model;

/**
 * 只带类型与事件 id 的客户端事件（如 multimodal_qa_input.start / commit）。
 */
public class CommonEvent {
    public String type;
    public String event_id;
}
