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
        SerialExecutor serial = new SerialExecutor(turns::add);
        serial.execute(() -> ran.add("a"));
        serial.execute(() -> {
            throw new IllegalStateException("b");
        });
        serial.execute(() -> ran.add("c"));

        turns.remove(0).run();
        assertEquals(List.of("a"), ran);
        assertThrows(IllegalStateException.class, () -> turns.remove(0).run());
        turns.remove(0).run();
        assertEquals(List.of("a", "c"), ran);
        while (!turns.isEmpty()) {
            turns.remove(0).run();
        }
        assertEquals(List.of("a", "c"), ran);
    }
}
