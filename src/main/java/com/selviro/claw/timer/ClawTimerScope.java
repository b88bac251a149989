/*
 * Builds the immutable identity that ClawTimerRepository uses to filter its rows. All five parts
 * are required, and the key is derived once, in the constructor.
 */
package com.selviro.claw.timer;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** Immutable owner of timer data; the key is a SHA-256 hash over host, environment, tenant, account and channel. */
public final class ClawTimerScope {
    public final String host, environment, tenant, account, channel, key;
    public ClawTimerScope(String host, String environment, String tenant, String account, String channel) {
        this.host = required(host); this.environment = required(environment); this.tenant = required(tenant);
        this.account = required(account); this.channel = required(channel);
        // Encoding the parts as a JSON array keeps the field boundaries in the hash, so host "ab"
        // with environment "c" and host "a" with environment "bc" hash differently.
        String payload = new Gson().toJson(new String[]{this.host, this.environment, this.tenant, this.account, this.channel});
        try {
            StringBuilder hex = new StringBuilder();
            for (byte value : MessageDigest.getInstance("SHA-256").digest(payload.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format(Locale.ROOT, "%02x", value & 0xff));
            key = hex.toString();
        } catch (NoSuchAlgorithmException exception) { throw new IllegalStateException(exception); }
    }
    private static String required(String value) {
        // Whitespace-only values are rejected, but values are stored untrimmed, so " a" and "a"
        // produce different keys.
        if (value == null || value.trim().isEmpty()) throw new IllegalArgumentException("Timer ownership is required");
        return value;
    }
}
