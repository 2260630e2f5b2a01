/*
 * Feeds JSON replies to a kind-0 MethodChannelHandler that wraps another kind-0 handler around a
 * response handler, then checks the collected answers. Only a JSON boolean true under "handled"
 * counts as handled. A null reply, a missing key and the number 1 all give false, and each reply
 * yields exactly one answer.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The framework's reply to a key event tells the response handler whether Dart handled it. */
@RunWith(RobolectricTestRunner.class)
public class KeyEventReplyTest {
    private final List<Boolean> responses = new ArrayList<>();
    /**
     * responses::add records each answer in arrival order, so the lists asserted below also check
     * the count and order of replies.
     */
    private final KeyEventChannel.EventResponseHandler handler = responses::add;
    private final MethodChannelHandler reply =
            new MethodChannelHandler(0, new MethodChannelHandler(0, handler));

    @Test
    public void handledTrueIsPassedOn() throws Exception {
        reply.reply(new JSONObject("{\"handled\": true}"));
        reply.reply(new JSONObject("{\"handled\": false}"));
        assertEquals(List.of(true, false), responses);
    }

    @Test
    public void noUsableAnswerCountsAsUnhandled() throws Exception {
        reply.reply(null);
        reply.reply(new JSONObject("{}"));
        reply.reply(new JSONObject("{\"handled\": 1}"));
        assertEquals(List.of(false, false, false), responses);
    }
}
