/*
 * Update body for a memory, where memoryId selects the record and the other three fields carry the
 * new values.
 */
package com.calrira.business.rpc.model;

import java.io.Serializable;

/**
 * 修改的request
 */
public class MemoriesUpdate implements Serializable {

    public String category;

    public String content;

    public String memoryId;

    public String title;

}
