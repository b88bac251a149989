/*
 * Query parameters for listing categories; all five are nullable strings, and this type requires
 * none of them.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1CategoriesListGetReq implements Serializable {
    public String category_key;
    public String language;
    public String tenant_code;
    public String type;
    public String user_id;
}
