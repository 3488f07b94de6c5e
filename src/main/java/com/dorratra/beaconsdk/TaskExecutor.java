package com.dorratra.beaconsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's thread pool of four threads. A runnable runs on a pool thread as soon as one is free. A
 * scheduled task waits in the TaskQueue; the main looper wakes the queue at its trigger time and the
 * task is handed to the pool.
 */
class TaskExecutor extends ThreadPoolExecutor {

    private static TaskExecutor instance;

    private final TaskQueue queue = new TaskQueue();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable dispatcher = new Runnable() {
        @Override
        public void run() {
            runDueTasks();
        }
    };

    private TaskExecutor() {
        super(4, 4, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                return new Thread(task, "BeaconSdk-task");
            }
        });
        allowCoreThreadTimeOut(true);
    }

    static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * The executor of the SDK's AsyncTasks.
     */
    static Executor getExecutor() {
        return getInstance();
    }

    /**
     * The clock of the scheduled tasks and of the beacons' timings, in milliseconds since boot.
     */
    static long currentTimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    void submitTask(Runnable task) {
        execute(task);
    }

    void schedule(GroupedTask task, long delay, TimeUnit unit) {
        RunnableWrapper wrapper = new RunnableWrapper(task, true);
        // The main looper only times the task: it runs on the pool.
        wrapper.removeFromQueue = true;
        reschedule(new ScheduledTask(wrapper, currentTimeMillis() + unit.toMillis(delay)));
    }

    void reschedule(ScheduledTask task) {
        queue.add(task);
        handler.postDelayed(dispatcher, Math.max(0, task.getDelay(TimeUnit.MILLISECONDS)));
    }

    void setTaskActive(int groupId, int taskId, boolean active) {
        for (ScheduledTask task : queue.find(groupId, taskId)) {
            queue.setActive(task, active);
        }
    }

    void cancelTasks(int groupId, int taskId, boolean mayInterruptIfRunning) {
        for (ScheduledTask task : queue.find(groupId, taskId)) {
            queue.remove(task);
            task.cancel(mayInterruptIfRunning);
        }
    }

    private void runDueTasks() {
        ScheduledTask task;
        while ((task = queue.pollDue()) != null) {
            if (queue.isActive(task)) {
                task.run();
            } else {
                task.cancel(false);
            }
        }
    }
}
