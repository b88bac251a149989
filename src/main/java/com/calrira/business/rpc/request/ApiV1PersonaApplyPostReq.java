/*
 * Persona apply request in which device_sn and user_id wrap an UpDataPersonRequestBody, which in
 * turn holds the Person.
 */
package com.calrira.business.rpc.request;

import com.calrira.business.rpc.model.UpDataPersonRequestBody;

import java.io.Serializable;

/**
 * 设置人格请求
 */
public class ApiV1PersonaApplyPostReq implements Serializable {

    public UpDataPersonRequestBody _requestBody;

    public String device_sn;
    public String user_id;

}
