/*
 * Shared fields read from server events. Their session_id and response_id can be copied into later
 * close and cancel requests.
 */
package com.mpaas.asr.model;

/**
 * 服务端事件的公共字段（session.created / response.created 等）。
 */
public class ResponseModel {
    public String type;
    public String event_id;
    public String session_id;
    public String response_id;
}
