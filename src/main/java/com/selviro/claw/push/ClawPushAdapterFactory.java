package com.selviro.claw.push;

/** Creates the push adapter for the selected channel. */
public final class ClawPushAdapterFactory {
    private ClawPushAdapterFactory() {}

    public static ClawPushAdapter create(ClawPushChannel channel, String appId) {
        // A null channel or NONE means push is off, so callers must handle a null adapter.
        if (channel == null || channel == ClawPushChannel.NONE) return null;
        // Only JPush needs the app id. UMeng is built with an empty string when none is given.
        if (channel == ClawPushChannel.JPUSH && (appId == null || appId.isEmpty())) {
            throw new IllegalArgumentException("JPush requires the backend app id");
        }
        // Adapters are loaded reflectively so the third-party push SDKs stay
        // optional; the host app must package the SDK it selects.
        String name = (channel == ClawPushChannel.UMENG ? "UmengPushAdapter" : "JPushPushAdapter");
        try {
            Class<?> type = Class.forName("com.selviro.claw.push.transport." + name);
            return (ClawPushAdapter) type.getConstructor(String.class)
                    .newInstance(appId == null ? "" : appId);
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new IllegalStateException("Push adapter unavailable: " + channel, e);
        }
    }
}
