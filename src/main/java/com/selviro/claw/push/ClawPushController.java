/*
 * Holds the single active push adapter and the registration it produced, with every public method
 * synchronized on the controller. Each attached adapter gets a guarded listener that remembers the
 * adapter and the channel generation it started under, so callbacks from a replaced or failed
 * adapter are dropped. setAdapter before start only records the adapter; start attaches it.
 * Accepted tokens become ClawPushRegistration snapshots that callers check with isCurrent.
 */
package com.selviro.claw.push;

import android.content.Context;

import com.selviro.claw.data.ClawPushMessage;

/** Thread-safe owner of the active push adapter and its registration. */
public final class ClawPushController {
    private final ClawPushAdapter.Listener sink;
    private Context context;
    private ClawPushAdapter adapter;
    private ClawPushRegistration registration;
    /**
     * Bumped on every channel switch and every accepted token, so revisions keep rising across
     * adapters: at 3, a switch makes 4 and the next token is stored as 5.
     */
    private long registrationRevision;
    /**
     * Incremented when an adapter is replaced or fails to start; guarded listeners compare against
     * it to drop stale callbacks.
     */
    private long channelGeneration;

    public ClawPushController(ClawPushAdapter.Listener sink) {
        this.sink = sink;
    }

    public synchronized void start(Context appContext) {
        // Later calls are ignored, so the first context stays in use.
        if (context != null) return;
        context = appContext;
        attach();
    }

    public synchronized void setAdapter(ClawPushAdapter next) {
        ClawPushAdapter previous = adapter;
        if (previous == next) return;
        channelGeneration += 1;
        registrationRevision += 1;
        registration = null;
        adapter = next;
        // The old adapter is stopped only after the fields point at the new one, so any callback
        // it makes meanwhile fails the active check.
        if (previous != null) previous.stop();
        if (context != null) attach();
    }

    private void attach() {
        ClawPushAdapter selected = adapter;
        if (selected == null) return;
        long expected = channelGeneration;
        ClawPushAdapter.Listener guarded = new ClawPushAdapter.Listener() {
            // Every callback locks the controller, so the sink is called while that lock is held;
            // a stale adapter's click returns false without reaching the sink.
            @Override public void onRegistered(String token) {
                synchronized (ClawPushController.this) {
                    if (active(selected, expected))
                        acceptRegistration(selected.getProvider(), selected.getAppId(), token);
                }
            }

            @Override public void onMessage(ClawPushMessage message) {
                synchronized (ClawPushController.this) {
                    if (active(selected, expected)) sink.onMessage(message);
                }
            }

            @Override public boolean onNotificationClick(Context clickContext, ClawPushMessage message) {
                synchronized (ClawPushController.this) {
                    return active(selected, expected)
                            && sink.onNotificationClick(clickContext, message);
                }
            }

            @Override public void onNotificationReceived() {
                synchronized (ClawPushController.this) {
                    if (active(selected, expected)) sink.onNotificationReceived();
                }
            }
        };
        try {
            selected.start(context, guarded);
            // Pick up a registration id that is already available after start.
            guarded.onRegistered(selected.getRegistrationId());
        } catch (LinkageError e) {
            // Bumping the generation disowns the listener given to the failed adapter, though the
            // adapter itself stays selected.
            channelGeneration += 1;
            registration = null;
            throw new IllegalStateException("Host must provide the selected push SDK: "
                    + selected.getProvider(), e);
        }
    }

    private boolean active(ClawPushAdapter selected, long expected) {
        return selected == adapter && expected == channelGeneration;
    }

    public synchronized void refreshRegistration() {
        if (context != null && adapter != null) {
            acceptRegistration(adapter.getProvider(),
                    adapter.getAppId(), adapter.getRegistrationId());
        }
    }

    public synchronized boolean accepts(String provider) {
        return adapter != null && adapter.getProvider().equals(provider);
    }

    public synchronized void acceptRegistration(String provider, String appId, String token) {
        // Drops tokens from a provider or app id other than the active adapter's, and null or
        // empty tokens; a null appId matches an adapter whose app id is empty.
        if (adapter == null || !adapter.getProvider().equals(provider)
                || !adapter.getAppId().equals(appId == null ? "" : appId)
                || token == null || token.isEmpty()) return;
        // A repeated token is ignored, so the sink hears the same token again only after a channel
        // switch clears the registration.
        if (registration != null && registration.registrationId.equals(token)) return;
        registration = new ClawPushRegistration(provider, adapter.getAppId(), token,
                adapter.usesLegacyBinding(), ++registrationRevision);
        sink.onRegistered(token);
    }

    public synchronized void acceptRegistration(String provider, String token) {
        if (accepts(provider)) acceptRegistration(provider, adapter.getAppId(), token);
    }

    public synchronized ClawPushRegistration snapshot() { return registration; }

    public synchronized boolean isCurrent(ClawPushRegistration snapshot) {
        // Compares by identity: a snapshot taken before a channel switch or a newer token is no
        // longer current, even if its fields are equal.
        return snapshot != null && snapshot == registration;
    }
}
