/*
 * A close request naming its session by session_id, with type and event_id like the other client
 * events.
 */
package com.mpaas.asr.model;

/**
 * session.close 请求体。
 */
public class SessionCloseModel {
    public String type;
    public String event_id;
    public String session_id;
}
