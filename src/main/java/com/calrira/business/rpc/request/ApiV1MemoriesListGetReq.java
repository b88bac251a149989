package com.calrira.business.rpc.request;

import java.io.Serializable;

/**
 * 获得 memory 列表
 */
public class ApiV1MemoriesListGetReq implements Serializable {
    /**
     * Page-number paging; pageNum and pageSize are boxed Integers, so they may still arrive null.
     */
    public String user_id;

    /**
     * 搜索关键字，可空
     */
    public String keyword;

    /**
     * 语言：zh-CN 或 en-US（必填）
     */
    public String language;

    /**
     * 分类：health|work|none 或 null
     */
    public String category;

    /**
     * 页码（必填）
     */
    public Integer pageNum;

    /**
     * 每页数量（必填）
     */
    public Integer pageSize;
}
