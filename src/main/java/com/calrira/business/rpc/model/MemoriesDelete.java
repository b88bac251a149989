/*
 * Request body that names the memory to delete by memoryId and nothing else.
 */
package com.calrira.business.rpc.model;

import java.io.Serializable;

/**
 * 删除memories的request
 */
public class MemoriesDelete implements Serializable {
    
    public String memoryId;
}
