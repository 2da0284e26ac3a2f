package kd.bos.thread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.context.RequestContexts;

/**
 * Stand-in for the platform's thread life cycle manager: start and end mark one unit of work on
 * the current thread; the listeners are told, and end drops the thread's request context.
 */
public class ThreadLifeCycleManager {

    private static final List<ThreadLifeCycleListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(ThreadLifeCycleListener listener) {
        LISTENERS.add(listener);
    }

    public static void start() {
        LISTENERS.forEach(ThreadLifeCycleListener::start);
    }

    public static void end() {
        try {
            LISTENERS.forEach(ThreadLifeCycleListener::end);
        } finally {
            RequestContexts.clear();
        }
    }
}
