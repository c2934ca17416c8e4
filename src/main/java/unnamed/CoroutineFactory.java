package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public abstract class CoroutineFactory {

    public static final ProducerChannel launch(CoroutineScope receiver, CoroutineContext context, int bufferCapacity, OverflowPolicy onBufferOverflow, CoroutineStart start, Function1 onCompletion, Function2 block) {
        ChannelConfig channelDescriptor = ChannelFactory.createChannel(bufferCapacity, onBufferOverflow, null, 4, null);
        CoroutineContext coroutineContext = ContextUtils.newCoroutineContext(receiver, context);
        ChannelCoroutine channelCoroutine = new ChannelCoroutine(coroutineContext, channelDescriptor);
        // The handler is attached before start so it is in place before the block can run.
        if (onCompletion != null) {
            channelCoroutine.invokeOnCompletion(onCompletion);
        }
        channelCoroutine.start(start, channelCoroutine, block);
        return channelCoroutine;
    }


    // Replaces each argument whose bit is set in mask with its default value
    public static ProducerChannel launch$default(CoroutineScope receiver, CoroutineContext coroutineContext, int bufferCapacity, OverflowPolicy onBufferOverflow, CoroutineStart start, Function1 onCompletion, Function2 block, int mask, Object obj) {
        // Bits: 1 context, 2 capacity 0, 4 SUSPEND, 8 DEFAULT start, 16 no completion handler. For
        // example, mask 6 resets capacity and overflow policy and keeps the rest.
        if ((mask & 1) != 0) {
            coroutineContext = DefaultDispatcher.dispatcher;
        }
        if ((mask & 2) != 0) {
            bufferCapacity = 0;
        }
        if ((mask & 4) != 0) {
            onBufferOverflow = OverflowPolicy.SUSPEND;
        }
        if ((mask & 8) != 0) {
            start = CoroutineStart.DEFAULT;
        }
        if ((mask & 16) != 0) {
            onCompletion = null;
        }
        return launch(receiver, coroutineContext, bufferCapacity, onBufferOverflow, start, onCompletion, block);
    }
}
