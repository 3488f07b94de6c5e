/*
 * Delayed future ordered by trigger time in TaskExecutor.currentTimeMillis milliseconds. It wraps
 * a RunnableWrapper and copies its ids. A period of 0 means a single run, a positive period means
 * fixed rate and a negative one fixed delay. A periodic run that succeeds moves the trigger time
 * and hands the task back to TaskExecutor.reschedule.
 */
package com.dorratra.beaconsdk;

import java.util.concurrent.Delayed;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("NullableProblems")
class ScheduledTask extends FutureTask
        implements RunnableScheduledFuture {
    private final RunnableWrapper wrapper;

    int groupId = -1;
    int taskId = -1;

    /** Sequence number to break scheduling ties, and in turn to guarantee FIFO order among tied entries. */
    private final long sequenceNumber;
    /**
     * Shared by all instances; getAndIncrement gives each task a unique, increasing number even
     * across threads.
     */
    private static final AtomicLong sequence = new AtomicLong();

    /** The time the task is enabled to execute, in milliseconds */
    private long triggerTime;

    /**
     * Period in milliseconds for repeating tasks.  A positive
     * value indicates fixed-rate execution.  A negative value
     * indicates fixed-delay execution.  A value of 0 indicates a
     * non-repeating task.
     */
    private final long period;

    boolean started = false;

    /**
     * One-shot constructor: period is 0, so isPeriodic is false.
     */
    ScheduledTask(RunnableWrapper r, long ntime) {
        super(r,null);
        this.wrapper = r;

        this.groupId = this.wrapper.groupId;
        this.taskId = this.wrapper.taskId;

        this.triggerTime = ntime;
        this.period = 0;
        this.sequenceNumber = sequence.getAndIncrement();
    }

    ScheduledTask(RunnableWrapper r, long ntime, long period) {
        super(r,null);
        this.wrapper = r;

        this.groupId = r.groupId;
        this.taskId = r.taskId;

        this.triggerTime = ntime;
        this.period = period;
        this.sequenceNumber = sequence.getAndIncrement();
    }

    /**
     * Sets the next time to run for a periodic task.
     */
    private void rescheduleNext() {
        // Example with trigger 10000: period 500 gives 10500 however late the run ended, while
        // period -500 with the run finishing at 10800 gives 10800 + 500 = 11300.
        if (period > 0) {
            triggerTime += period;
        } else {
            triggerTime = TaskExecutor.currentTimeMillis() - period;
        }
    }

    public void onComplete() {
    }

    public int compareDelay(Delayed other) {
        // Equal trigger times fall back to sequence numbers, so two distinct ScheduledTasks never
        // compare as 0; for other Delayed types only the remaining delay counts, and a tie gives
        // 0.
        int r = -1;

        if (other == this) {
            r = 0;
        }
        else if (other instanceof ScheduledTask) {
            ScheduledTask x = (ScheduledTask)other;
            long diff = triggerTime - x.triggerTime;

            if (diff < 0) {
                r = -1;
            }
            else if (diff > 0) {
                r = 1;
            }
            else if (sequenceNumber < x.sequenceNumber) {
                r = -1;
            }
            else {
                r = 1;
            }
        }
        else {
            long diff = getDelay(TimeUnit.MILLISECONDS) -
                    other.getDelay(TimeUnit.MILLISECONDS);
            if (diff < 0) {
                r = -1;
            }
            else if (diff > 0) {
                r = 1;
            }
            else {
                r = 0;
            }
        }
        return r;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean b = super.cancel(mayInterruptIfRunning);
        // Releases the wrapper's GroupedTask reference whether or not the cancel succeeded.
        wrapper.releaseTask();
        return b;
    }

    @Override
    public int compareTo(Object o) {
        return compareDelay((Delayed)o);
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(triggerTime - TaskExecutor.currentTimeMillis(),
                TimeUnit.MILLISECONDS);
    }

    public boolean isPeriodic() {
        return period != 0;
    }

    public void run() {
        boolean periodic = isPeriodic();

        // After shutdown the task is cancelled instead of run, which also ends any further
        // periodic runs.
        if (TaskExecutor.getInstance().isShutdown()) {
            cancel(false);
        }
        else if (!periodic) {
            super.run();
            wrapper.releaseTask();
        }
        else if (super.runAndReset()) {
            rescheduleNext();
            TaskExecutor.getInstance().reschedule(this);
        }
    }

}
