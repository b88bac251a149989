package com.calrira.business.rpc.model;

import java.io.Serializable;

/**
 * 上传完成进入AI总结的Request
 */
public class FileUploadComplete implements Serializable {
    /** 服务端返回的任务ID */
    public String jobId;

    /** 总结模板ID（可选） */
    public String templateId;
}
