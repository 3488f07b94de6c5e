/*
 * Base for runnables tagged with a group id and a task id, both -1 when unset; RunnableWrapper
 * copies these ids when wrapping, and toString puts them in front of the default text for logging.
 */
package com.dorratra.beaconsdk;

public abstract class GroupedTask implements Runnable {
    protected int groupId = -1;
    protected int taskId = -1;

    public GroupedTask() {}

    public GroupedTask(int groupId, int taskId) {
        this.groupId = groupId;
        this.taskId = taskId;
    }

    public void onExecute() {
    }

    @Override
    public String toString() {
        String s = super.toString();
        s = s.replace("com.vendimob.adsdk.","");
        s = "[VA{" +
                "groupId=" + groupId +
                ", taskId=" + taskId +
                '}' + "]" + s;
        return s;
    }
}
