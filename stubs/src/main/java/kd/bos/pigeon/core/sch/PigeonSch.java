package kd.bos.pigeon.core.sch;

import kd.bos.context.RequestContext;

/**
 * Stand-in for the platform's pigeon scheduler of one business type: the queue of scheduled
 * items, each an account's task with its next run time.
 */
public class PigeonSch {

    private final Item[] queue;

    public PigeonSch(Item[] queue) {
        this.queue = queue;
    }

    public Item[] getQueue() {
        return queue;
    }

    /**
     * Stand-in for one scheduled item: the account context, the task and the next run time in
     * epoch milliseconds.
     */
    public static class Item {

        private final RequestContext requestContext;

        private final Task task;

        private final long scheduledTime;

        public Item(RequestContext requestContext, Task task, long scheduledTime) {
            this.requestContext = requestContext;
            this.task = task;
            this.scheduledTime = scheduledTime;
        }

        public RequestContext getRequestContext() {
            return requestContext;
        }

        public Task getTask() {
            return task;
        }

        public long getScheduledTime() {
            return scheduledTime;
        }
    }

    /**
     * Stand-in for a scheduled task: its name and its interval.
     */
    public static class Task {

        private final String name;

        private final long interval;

        public Task(String name, long interval) {
            this.name = name;
            this.interval = interval;
        }

        public String getName() {
            return name;
        }

        public long getInterval() {
            return interval;
        }
    }
}
