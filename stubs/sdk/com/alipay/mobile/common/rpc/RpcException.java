// Stand-in for the mPaaS RPC failure (RpcException): gateway/network error with a code and message.
package com.alipay.mobile.common.rpc;

public class RpcException extends RuntimeException {
    public static final int NETWORK_ERROR = 2;
    public static final int SERVER_ERROR = 3000;

    private final int code;
    private final String msg;

    public RpcException(int code, String msg) {
        super("RpcException: [" + code + "] " + msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() { return code; }

    public String getMsg() { return msg; }
}
