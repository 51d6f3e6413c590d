/*
 * Wraps event parameters in task objects and hands them to the shared TaskQueue singleton.
 * UsageReportTask receives fetchType before actionType, the reverse of this method's parameter
 * order.
 */
package unnamed;

import android.content.Context;

public class EventTaskScheduler {
    public static void enqueueEvent(int taskId, int actionType, int fetchType, long taskStartTime, Context context, String taskName) {
        TaskQueue.getInstance().enqueue(new UsageReportTask(taskId, fetchType, actionType, taskStartTime, context, taskName));
    }

    public static void enqueueTask(Context ctx, int fetchType, String taskName, int taskId) {
        TaskQueue.getInstance().enqueue(new PendingTask(ctx, fetchType, taskName, taskId));
    }
}
