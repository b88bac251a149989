/*
 * Replaces single request headers on an RpcInvokeContext. Any existing value is removed first, and
 * the new value is added only when non-empty, so null or empty clears the header. Token
 * replacement also reads the header back and throws IllegalStateException if it does not match.
 */
package com.selviro.claw.elait;

import com.alipay.mobile.common.rpc.RpcInvokeContext;

import java.util.Objects;

final class ElaitRpcHeaders {
    private ElaitRpcHeaders() {}

    static void replaceToken(RpcInvokeContext context, String token) {
        context.removeRequestHeaders("token");
        if (token != null && !token.isEmpty()) {
            context.addRequestHeader("token", token);
        }
        String current = context.getRequestHeaders().get("token");
        // Null and empty tokens both expect the header to be absent.
        if (!Objects.equals(token == null || token.isEmpty() ? null : token, current)) {
            throw new IllegalStateException("Alibaba RPC token header did not update");
        }
    }

    static void replaceLanguage(RpcInvokeContext context, String language) {
        context.removeRequestHeaders("language");
        if (language != null && !language.isEmpty()) {
            context.addRequestHeader("language", language);
        }
    }
}
