/*
 * Single push flag, typed Boolean rather than boolean so it can be null as well as true or false.
 */
package com.calrira.business.rpc.model;

import java.io.Serializable;

/**
 * 用户基础配置的request 、response 模型
 */
public class PushSetting implements Serializable {
    
    public Boolean pushEnabled;
}
