package kd.bos.thread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform's thread life cycle manager: start and end mark one unit of work on
 * the current thread, and the listeners are told.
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
        LISTENERS.forEach(ThreadLifeCycleListener::end);
    }
}
