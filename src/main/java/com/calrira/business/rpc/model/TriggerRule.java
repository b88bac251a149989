package com.calrira.business.rpc.model;

import java.io.Serializable;

/**
 * Four String fields only, unlike TaskCreateTriggerRule; times are plain strings, so their format
 * is unchecked here.
 */
public class TriggerRule implements Serializable {
 
        public String endAt;
        /**
         * 结束时间，支持 ISO 与无秒
         */
    
        public String kind;
        /**
         * 触发器类型：standard/phone/pomodoro/etc
         */
    
        public String repeatType;
        /**
         * 重复类型：none/daily/weekly/monthly（与 standard.repeatType 等价，任意一种）
         */
    
        public String startAt;
        /**
         * 开始时间，例如 "2026-01-21 21:33"
         */
    
    
    
}
