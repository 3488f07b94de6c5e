package com.dorratra.beaconsdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;

/**
 * Scheduled tasks waiting for their trigger time, earliest first and ties in creation order. A task
 * set inactive stays queued but is dropped instead of run.
 */
class TaskQueue {

    private final PriorityQueue<ScheduledTask> tasks = new PriorityQueue<ScheduledTask>(11, new DelayedComparator(this));

    private final HashSet<ScheduledTask> inactive = new HashSet<ScheduledTask>();

    synchronized void add(ScheduledTask task) {
        tasks.add(task);
    }

    synchronized void remove(ScheduledTask task) {
        tasks.remove(task);
        inactive.remove(task);
    }

    /**
     * Removes and returns the first task whose trigger time has passed, or null if there is none.
     */
    synchronized ScheduledTask pollDue() {
        ScheduledTask first = tasks.peek();
        if (first == null || first.getDelay(TimeUnit.MILLISECONDS) > 0) {
            return null;
        }
        tasks.poll();
        return first;
    }

    synchronized void setActive(ScheduledTask task, boolean active) {
        if (active) {
            inactive.remove(task);
        } else {
            inactive.add(task);
        }
    }

    /**
     * True unless the task was set inactive; a polled task is forgotten here.
     */
    synchronized boolean isActive(ScheduledTask task) {
        return !inactive.remove(task);
    }

    /**
     * The queued tasks of the group or with the task id; -1 picks nothing, so (-1, 1028) gives the
     * tasks with id 1028 and (1027, 1027) every task of group 1027.
     */
    synchronized ArrayList<ScheduledTask> find(int groupId, int taskId) {
        ArrayList<ScheduledTask> found = new ArrayList<ScheduledTask>();
        for (ScheduledTask task : tasks) {
            if ((groupId != -1 && task.groupId == groupId) || (taskId != -1 && task.taskId == taskId)) {
                found.add(task);
            }
        }
        return found;
    }
}
