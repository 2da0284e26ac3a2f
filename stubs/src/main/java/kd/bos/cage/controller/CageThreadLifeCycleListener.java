package kd.bos.cage.controller;

import kd.bos.thread.ThreadLifeCycleListener;

/**
 * Stand-in for the platform's cage thread listener. The platform moves the thread into the cgroup
 * of its application; this host has no cgroup runtime, so both calls do nothing.
 */
public class CageThreadLifeCycleListener implements ThreadLifeCycleListener {

    @Override
    public void start() {
    }

    @Override
    public void end() {
    }
}
