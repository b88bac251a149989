/*
 * An interrupt request: response_id names the reply to cancel, and event_id identifies this
 * request.
 */
package com.mpaas.asr.model;

/**
 * response.cancel 请求体（打断当前回复）。
 */
public class ResponseCancelModel {
    public String type;
    public String event_id;
    public String response_id;
}
