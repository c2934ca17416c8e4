// Stands in for kotlinx-coroutines' Channel(...) factory with default arguments (shrunk library internals).
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ChannelKt;

public final class ChannelFactory {
    /** Bits of mask take the default: 1 capacity 0 (rendezvous), 2 SUSPEND, 4 no undelivered-element handler. */
    public static ChannelConfig createChannel(int capacity, OverflowPolicy onBufferOverflow,
            Function1 onUndeliveredElement, int mask, Object unused) {
        if ((mask & 1) != 0) {
            capacity = 0;
        }
        if ((mask & 2) != 0) {
            onBufferOverflow = OverflowPolicy.SUSPEND;
        }
        if ((mask & 4) != 0) {
            onUndeliveredElement = null;
        }
        return new ChannelConfig(ChannelKt.Channel(capacity, BufferOverflow.valueOf(onBufferOverflow.name()),
                onUndeliveredElement));
    }
}
