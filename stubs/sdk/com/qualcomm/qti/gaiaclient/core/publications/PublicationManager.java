// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): hands the device's publications
// to the subscribers of their kind, on the main thread.
package com.qualcomm.qti.gaiaclient.core.publications;

import android.os.Handler;
import android.os.Looper;

import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class PublicationManager {
    private final List<Subscriber> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public synchronized void subscribe(Subscriber subscriber) {
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unsubscribe(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    /** Calls each subscriber of the given kind; on the main thread, at once or posted there. */
    public <S extends Subscriber> void publish(Class<S> kind, Consumer<S> publication) {
        Runnable dispatch = () -> {
            List<Subscriber> copy;
            synchronized (this) {
                copy = new ArrayList<>(subscribers);
            }
            for (Subscriber subscriber : copy) {
                if (kind.isInstance(subscriber)) {
                    publication.accept(kind.cast(subscriber));
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch.run();
        } else {
            mainHandler.post(dispatch);
        }
    }
}
