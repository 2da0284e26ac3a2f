package kd.bos.thread;

/**
 * Stand-in for the platform's thread life cycle listener: told when a unit of work starts and ends
 * on a thread.
 */
public interface ThreadLifeCycleListener {

    void start();

    void end();
}
