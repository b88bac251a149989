/*
 * Query for the skills in one categoryId, with language and user_id.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1SkillsListGetReq implements Serializable {
    
    public String categoryId;
    public String language;
    public String user_id;
}
