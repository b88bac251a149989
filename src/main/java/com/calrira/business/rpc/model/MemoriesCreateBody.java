/*
 * Carries the fields for creating a memory; every field is a nullable String, and nothing here
 * checks them.
 */
package com.calrira.business.rpc.model;

import java.io.Serializable;

public class MemoriesCreateBody implements Serializable {
    public String category;
    public String content;
    public String requestId;
    public String source;
    public String title;

}
