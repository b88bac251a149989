package com.calrira.business.rpc.model;

import java.io.Serializable;

/**
 * 创建录音总结的Request
 */
public class RecordingSummaryCreate implements Serializable {

    /** 设备序列号 */
    public String deviceSn;

    /** 用户ID */
    public String userId;

    /** 外部ID（可选） */
    public String externalId;

    /** 录音总结标题 */
    public String title;

    /** 会议开始时间 ISO8601 */
    public String meetingStartedAt;

    /** 总时长（毫秒） */
    public Long durationMs;

    /** 文件大小（字节） */
    public Long contentLength;

    /** 文件名 */
    public String fileName;

    /** 时区（IANA格式） */
    public String timezone;

    /** 期望语言/语言码（可选） */
    public String language;

    /** 总结模板ID（可选） */
    public String templateId;

    /** 文件内容的 SHA-256 */
    public String contentSha256;
  
}
