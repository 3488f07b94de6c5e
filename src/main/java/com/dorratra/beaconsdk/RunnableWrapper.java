/*
 * Wraps a Runnable for the task scheduler, copying any GroupedTask ids, and at run time either
 * runs the task inline or hands it to TaskExecutor.
 */
package com.dorratra.beaconsdk;

class RunnableWrapper implements Runnable {
    boolean clearWhenDone = false;
    public boolean removeFromQueue;
    Runnable task;
    int groupId = -1;
    int taskId = -1;

    public RunnableWrapper(Runnable task) {
        this(task,false);
    }

    public RunnableWrapper(Runnable task, boolean clearWhenDone) {
        this.task = task;
        this.clearWhenDone = clearWhenDone;

        if (task instanceof GroupedTask) {
            this.groupId = ((GroupedTask)task).groupId;
            this.taskId = ((GroupedTask)task).taskId;
        }
    }

    /**
     * Only GroupedTask references are dropped; other runnables stay held and run again on a later
     * call.
     */
    public void releaseTask() {
        if (this.task != null && this.task instanceof GroupedTask)
        {
            this.task = null;
        }
    }

    @Override
    public void run() {
        if (task != null) {
            // With removeFromQueue set, the task is submitted to TaskExecutor instead of running
            // on this thread.
            if (removeFromQueue) {
                TaskExecutor.getInstance().submitTask(task);
            } else {
                task.run();
            }
        }
        if (clearWhenDone) {
            this.releaseTask();
        }
    }
}
