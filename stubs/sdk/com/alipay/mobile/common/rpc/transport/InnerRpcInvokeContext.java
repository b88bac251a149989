// Stand-in for the mPaaS invoke context implementation (InnerRpcInvokeContext): plain fields.
package com.alipay.mobile.common.rpc.transport;

import com.alipay.mobile.common.rpc.RpcInvokeContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class InnerRpcInvokeContext implements RpcInvokeContext {
    public long timeout = 30_000L;
    public long socketTimeout = 30_000L;
    public String appId;
    public String workspaceId;
    public String gwUrl;
    public Map<String, String> requestHeaders = new LinkedHashMap<>();
    public Map<String, String> responseHeaders;

    @Override public synchronized void addRequestHeader(String key, String value) { requestHeaders.put(key, value); }

    @Override public synchronized void removeRequestHeaders(String key) { requestHeaders.remove(key); }

    @Override public synchronized Map<String, String> getRequestHeaders() { return requestHeaders; }

    @Override public synchronized void setRequestHeaders(Map<String, String> headers) {
        requestHeaders = headers == null ? new LinkedHashMap<>() : headers;
    }

    @Override public Map<String, String> getResponseHeaders() { return responseHeaders; }

    @Override public String getGwUrl() { return gwUrl; }

    @Override public boolean isCustomGwUrl() { return gwUrl != null && !gwUrl.isEmpty(); }

    @Override public void setGwUrl(String url) { gwUrl = url; }

    @Override public String getWorkspaceId() { return workspaceId; }

    @Override public void setWorkspaceId(String workspaceId) { this.workspaceId = workspaceId; }

    @Override public void setAppId(String appId) { this.appId = appId; }

    @Override public void setTimeout(long timeout) { this.timeout = timeout; }

    @Override public void setSocketTimeout(long socketTimeout) { this.socketTimeout = socketTimeout; }
}
