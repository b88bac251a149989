package com.ant.aivad;

/**
 * Android资源R类
 */
public final class R {
    private R() {
        // 私有构造函数防止实例化
    }
}
