/*
 * Keeps a process-wide map from original base addresses to replacements, filled by setServerUrl
 * and read by resolve.
 */
package com.selviro.ai.constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务地址设置：把代码中的服务地址（scheme://host[:port]）替换为另一地址，
 * 例如调试时指向本地服务。未设置时使用原地址。
 */
public class ServerConfig {

    private static final Map<String, String> serverUrls = new ConcurrentHashMap<>();

    /**
     * @param originalBase 代码中的服务地址，例如 https://tts-api-sg.xf-yun.com
     * @param url          替换后的地址，例如 http://127.0.0.1:8080；为空时取消替换
     */
    public static void setServerUrl(String originalBase, String url) {
        // originalBase must not be null, because ConcurrentHashMap rejects null keys on both put
        // and remove.
        if (url == null || url.isEmpty()) {
            serverUrls.remove(originalBase);
        } else {
            serverUrls.put(originalBase, url);
        }
    }

    /**
     * 按设置替换地址的 scheme://host[:port] 部分，路径与参数保留
     */
    public static String resolve(String url) {
        if (url == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : serverUrls.entrySet()) {
            String base = entry.getKey();
            if (url.equals(base) || url.startsWith(base + "/") || url.startsWith(base + "?")) {
                return entry.getValue() + url.substring(base.length());
            }
        }
        return url;
    }
}
