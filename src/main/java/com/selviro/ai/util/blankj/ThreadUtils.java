package com.selviro.ai.util.blankj;

/**
 * 线程工具（委托 utilcode 的 ThreadUtils）
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * 后台执行 doInBackground，结果在主线程回调 onSuccess
     */
    public abstract static class SimpleTask<T> extends com.blankj.utilcode.util.ThreadUtils.SimpleTask<T> {
    }

    public static <T> void executeBySingle(SimpleTask<T> task) {
        com.blankj.utilcode.util.ThreadUtils.executeBySingle(task);
    }
}
