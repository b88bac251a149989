/*
 * Dispatches events to listeners registered by name. pushEvent wraps the event in an EventInfo and
 * calls each listener's onEvent in turn on the caller's thread, so a listener that throws stops
 * delivery to the ones not yet reached. Listeners live in a concurrent map, so registering or
 * removing one during a dispatch is allowed. Such a listener may or may not see that event, and
 * the order of delivery is not defined.
 */
package com.selviro.ai.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用内事件总线：按名字注册监听，pushEvent 分发给全部监听者（在调用线程回调）。
 * 事件类型：100 微信支付结果（msg 为 String），200 通话翻译状态（StateInfo），201 通话翻译结果（RTASRData）
 */
public class EventManager {

    /**
     * 事件：由发送方实现
     */
    public interface Event<T> {
        T getMsg();

        int getEventCode();

        int getType();
    }

    /**
     * 监听方收到的事件；getMsg 返回接收变量的类型（发送方与监听方按事件类型约定消息类型）
     */
    public static final class EventInfo {
        private final Event<?> event;

        EventInfo(Event<?> event) {
            this.event = event;
        }

        /**
         * The cast is unchecked, so a mismatch between the sender's and the receiver's types fails
         * with ClassCastException only where the receiver uses the value.
         */
        @SuppressWarnings("unchecked")
        public <M> M getMsg() {
            return (M) event.getMsg();
        }

        public int getEventCode() {
            return event.getEventCode();
        }

        public int getType() {
            return event.getType();
        }
    }

    public interface IEventListener {
        void onEvent(EventInfo eventInfo);
    }

    private final Map<String, IEventListener> listeners = new ConcurrentHashMap<>();

    private EventManager() {
    }

    private static final class SingleTon {
        private static final EventManager instance = new EventManager();
    }

    public static EventManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * 同名监听会替换之前注册的监听
     */
    public void registerListener(String name, IEventListener listener) {
        if (name != null && listener != null) {
            listeners.put(name, listener);
        }
    }

    public void unregisterListener(String name) {
        if (name != null) {
            listeners.remove(name);
        }
    }

    public void pushEvent(Event<?> event) {
        if (event == null) {
            return;
        }
        EventInfo eventInfo = new EventInfo(event);
        for (IEventListener listener : listeners.values()) {
            listener.onEvent(eventInfo);
        }
    }
}
