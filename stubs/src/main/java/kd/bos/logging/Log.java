package kd.bos.logging;

/**
 * Stand-in for the platform's logger interface: the members the monitor calls.
 */
public interface Log {

    void info(String msg);

    void error(String msg);

    void error(Throwable e);

    void error(String msg, Throwable e);
}
