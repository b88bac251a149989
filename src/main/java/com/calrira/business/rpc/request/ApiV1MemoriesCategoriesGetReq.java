/*
 * Query for memory categories that takes only a language string.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1MemoriesCategoriesGetReq implements Serializable {

    public String language;
    
}
