// Stand-in for the mPaaS RPC service (MpaasRpcService): getRpcProxy builds a dynamic proxy of an RPC
// interface whose @OperationType methods POST their argument as a JSON array to the gateway
// (invoke context gwUrl, else the manifest mobilegw.url) with header Operation-Type and the context's
// request headers, and return the response body text. Each proxy has its own invoke context.
package com.alipay.mobile.framework.service.common;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;
import com.alipay.mobile.common.transport.utils.ReadSettingServerUrl;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.google.gson.Gson;
import com.mpaas.core.MP;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MpaasRpcService {
    private static final Gson GSON = new Gson();

    MpaasRpcService() {}

    @SuppressWarnings("unchecked")
    public <T> T getRpcProxy(Class<T> type) {
        InnerRpcInvokeContext context = new InnerRpcInvokeContext();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new Handler(context));
    }

    public RpcInvokeContext getRpcInvokeContext(Object proxy) {
        if (proxy == null || !Proxy.isProxyClass(proxy.getClass())) {
            throw new IllegalArgumentException("not an RPC proxy");
        }
        InvocationHandler handler = Proxy.getInvocationHandler(proxy);
        if (!(handler instanceof Handler)) throw new IllegalArgumentException("not an RPC proxy");
        return ((Handler) handler).context;
    }

    private static final class Handler implements InvocationHandler {
        final InnerRpcInvokeContext context;

        Handler(InnerRpcInvokeContext context) { this.context = context; }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    default: return "RpcProxy@" + Integer.toHexString(System.identityHashCode(proxy));
                }
            }
            OperationType operation = method.getAnnotation(OperationType.class);
            if (operation == null) throw new RpcException(RpcException.SERVER_ERROR, "no OperationType on " + method.getName());
            String body = GSON.toJson(args == null ? new Object[0] : args);
            // This stub hands back the response body as raw text, whatever the method's declared
            // return type. The mPaaS proxy instead turns the gateway response into that return
            // type.
            return post(operation.value(), body);
        }

        private String post(String operationType, String body) {
            String gateway = context.isCustomGwUrl() ? context.getGwUrl()
                : ReadSettingServerUrl.getInstance().getGWFURL(MP.getApplication());
            if (gateway == null || gateway.isEmpty()) {
                throw new RpcException(RpcException.NETWORK_ERROR, "gateway url not configured");
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(gateway).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout((int) context.timeout);
                connection.setReadTimeout((int) context.socketTimeout);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("Operation-Type", operationType);
                if (context.appId != null) connection.setRequestProperty("AppId", context.appId);
                if (context.workspaceId != null) connection.setRequestProperty("WorkspaceId", context.workspaceId);
                for (Map.Entry<String, String> header : new HashMap<>(context.getRequestHeaders()).entrySet()) {
                    if (header.getValue() != null) connection.setRequestProperty(header.getKey(), header.getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                Map<String, String> headers = new HashMap<>();
                for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                    if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                        headers.put(entry.getKey(), entry.getValue().get(0));
                    }
                }
                context.responseHeaders = headers;
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String text = in == null ? "" : read(in);
                if (status != 200) throw new RpcException(status, text.isEmpty() ? "HTTP " + status : text);
                return text;
            } catch (IOException e) {
                throw new RpcException(RpcException.NETWORK_ERROR, String.valueOf(e.getMessage()));
            } finally {
                if (connection != null) connection.disconnect();
            }
        }

        private static String read(InputStream in) throws IOException {
            try (InputStream input = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = input.read(buffer)) > 0) out.write(buffer, 0, n);
                return out.toString(StandardCharsets.UTF_8);
            }
        }
    }
}
