// Stand-in for the mPaaS per-proxy invoke context (RpcInvokeContext): headers, gateway and timeouts.
package com.alipay.mobile.common.rpc;

import java.util.Map;

public interface RpcInvokeContext {
    void addRequestHeader(String key, String value);

    void removeRequestHeaders(String key);

    Map<String, String> getRequestHeaders();

    void setRequestHeaders(Map<String, String> headers);

    Map<String, String> getResponseHeaders();

    String getGwUrl();

    boolean isCustomGwUrl();

    void setGwUrl(String url);

    String getWorkspaceId();

    void setWorkspaceId(String workspaceId);

    void setAppId(String appId);

    void setTimeout(long timeout);

    void setSocketTimeout(long socketTimeout);
}
