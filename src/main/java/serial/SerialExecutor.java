/*
 * Serializes tasks over another executor. Each task is put into a thread-safe
 * ConcurrentLinkedQueue, and the underlying executor is then handed a TaskRunnable of kind 10
 * built on this instance. queue and running are public fields, shared with that runnable.
 */
package serial;

import app.dispatch.TaskRunnable;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs its tasks one at a time, in the order they were given, on an underlying executor. The
 * drain is TaskRunnable kind 10: it runs one queued task per turn of the executor.
 */
public final class SerialExecutor implements Executor {
    public final Executor executor;
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean running = new AtomicBoolean();

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        // The task is offered before the drain is submitted, so it is already queued when that
        // drain can run; one drain is submitted per task.
        queue.offer(task);
        executor.execute(new TaskRunnable(10, this));
    }
}
