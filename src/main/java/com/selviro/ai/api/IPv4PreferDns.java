/*
 * Wraps the system resolver and reorders its result so that IPv4 addresses come before all others.
 * Each group keeps the system's relative order, so OkHttp tries IPv4 connections first. A lookup
 * failure propagates as the system's UnknownHostException.
 */
package com.selviro.ai.api;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * 优先使用 IPv4 地址的自定义 DNS 解析器：IPv4 地址排在 IPv6 之前。
 */
public class IPv4PreferDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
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
        // For example, [v6a, v4b, v6c, v4d] becomes [v4b, v4d, v6a, v6c].
        List<InetAddress> preferred = new ArrayList<>(ipv4);
        preferred.addAll(others);
        return preferred;
    }
}
