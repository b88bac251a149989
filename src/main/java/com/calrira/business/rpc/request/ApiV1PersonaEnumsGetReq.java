/*
 * Query for persona enum values that takes only a language string.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1PersonaEnumsGetReq implements Serializable {

    public String language;
    
}
