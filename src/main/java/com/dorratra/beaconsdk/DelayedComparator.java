/*
 * Orders ScheduledTask instances by trigger time, earliest first, with creation order breaking
 * ties, by delegating to compareDelay.
 */
package com.dorratra.beaconsdk;

import java.util.Comparator;

class DelayedComparator implements Comparator<ScheduledTask> {
    final TaskQueue queue;

    DelayedComparator(TaskQueue queue) {
        this.queue = queue;
    }

    public int compareTasks(ScheduledTask x, ScheduledTask y) {
        return x.compareDelay(y);
    }

    @Override
    public int compare(ScheduledTask lhs, ScheduledTask rhs) {
        return compareTasks(lhs,rhs);
    }
}
