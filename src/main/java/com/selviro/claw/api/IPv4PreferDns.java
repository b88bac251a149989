/*
 * Resolves hosts through the system resolver and reorders the result so IPv4 addresses come first.
 */
package com.selviro.claw.api;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * 优先使用 IPv4 地址的自定义 DNS 解析器。
 *
 * <p>将查询到的地址列表中的 IPv4 地址排在 IPv6 之前，确保优先尝试 IPv4 连接。
 */
public class IPv4PreferDns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // UnknownHostException from the system lookup propagates unchanged.
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        List<InetAddress> ipv4 = new ArrayList<>();
        List<InetAddress> others = new ArrayList<>();
        for (InetAddress addr : addresses) {
            if (addr instanceof Inet4Address) {
                ipv4.add(addr);
            } else {
                others.add(addr);
            }
        }
        // Relative order inside each group is kept: [v6a, v4a, v6b, v4b] becomes [v4a, v4b, v6a,
        // v6b].
        List<InetAddress> preferred = new ArrayList<>();
        preferred.addAll(ipv4);
        preferred.addAll(others);
        return preferred;
    }
}
