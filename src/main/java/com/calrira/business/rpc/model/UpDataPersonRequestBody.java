/*
 * Wraps a Person together with language and request_id, and is sent as the body of
 * ApiV1PersonaApplyPostReq.
 */
package com.calrira.business.rpc.model;

import java.io.Serializable;

/**
 * 设置人格的request
 */
public class UpDataPersonRequestBody implements Serializable {
    public String language;
    public Person persona;
    public String request_id;
}
