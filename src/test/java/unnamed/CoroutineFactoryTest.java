/*
 * Builds a producer coroutine through the defaults variant of CoroutineFactory.produce and
 * receives its one value inside a blocking scope. It then checks that the completion handler ran
 * and that the channel ended up closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.channels.SendChannel;

import org.junit.Test;

public class CoroutineFactoryTest {
    @Test
    public void producerSendsWhatTheReceiverGets() throws Exception {
        // The completion handler releases this latch, so the await below shows the producer block
        // has finished and not only sent its value.
        CountDownLatch completed = new CountDownLatch(1);
        // Mask 6: capacity and overflow policy take their defaults (rendezvous, SUSPEND), so the
        // invalid -5 and null given here must not reach the channel.
        ReceiveChannel channel = CoroutineFactory.produce$default(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE,
                -5, null, CoroutineStart.DEFAULT,
                cause -> {
                    completed.countDown();
                    return Unit.INSTANCE;
                },
                (scope, cont) -> ((SendChannel) scope).send("tick", (Continuation) cont), 6, null);
        // runBlocking holds the test thread until receive returns the producer's value.
        Object received = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> channel.receive((Continuation) cont));
        assertEquals("tick", received);
        assertTrue(completed.await(5, TimeUnit.SECONDS));
        // The channel is closed for receive because the producer has completed and its only
        // element was taken.
        assertTrue(channel.isClosedForReceive());
    }
}
