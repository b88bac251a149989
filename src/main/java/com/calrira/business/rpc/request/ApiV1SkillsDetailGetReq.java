/*
 * Query that names one skill by skillId, with language and user_id.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1SkillsDetailGetReq implements Serializable {
    public String language;
    public String skillId;
    public String user_id;
}
