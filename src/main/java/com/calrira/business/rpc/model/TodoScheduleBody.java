package com.calrira.business.rpc.model;

import java.io.Serializable;

/***
 * 为了稍后回忆我们收集/创建待办
 * 标题可能通过llm 根据主题自动生成,或者直接以content的文本
 * 作为title，timezone默认为UTC+8。
 */


public class TodoScheduleBody implements Serializable {
  
    /**
     * All fields start null, so defaults described in these comments are not set here; triggerRule
     * is the smaller TriggerRule type.
     */
    public String categoryCode;
    /**
     * 待办分类编码（可选，缺省自动推断）
     */

    public String content;
    /**
     * 待办文本（可选，部分场景可与标题相同）)
     */

    public String jobId;
    /**
     * 录音总结任务ID（必填）
     */

    public String timezone;
    /**
     * 触发器时区（可选，默认 UTC+8）
     */

    public String title;
    /**
     * 待办标题（必填）
     */

    public String todoId;
    /**
     * 待办ID（可选，更新时指定，新建可省略）
     */

    public TriggerRule triggerRule;
    /**
     * 触发器配置（必填）
     */
}
