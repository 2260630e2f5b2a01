/*
 * Tests that SerialExecutor runs its tasks one per turn, with each turn submitted to an underlying
 * executor. First a collecting executor lets the test run the turns by hand; then an inline
 * executor meets a task that queues two more tasks and throws.
 */
package serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SerialExecutorTest {

    @Test
    public void runsQueuedTasksInOrderOnePerTurnAndGoesOnAfterAThrow() {
        List<Runnable> turns = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        // The underlying executor only stores each turn, so the test decides when it runs.
        SerialExecutor serial = new SerialExecutor(turns::add);
        serial.execute(() -> ran.add("a"));
        serial.execute(() -> ran.add("b"));

        // The first turn runs only "a": one task per turn.
        turns.remove(0).run();
        assertEquals(List.of("a"), ran);
        // The turns that remain run "b".
        while (!turns.isEmpty()) {
            turns.remove(0).run();
        }
        assertEquals(List.of("a", "b"), ran);

        // On an executor that runs each turn at once, the turns posted by the running task find the
        // drain busy and end; only the drain's own recheck after the throw runs the two tasks.
        SerialExecutor inline = new SerialExecutor(Runnable::run);
        // The exception reaches the caller of execute.
        assertThrows(IllegalStateException.class, () -> inline.execute(() -> {
            inline.execute(() -> ran.add("c"));
            inline.execute(() -> ran.add("d"));
            throw new IllegalStateException("queued two, then threw");
        }));
        assertEquals(List.of("a", "b", "c", "d"), ran);
    }
}
