// Stand-in for the mPaaS RPC service locator (MpaasRpcServiceFactory): one shared MpaasRpcService.
package com.alipay.mobile.framework.service.common;

public final class MpaasRpcServiceFactory {
    private static final MpaasRpcService SERVICE = new MpaasRpcService();

    private MpaasRpcServiceFactory() {}

    public static MpaasRpcService getInstance() { return SERVICE; }
}
