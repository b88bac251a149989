/*
 * Query for skill categories that takes only language and user_id.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1SkillCategoriesListGetReq implements Serializable {
   
    public String language;
    public String user_id;
}
