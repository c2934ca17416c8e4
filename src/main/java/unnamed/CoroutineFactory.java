/*
 * Builds a coroutine that produces values into a channel. produce creates a channel with the given
 * capacity and overflow policy, derives the coroutine context from the receiver scope plus the
 * given context, and wraps both in a ProducerCoroutine. It registers the optional completion
 * handler, then starts block with the coroutine itself as receiver and returns that coroutine as
 * the ReceiveChannel. produce$default fills in defaults chosen by mask bits and then delegates to
 * produce.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.channels.ReceiveChannel;

public abstract class CoroutineFactory {

    public static final ReceiveChannel produce(CoroutineScope receiver, CoroutineContext context, int bufferCapacity, BufferOverflow onBufferOverflow, CoroutineStart start, Function1 onCompletion, Function2 block) {
        // The null third argument means no handler is set for elements that are never delivered.
        Channel channel = ChannelKt.Channel(bufferCapacity, onBufferOverflow, null);
        CoroutineContext coroutineContext = CoroutineContextKt.newCoroutineContext(receiver, context);
        ProducerCoroutine producerCoroutine = new ProducerCoroutine(coroutineContext, channel);
        // The completion handler is registered before start, so it is in place even if block
        // finishes at once.
        if (onCompletion != null) {
            producerCoroutine.invokeOnCompletion(onCompletion);
        }
        // The coroutine is passed as the receiver of block, so block sends into this coroutine's
        // own channel.
        producerCoroutine.start(start, producerCoroutine, block);
        return producerCoroutine;
    }


    // Replaces each argument whose bit is set in mask with its default value
    public static ReceiveChannel produce$default(CoroutineScope receiver, CoroutineContext coroutineContext, int bufferCapacity, BufferOverflow onBufferOverflow, CoroutineStart start, Function1 onCompletion, Function2 block, int mask, Object obj) {
        // For example, mask 3 sets bits 1 and 2, so the context becomes Dispatchers.getDefault()
        // and the capacity 0 (rendezvous), while receiver and block have no bit and are always
        // used as given.
        if ((mask & 1) != 0) {
            coroutineContext = Dispatchers.getDefault();
        }
        if ((mask & 2) != 0) {
            bufferCapacity = 0;
        }
        if ((mask & 4) != 0) {
            onBufferOverflow = BufferOverflow.SUSPEND;
        }
        if ((mask & 8) != 0) {
            start = CoroutineStart.DEFAULT;
        }
        if ((mask & 16) != 0) {
            onCompletion = null;
        }
        return produce(receiver, coroutineContext, bufferCapacity, onBufferOverflow, start, onCompletion, block);
    }
}
