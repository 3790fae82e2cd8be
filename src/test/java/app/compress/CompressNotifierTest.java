/*
 * Checks the CompressNotifier built with 1 around a TransformerSessionImpl. Running it cancels
 * every request's FutureTask and calls each request's callback. It also disposes the holder's
 * pending task and clears the holder's fields.
 */
package app.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.media.CallbackHolder;
import app.task.Disposable;
import app.transform.TransformRequest;
import app.transform.TransformerSessionImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompressNotifierTest {

    @Test
    public void teardownCancelsEveryRequestSkipsEachOnceAndDropsTheCallback() {
        List<Object> skipped = new ArrayList<>();
        FutureTask<?> t1 = new FutureTask<>(() -> null);
        FutureTask<?> t2 = new FutureTask<>(() -> null);
        FutureTask<?> t3 = new FutureTask<>(() -> null);
        TransformRequest[] requests = {
            new TransformRequest("r1", skipped::add, t1),
            new TransformRequest("r2", skipped::add, t2),
            // already off its handler: still cancelled
            new TransformRequest("r3", null, t3),
        };
        int[] disposed = {0};
        // The dispose count lives in an array so that the lambda can change it.
        Disposable pending = () -> disposed[0]++;
        CallbackHolder holder = new CallbackHolder(pending, new Object());
        CompressNotifier teardown = new CompressNotifier(1, new TransformerSessionImpl(requests, holder));

        teardown.run();
        // The second run must change nothing, so each callback still fires once and the pending
        // task is disposed only once.
        teardown.run();

        assertTrue(t1.isCancelled() && t2.isCancelled() && t3.isCancelled());
        // r3 has no callback, so only r1 and r2 are recorded, in their order.
        assertEquals(List.of("r1", "r2"), skipped);
        assertEquals(1, disposed[0]);
        assertNull(holder.pending);
        assertNull(holder.callback);
    }
}
