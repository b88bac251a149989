/*
 * Cursor-paged memory list query; it passes a cursor instead of a page number, with optional
 * category and keyword filters.
 */
package com.calrira.business.rpc.request;

import java.io.Serializable;

public class ApiV1MemoriesListCursorGetReq implements Serializable {
    public String category;

    /**
     * 不透明游标（用于游标分页）
     */
    public String cursor;
    public String keyword;

    /**
     * 语言：zh-CN 或 en-US（必填）
     */
    public String language;
    /**
     * Boxed Integer, so it stays null unless the caller sets it.
     */
    public Integer pageSize;
    public String user_id;
}
